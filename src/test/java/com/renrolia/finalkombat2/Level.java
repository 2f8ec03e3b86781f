package com.renrolia.finalkombat2;

import static com.renrolia.finalkombat2.Emulator.*;
import static org.junit.Assert.assertTrue;

import unnamed.SaveManager;

/** Helpers for the level tests: into a level through the menus, held keys and touches. */
final class Level {

    private Level() {
    }

    static final int KEY_1 = '1', KEY_2 = '2', KEY_3 = '3', KEY_4 = '4', KEY_5 = '5', KEY_6 = '6', KEY_8 = '8';

    /** The player's top on the floor of the normal levels (feet on row 34, 54 px tall). */
    static final int STANDING_Y = 34 * 32 - 54;

    /** Opens every phase of the three worlds (and with score 2 the bonus world), saved as a level exit saves. */
    static void unlockAll() {
        GameCanvas.extraBombs = 40;
        GameCanvas.score = 2;
        SaveManager.save(2);
    }

    /** From wherever the last test left the game to the map screen (12); a fresh game picks Jax. */
    static void backToMapScreen() throws InterruptedException {
        if (MidletPBSP.vMidletInstance == null) {
            toMainMenu();
        }
        if (GameCanvas.screenId == 50) {
            quit();
        } else if (GameCanvas.screenId == 13) {
            press(SOFT_RIGHT);
        } else if (GameCanvas.screenId == 4) {
            newGame(false);
        }
        assertTrue("map screen", reach(12));
    }

    /** From the main menu: play, new game (confirmed over saved progress), the fighter by touch, the map screen. */
    static void newGame(boolean hal) throws InterruptedException {
        assertTrue("main menu", reach(4));
        MainScreen.menuSelection = 0;
        press(FIRE);
        assertTrue(reach(10));
        if (GameScene.bombTotal > 0) {
            press(DOWN);
            press(FIRE);
            press(SOFT_LEFT);
        } else {
            press(FIRE);
        }
        assertTrue("characters", reach(11));
        tap(120, hal ? 240 : 80);
        assertTrue("map screen", reach(12));
    }

    /** From the map screen (12): the world's phase map, then the phase, by keys; waits for the level's first frames. */
    static void enter(int world, int phase) throws InterruptedException {
        assertTrue("map screen", reach(12));
        while (MainScreen.menuSelection > world) {
            press(LEFT);
        }
        while (MainScreen.menuSelection < world) {
            press(RIGHT);
        }
        press(FIRE);
        assertTrue("phase map", reach(13));
        for (int i = 0; i < phase; i++) {
            press(DOWN);
        }
        press(FIRE);
        assertTrue("level", waitFor(() -> GameCanvas.screenId == 50 && !GameCanvas.transitioning
                && GameScene.mapReady, 15000));
        frames(10);
    }

    /** From the level: pause, quit and its confirm, the phase map, then back to the map screen. */
    static void quit() throws InterruptedException {
        press(SOFT_RIGHT);
        assertTrue("pause", reach(14));
        press(DOWN);
        press(DOWN);
        press(FIRE);
        press(SOFT_LEFT);
        assertTrue("phase map", reach(13));
        press(SOFT_RIGHT);
        assertTrue("map screen", reach(12));
    }

    /** Holds a key for n frames. */
    static void hold(int key, int n) throws InterruptedException {
        GameCanvas.instance.keyPressed(key);
        frames(n);
        GameCanvas.instance.keyReleased(key);
        frames(2);
    }

    /** Holds a key until the condition holds (at most timeout ms); returns whether it did. */
    static boolean holdUntil(int key, Condition condition, long timeout) throws InterruptedException {
        GameCanvas.instance.keyPressed(key);
        boolean held = waitFor(condition, timeout);
        GameCanvas.instance.keyReleased(key);
        frames(2);
        return held;
    }

    /** Walks (4 or 6) until the player's x passes x, jumping (1 or 3) over what stops it. */
    static void walkTo(int x) throws InterruptedException {
        boolean right = Fighter.getPosX() < x;
        Condition passed = () -> right ? Fighter.getPosX() >= x : Fighter.getPosX() <= x;
        long end = System.currentTimeMillis() + 20000;
        while (!passed.holds() && System.currentTimeMillis() < end) {
            int before = Fighter.getPosX();
            holdUntil(right ? KEY_6 : KEY_4, passed, 400);
            if (!passed.holds() && Math.abs(Fighter.getPosX() - before) < 5 && !Fighter.isDefeated()) {
                hold(right ? KEY_3 : KEY_1, 30);
            }
        }
    }

    /** Touches (x, y) for n frames, then lifts. */
    static void touch(int x, int y, int n) throws InterruptedException {
        GameCanvas.instance.pointerPressed(x, y);
        frames(n);
        GameCanvas.instance.pointerReleased(x, y);
        frames(2);
    }

    /** Runs a change of game state between two frames of the game loop, while it waits out its frame time. */
    static void betweenFrames(Runnable change) throws InterruptedException {
        frames(1);
        Thread.sleep(5);
        change.run();
    }
}
