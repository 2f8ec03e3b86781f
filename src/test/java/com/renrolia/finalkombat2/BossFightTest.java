package com.renrolia.finalkombat2;

import static com.renrolia.finalkombat2.Bosses.*;
import static com.renrolia.finalkombat2.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import unnamed.Boss;
import unnamed.SaveManager;

/** World 1's boss (level 3): it swings at a fighter in reach and is open to blows after a miss. */
public class BossFightTest {

    private Boss boss;

    @Before
    public void fresh() throws Exception {
        mainMenu();
        GameScene.codeInput = "1000";
        GameScene.bonusState = -1;
        MainScreen.bonusBossBeaten = 0;
    }

    private void enter() throws InterruptedException {
        enterBoss(0);
        boss = GameScene.bossA;
    }

    private int state() {
        return get(boss, "state");
    }

    /** Keeps in its reach and steps out of each swing until a miss opens it (state 2). */
    private void open() throws InterruptedException {
        for (int i = 0; i < 300 && state() != 2; i++) {
            if (state() == 4) {
                hold(centreOf(boss) > centre() ? LEFT : RIGHT, 12);
            } else {
                approach(centreOf(boss), 50);
                frames(1);
            }
        }
        assertEquals("its open window", 2, state());
        approach(centreOf(boss), 40);
    }

    /** From its last point of health: a punch in its open window; the result screen. */
    private void beat() throws InterruptedException {
        set(boss, "health", 1);
        for (int i = 0; i < 5 && !GameScene.showingResult; i++) {
            open();
            punch();
            waitFor(() -> GameScene.showingResult, 2000);
        }
        assertTrue("result screen", GameScene.showingResult);
    }

    @Test
    public void fightUntilBeaten() throws Exception {
        enter();
        assertEquals(60, boss.getHealth());
        int full = bar();
        assertTrue("health bar drawn full: " + full, full >= 95);

        approach(centreOf(boss), 50);
        assertTrue("its swing lands", waitFor(() -> stamina() < 101, 10000));
        frames(20);
        punch();
        assertEquals("closed to blows while not open", 60, boss.getHealth());

        open();
        punch();
        assertTrue("a punch", waitFor(() -> boss.getHealth() == 59, 1000));
        special();
        assertTrue("the special", waitFor(() -> boss.getHealth() <= 57, 3000));
        assertTrue("the bar shrinks", bar() < full);
        waitFor(() -> Fighter.getState() != 15, 3000);

        beat();
        assertTrue("the green banner", pixelsOf(LevelAssets.greenImage, 117) > 0);
        backBeaten();
        assertEquals("1100", GameScene.codeInput);
        GameScene.codeInput = "1000";
        SaveManager.load(2);
        assertEquals("the mark is saved", "1100", GameScene.codeInput);
    }

    @Test
    public void aPunchLandsFromEightyPxAway() throws Exception {
        enter();
        open();
        // Back to some 80 px left of its centre (its reach is 96 px either side), facing it.
        approach(centreOf(boss) - 88, 3);
        face(centreOf(boss));
        punch();
        assertTrue("a punch from 80 px", waitFor(() -> boss.getHealth() == 59, 1000));
    }

    @Test
    public void losingShowsTheDeathScreen() throws Exception {
        enter();
        // A fighter down to its last 20 stamina: the next swing exhausts it.
        set(Fighter.class, null, "stamina", 20);
        Fighter.staminaUnits = 20 * GameScene.getBarScale();
        approach(centreOf(boss), 50);
        assertTrue("beaten by its swing", waitFor(Fighter::isDefeated, 10000));
        assertTrue("the red banner", waitFor(() -> pixelsOf(LevelAssets.redImage, 160) > 0, 3000));
        confirmResult();
        assertTrue("back to the phase map", reach(13));
        assertEquals("not marked beaten", "1000", GameScene.codeInput);
    }

    @Test
    public void pauseKeepsItsOpenWindow() throws Exception {
        enter();
        open();
        // Its window opened at recoveryStart and lasts 4 s of play.
        int opened = get(boss, "recoveryStart");
        press(SOFT_RIGHT);
        assertTrue("pause", reach(14));
        long paused = System.currentTimeMillis();
        Thread.sleep(4000);
        press(FIRE);
        assertTrue("continue", waitFor(() -> GameCanvas.screenId == 50, 3000));
        long pause = System.currentTimeMillis() - paused;
        frames(10);
        assertEquals("still open after a pause as long as the window", 2, state());
        assertTrue("then it closes", waitFor(() -> state() == 6, 6000));
        long played = (int) System.currentTimeMillis() - opened - pause;
        assertTrue("open for its 4 s of play: " + played, played > 3500 && played < 5000);
    }

    @Test
    public void allFourBeatenShowsTheBonusScreenOnce() throws Exception {
        // Saved progress with the spider, the tank and the bazooka beaten.
        GameScene.codeInput = "1011";
        MainScreen.bonusBossBeaten = 1;
        SaveManager.save(2);
        enter();
        beat();
        confirmResult();
        assertTrue("the bonus message", reach(15));
        assertEquals("1111", GameScene.codeInput);
        tap(120, 160);
        assertTrue(reach(4));

        enter();
        beat();
        confirmResult();
        assertTrue("only once: then the map screen", reach(12));
    }
}
