/*
 * Checks that a failed present request can be retried: with the server stopped, confirming reaches
 * the failure screen in under 18 seconds; with it started again, the retry succeeds and returns to
 * the main menu with score 2.
 */
package com.renrolia.finalkombat2;

import static com.renrolia.finalkombat2.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.ScoreServer;

public class PresentRetryTest {

    @Test
    public void failureThenRetryWithTheServerBackSucceeds() throws Exception {
        int port = Present.stoppedScoreServer();
        Present.toPresentScreen();
        long asked = System.currentTimeMillis();
        assertEquals("failure screen", 3, Present.confirm());
        assertTrue(System.currentTimeMillis() - asked < 18000);

        // Started on the port stoppedScoreServer returned, so the retried request reaches it.
        ScoreServer server = ScoreServer.start(port);
        try {
            press(SOFT_LEFT); // retry: the clock again, until the new answer
            assertTrue(waitFor(() -> GameCanvas.requestState == 2, 19000));
            press(SOFT_LEFT); // the success screen's confirm
            assertTrue("main menu", reach(4));
            assertEquals(2, GameCanvas.score);
        } finally {
            server.stop();
        }
    }
}
