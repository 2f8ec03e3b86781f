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
