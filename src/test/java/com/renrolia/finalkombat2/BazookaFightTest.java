package com.renrolia.finalkombat2;

import static com.renrolia.finalkombat2.Bosses.*;
import static com.renrolia.finalkombat2.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.BazookaEnemy;

/**
 * The bonus world's boss (level 15): it fires rockets along the floor, and a blow sends it to its
 * knees, from where it calls down a rain of missiles.
 */
public class BazookaFightTest {

    private BazookaEnemy bazooka;

    private int state() {
        return get(bazooka, "state");
    }

    private int bazookaCentre() {
        return get(bazooka, "posX") + 16;
    }

    /** Whether any of the rain's twelve missiles is falling (or, with impacted, has burst). */
    private boolean missiles(boolean impacted) {
        Object rain = field(BazookaEnemy.class, bazooka, "muzzleFlash");
        for (Object missile : (Object[]) field(rain.getClass(), rain, "cells")) {
            if ((Boolean) field(missile.getClass(), missile, impacted ? "impacted" : "falling")) {
                return true;
            }
        }
        return false;
    }

    /** Waits for it to stand up after its rain. */
    private void standsUp() throws InterruptedException {
        assertTrue("it stands up", waitFor(() -> state() == 0 && missiles(false), 10000));
        face(bazookaCentre());
    }

    @Test
    public void fightUntilBeaten() throws Exception {
        mainMenu();
        // The bonus world's map opens with the present code (score 2).
        GameCanvas.score = 2;
        MainScreen.selectedBossIndex = 0;
        enterBoss(3);
        bazooka = GameScene.bossD;
        assertEquals(13, bazooka.getHealth());
        int full = bar();
        assertTrue("health bar drawn full: " + full, full >= 95);

        // Before its first rocket (it wakes 1.3 s after the fighter comes in sight), a punch sends
        // it to its knees, whence it calls down missiles.
        approach(bazookaCentre(), 30);
        for (int i = 0; i < 5 && bazooka.getHealth() == 13; i++) {
            punch();
        }
        assertEquals("a punch", 12, bazooka.getHealth());
        assertTrue("the bar shrinks", bar() < full);
        hold(LEFT, 50); // to the wall, out of reach of the rain
        assertTrue("on its knees it calls down missiles", waitFor(() -> missiles(false), 5000));
        assertTrue("which burst on the floor", waitFor(() -> missiles(true), 3000));

        // Back on its feet it rests 3 s: the special from afar.
        standsUp();
        special();
        assertTrue("the special", waitFor(() -> bazooka.getHealth() == 11, 3000));
        standsUp();
        assertTrue("its rocket hits", waitFor(() -> stamina() < 101, 8000));

        // From its last point of health: a blow while it is not firing.
        set(bazooka, "health", 1);
        for (int i = 0; i < 8 && !GameScene.showingResult; i++) {
            approach(bazookaCentre(), 30);
            waitFor(() -> state() <= 2, 3000);
            punch();
            waitFor(() -> GameScene.showingResult, 2000);
        }
        assertTrue("result screen", GameScene.showingResult);
        confirmResult();
        assertTrue("back to the phase map", reach(13));
        assertEquals("marked beaten", 1, MainScreen.selectedBossIndex);
        frames(3);
        int mark = pixel(120, 280);
        assertEquals("the boss drawn beaten (green)", 122, (mark >> 8 & 0xFF) - (mark >> 16 & 0xFF));
    }
}
