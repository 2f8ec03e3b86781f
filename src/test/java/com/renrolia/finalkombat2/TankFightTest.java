package com.renrolia.finalkombat2;

import static com.renrolia.finalkombat2.Bosses.*;
import static com.renrolia.finalkombat2.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import unnamed.Tank;

/**
 * World 3's boss (level 11): a tank that fires volleys and dashes at the fighter; a dash that is
 * jumped over ends at its left limit, where it stalls, open to blows.
 */
public class TankFightTest {

    private Tank tank;

    @Before
    public void fresh() throws Exception {
        mainMenu();
        GameScene.codeInput = "1000";
        enterBoss(2);
        tank = GameScene.bossC;
    }

    private int mode() {
        return get(tank, "mode");
    }

    /** Jumps over its dashes until it stalls (mode 9), then walks up to it. */
    private void stall() throws InterruptedException {
        for (int i = 0; i < 1000 && mode() != 9; i++) {
            if (mode() == 6 && Math.abs(centreOf(tank) - centre()) < 90 && !Fighter.isInAir()) {
                press(UP);
            } else {
                frames(1);
            }
        }
        assertEquals("stalled", 9, mode());
        waitFor(() -> !Fighter.isInAir() && Fighter.getState() == 0, 2000);
        approach(centreOf(tank), 30);
    }

    @Test
    public void fightUntilBeaten() throws Exception {
        assertEquals(30, tank.getHealth());
        int full = bar();
        assertTrue("health bar drawn full: " + full, full >= 95);
        assertTrue("its shots hit", waitFor(() -> stamina() < 101, 8000));
        punch();
        assertEquals("closed to blows while not stalled", 30, tank.getHealth());

        stall();
        punch();
        assertTrue("a punch", waitFor(() -> tank.getHealth() == 29, 1000));
        assertTrue(waitFor(() -> mode() == 9, 2000));
        special();
        assertTrue("the special", waitFor(() -> tank.getHealth() == 24, 3000));
        assertTrue("the bar shrinks", bar() < full);

        // From one blow before its end (at 5 health or less it is beaten).
        set(tank, "health", 6);
        for (int i = 0; i < 3 && !GameScene.showingResult; i++) {
            stall();
            punch();
            waitFor(() -> GameScene.showingResult, 3000);
        }
        assertTrue("result screen", GameScene.showingResult);
        backBeaten();
        assertEquals("1001", GameScene.codeInput);
    }

    @Test
    public void pauseKeepsItsTimers() throws Exception {
        assertTrue("its first shot", waitFor(() -> get(tank, "shotCount") == 1, 8000));
        press(SOFT_RIGHT);
        assertTrue("pause", reach(14));
        Thread.sleep(2500); // longer than the 1.6 s between shots
        press(FIRE);
        assertTrue("continue", waitFor(() -> GameCanvas.screenId == 50, 3000));
        frames(15);
        assertEquals("no shot at once after the pause", 1, get(tank, "shotCount"));
        assertTrue("the next shot on its own time", waitFor(() -> get(tank, "shotCount") == 2, 3000));
    }
}
