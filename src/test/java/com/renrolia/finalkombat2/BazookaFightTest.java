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

    /** Whether any of the rain's twelve missiles is falling (or, with impacted, has burst). */
    private boolean missiles(boolean impacted) {
        Object rain = field(BazookaEnemy.class, bazooka, "bombVolley");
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
        face(centreOf(bazooka));
    }

    /** From the main menu into its level (the bonus world's map opens with the present code, score 2). */
    private void enter() throws InterruptedException {
        mainMenu();
        GameCanvas.score = 2;
        MainScreen.bonusBossBeaten = 0;
        enterBoss(3);
        bazooka = GameScene.bossD;
    }

    @Test
    public void fightUntilBeaten() throws Exception {
        enter();
        assertEquals(13, bazooka.getHealth());
        int full = bar();
        assertTrue("health bar drawn full: " + full, full >= 95);

        // Before its first rocket (it wakes 1.3 s after the fighter comes in sight), a punch sends
        // it to its knees, whence it calls down missiles.
        approach(centreOf(bazooka), 30);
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
            approach(centreOf(bazooka), 30);
            waitFor(() -> state() <= 2, 3000);
            punch();
            waitFor(() -> GameScene.showingResult, 2000);
        }
        assertTrue("result screen", GameScene.showingResult);
        backBeaten();
        assertEquals("marked beaten", 1, MainScreen.bonusBossBeaten);
    }

    @Test
    public void aLastBlowWhileItFiresBeatsIt() throws Exception {
        enter();
        set(bazooka, "health", 1);
        // In a punch's reach (64 px) but out of its own (48 px), until it wakes to its rocket.
        approach(centreOf(bazooka), 60);
        assertTrue("its rocket wind-up", waitFor(() -> state() == 1 || state() == 2, 5000));
        // It fires a missile instead, which the rocket's turn leaves unfired.
        Level.betweenFrames(() -> set(bazooka, "state", 6));
        punch();
        assertTrue("its death, then the result screen", waitFor(() -> GameScene.showingResult, 3000));
    }
}
