package com.renrolia.finalkombat2;

import static com.renrolia.finalkombat2.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

/**
 * The four boss phases (levels 3, 7, 11 and 15), reached through the menus and fought with key
 * presses. The bosses keep their state machines in private fields, which these helpers read.
 */
final class Bosses {

    private Bosses() {
    }

    private static boolean everyPhaseOpen;

    /** From the main menu, once a JVM: the about screen's cheat (999 bombs) opens every phase. */
    static void openEveryPhase() throws InterruptedException {
        assertTrue("main menu", reach(4));
        if (!everyPhaseOpen) {
            for (int i = 0; i < 3; i++) {
                press(DOWN);
            }
            press(FIRE);
            assertTrue("about", reach(8));
            for (int key : new int[] {RIGHT, LEFT, RIGHT, LEFT, RIGHT, UP}) {
                press(key);
            }
            press(SOFT_RIGHT);
            assertTrue(reach(4));
            everyPhaseOpen = true;
        }
        MainScreen.menuSelection = 0;
    }

    /** From the main menu: play, on with the saved progress, Jax (by touch), the map screen. */
    static void toMapScreen() throws InterruptedException {
        openEveryPhase();
        press(FIRE);
        assertTrue(reach(10));
        press(FIRE);
        assertTrue(reach(11));
        tap(120, 80);
        assertTrue("map screen", reach(12));
    }

    /** From the main menu: world 0 to 3 on the map screen, its phase map, its boss phase. */
    static void enterBoss(int world) throws InterruptedException {
        toMapScreen();
        // The map screen reopens on the last world chosen.
        for (int i = 0; i < 3; i++) {
            press(LEFT);
        }
        for (int i = 0; i < world; i++) {
            press(RIGHT);
        }
        press(FIRE);
        assertTrue("phase map", reach(13));
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        press(FIRE);
        assertTrue("boss level", waitFor(() -> GameCanvas.screenId == 50 && GameScene.mapReady
                && !GameCanvas.transitioning, 15000));
        frames(2);
    }

    /** The main menu: the first-start screens in a fresh JVM, else back from wherever a test left. */
    static void mainMenu() throws InterruptedException {
        if (MidletPBSP.vMidletInstance == null) {
            toMainMenu();
        } else {
            backToMainMenu();
        }
    }

    /** Back to the main menu from a level (pause, quit, confirm), the maps or the bonus screen. */
    static void backToMainMenu() throws InterruptedException {
        for (int i = 0; i < 6 && GameCanvas.screenId != 4; i++) {
            waitFor(() -> !GameCanvas.transitioning, 10000);
            switch (GameCanvas.screenId) {
                case 50:
                    if (Fighter.isDefeated() || GameScene.showingResult) {
                        confirmResult();
                    } else {
                        press(SOFT_RIGHT);
                    }
                    break;
                case 14:
                    press(DOWN);
                    press(DOWN);
                    press(FIRE);
                    press(SOFT_LEFT);
                    break;
                case 15:
                    tap(120, 160);
                    break;
                default:
                    press(SOFT_RIGHT);
            }
            frames(5);
        }
        assertTrue("main menu", reach(4));
    }

    /** Holds a key down for n frames. */
    static void hold(int key, int n) throws InterruptedException {
        waitFor(() -> !GameCanvas.transitioning, 10000);
        GameCanvas.instance.keyPressed(key);
        frames(n);
        GameCanvas.instance.keyReleased(key);
        frames(1);
    }

    /** The player's horizontal centre. */
    static int centre() {
        return Fighter.getPosX() + (Fighter.getWidth() >> 1);
    }

    /** Once back on its feet after a blow, walks until its centre is within reach px of x. */
    static void approach(int x, int reach) throws InterruptedException {
        waitFor(() -> !Fighter.isInAir() && Fighter.getState() <= 1, 3000);
        for (int i = 0; i < 200 && Math.abs(x - centre()) > reach; i++) {
            hold(x > centre() ? RIGHT : LEFT, 1);
        }
        face(x);
    }

