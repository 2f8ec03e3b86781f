/*
 * Boots the game through the emulator and checks that the intro (screen 0) hands on to another
 * screen within 15 seconds, with the frame counter still climbing, so the game loop kept running.
 */
package com.renrolia.finalkombat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void introFadesAndHandsOnToTheNextScreen() throws Exception {
        Emulator.start();
        assertEquals(0, GameCanvas.screenId);
        int frames = GameCanvas.frameCount;
        assertTrue("the intro never handed on", Emulator.waitFor(() -> GameCanvas.screenId != 0, 15000));
        assertTrue("the game loop stopped", GameCanvas.frameCount > frames);
    }
}
