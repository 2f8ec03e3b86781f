package com.renrolia.finalkombat2;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless host, on its 240x320 resizable
 * device, with classes and resources from the build's own class path.
 */
final class Emulator {

    private Emulator() {
    }

    static void start() throws InterruptedException {
        if (MidletPBSP.vMidletInstance != null) {
            return;
        }
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--device", "org/microemu/device/resizable/device.xml", "--resizableDevice", "240", "320",
                MidletPBSP.class.getName()});
        waitFor(() -> MidletPBSP.vMidletInstance != null, 10000);
        waitFor(() -> GameCanvas.instance != null, 10000);
    }

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Presses and releases a key as a player would, once the screen takes input. */
    static void press(int key) throws InterruptedException {
        waitFor(() -> !GameCanvas.transitioning, 10000);
        GameCanvas.instance.keyPressed(key);
        frames(2);
        GameCanvas.instance.keyReleased(key);
        frames(2);
    }

    /** Taps the screen at (x, y). */
    static void tap(int x, int y) throws InterruptedException {
        waitFor(() -> !GameCanvas.transitioning, 10000);
        GameCanvas.instance.pointerPressed(x, y);
        frames(2);
        GameCanvas.instance.pointerReleased(x, y);
        frames(3);
    }

    /** Answers the first-start screens (language, sound: no, present: skip) up to the main menu. */
    static void toMainMenu() throws InterruptedException {
        start();
        waitFor(() -> GameCanvas.screenId != 0 && !GameCanvas.transitioning, 15000);
        for (int i = 0; i < 5 && GameCanvas.screenId != 4; i++) {
            press(GameCanvas.screenId == 3 ? SOFT_RIGHT : FIRE);
            waitFor(() -> !GameCanvas.transitioning, 10000);
        }
    }

    /** From the main menu: play, continue or new game, the fighter tapped at y (Jax above 160, Hal below), the map screen. */
    static boolean toMapScreen(int fighterY) throws InterruptedException {
        press(FIRE);
        reach(10);
        press(FIRE);
        reach(11);
        tap(120, fighterY);
        return reach(12);
    }

    /** Lets the game loop draw n frames. */
    static void frames(int n) throws InterruptedException {
        int end = GameCanvas.frameCount + n;
        waitFor(() -> GameCanvas.frameCount >= end, 5000);
    }

    /** Waits for the screen with this id and for its change to finish. */
    static boolean reach(int screenId) throws InterruptedException {
        return waitFor(() -> GameCanvas.screenId == screenId && !GameCanvas.transitioning, 15000);
    }

    interface Condition {
        boolean holds();
    }

    /** Waits up to timeout ms for the condition; returns whether it came true. */
    static boolean waitFor(Condition condition, long timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        while (System.currentTimeMillis() < end) {
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.holds();
    }
}