    /** Turns toward x (a step of the walk). */
    static void face(int x) throws InterruptedException {
        if (x > centre() != Fighter.isFacingRight()) {
            hold(x > centre() ? RIGHT : LEFT, 1);
        }
    }

    /** A jab: the first blow of the punch combo. */
    static void punch() throws InterruptedException {
        press(FIRE);
        frames(8);
    }

    /** The special attack (soft-left), with the energy bar first filled. */
    static void special() throws InterruptedException {
        set(Fighter.class, null, "energy", 100);
        frames(2);
        assertTrue("fighter ready for the special", waitFor(() -> Fighter.getState() == 0, 3000));
        press(SOFT_LEFT);
        assertTrue("special attack", waitFor(() -> Fighter.getState() == 15, 1000));
    }

    /** The stamina the HUD shows, 101 when full. */
    static int stamina() {
        return Fighter.getStaminaLevel();
    }

    /** Waits out the result or death screen's delay (1.6 s from the last blow), then fire. */
    static void confirmResult() throws InterruptedException {
        waitFor(() -> (int) System.currentTimeMillis() - GameScene.startTime > 1700, 3000);
        press(FIRE);
    }

    /** Fire on the result screen: the map screen, then the world's phase map with the boss drawn beaten (green). */
    static void backBeaten() throws InterruptedException {
        confirmResult();
        assertTrue("back to the map screen", reach(12));
        press(FIRE);
        assertTrue("the world's phase map", reach(13));
        frames(3);
        int mark = pixel(120, 280);
        assertEquals("the boss drawn beaten (green)", 122, (mark >> 8 & 0xFF) - (mark >> 16 & 0xFF));
    }

    /** A boss's horizontal centre. */
    static int centreOf(Object boss) {
        return get(boss, "posX") + 16;
    }

    /** Red pixels of the boss health bar (0xFF0000 in the band right of the boss badge). */
    static int bar() throws InterruptedException {
        int most = 0;
        // The bar blinks while it eases toward the health: take the widest of a few frames.
        for (int i = 0; i < 6; i++) {
            frames(1);
            int[] row = screenRow(55);
            int count = 0;
            for (int x = 86; x < 240; x++) {
                if ((row[x] & 0xFFFFFF) == 0xFF0000) {
                    count++;
                }
            }
            most = Math.max(most, count);
        }
        return most;
    }

    /** Pixels of the image's colour (its centre pixel) in a row of the screen. */
    static int pixelsOf(Image image, int y) {
        int[] colour = new int[1];
        image.getRGB(colour, 0, 1, image.getWidth() >> 1, image.getHeight() >> 1, 1, 1);
        int count = 0;
        for (int pixel : screenRow(y)) {
            if (pixel == colour[0]) {
                count++;
            }
        }
        return count;
    }

    /** The pixel at (x, y) of the picture the game last drew (its 240x320 back buffer). */
    static int pixel(int x, int y) {
        return screenRow(y)[x];
    }

    private static int[] screenRow(int y) {
        Image screen = (Image) field(GameCanvas.class, null, "backBuffer");
        int[] row = new int[240];
        screen.getRGB(row, 0, 240, 0, y, 240, 1);
        return row;
    }

    /** A private int field of a boss or of its Combatant base. */
    static int get(Object boss, String name) {
        return (Integer) field(boss.getClass(), boss, name);
    }

    /** Sets a private int field of a boss, its Combatant base, or (owner null) a static one. */
    static void set(Object boss, String name, int value) {
        set(boss.getClass(), boss, name, value);
    }

    static void set(Class<?> type, Object owner, String name, int value) {
        try {
            find(type, name).setInt(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object field(Class<?> type, Object owner, String name) {
        try {
            return find(type, name).get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field find(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
