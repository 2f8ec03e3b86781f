package com.renrolia.finalkombat2;

import static com.renrolia.finalkombat2.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.ScoreServer;

public class PresentBonusWorldLevelTest {

    @Test
    public void bonusWorldPhaseMapStartsLevel12() throws Exception {
        ScoreServer server = Present.startScoreServer();
        try {
            Present.toPresentScreen();
            assertEquals(2, Present.confirm());
            press(SOFT_LEFT);
            Present.toMapScreen();
            Present.chooseBonusWorld();
            assertTrue("phase map of the bonus world", reach(13));
            press(FIRE); // its first phase, open with no bombs
            // Only the start is checked: the level's own resources may still be missing.
            assertTrue("level start", waitFor(() -> GameCanvas.screenId == 50, 15000));
            assertEquals(12, GameCanvas.level);
            assertEquals(3, GameCanvas.worldIndex); // the world index
        } finally {
            server.stop();
        }
    }
}
