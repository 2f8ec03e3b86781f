/*
 * Checks that the present screen (3) can succeed after a failed first start. With nothing
 * listening on the score server's port, the first confirm fails with state 3. Once a server starts
 * on that port, the bonus world opens the present screen, where cancel returns to the map screen
 * (12) and a confirm then succeeds with state 2.
 */
package com.renrolia.finalkombat2;

import static com.renrolia.finalkombat2.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.ScoreServer;

public class PresentBlockedBonusWorldTest {

    @Test
    public void blockedBonusWorldLeadsToThePresentScreen() throws Exception {
        int port = Present.stoppedScoreServer();
        Present.toPresentScreen();
        assertEquals(3, Present.confirm());
        press(SOFT_RIGHT); // cancel: come from the sound question, so on to the main menu
        Present.toMapScreen();

        // Started on the same port because the proxy properties were set to it before the MIDlet
        // started.
        ScoreServer server = ScoreServer.start(port);
        try {
            Present.chooseBonusWorld();
            assertTrue("present screen", reach(3));
            press(SOFT_RIGHT); // cancel: back to the map screen
            assertTrue("map screen", reach(12));
            assertEquals(1, GameCanvas.score);

            Present.chooseBonusWorld();
            assertTrue(reach(3));
            assertEquals("the first start's failure answered", 2, Present.confirm());
            press(SOFT_LEFT);
            assertTrue("map screen", reach(12));
        } finally {
            server.stop();
        }
    }
}
