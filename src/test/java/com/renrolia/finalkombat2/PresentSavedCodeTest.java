package com.renrolia.finalkombat2;

import static com.renrolia.finalkombat2.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.ScoreServer;

public class PresentSavedCodeTest {

    @Test
    public void aSavedCodeSkipsTheRequest() throws Exception {
        ScoreServer server = Present.startScoreServer();
        Present.toPresentScreen();
        assertEquals(2, Present.confirm());
        press(SOFT_LEFT);
        assertTrue(reach(4));
        server.stop();

        // Asked again as in a new run (nothing asked yet, the code held), with no server to
        // answer, stepped the way MenuScreen steps it.
        GameCanvas.requestState = 0;
        GameCanvas.resetRequest();
        GameCanvas.startRequest();
        for (int i = 0; i < 600 && GameCanvas.requestState == 1; i++) {
            Thread.sleep(33);
            GameCanvas.updateRequest(33);
        }
        assertEquals(2, GameCanvas.requestState);
    }
}
