package com.renrolia.finalkombat2;

import static com.renrolia.finalkombat2.Emulator.*;
import static org.junit.Assert.assertTrue;

import stubs.ScoreServer;

/**
 * The present screen (3) against the stand-in score server (stubs/), which the game reaches as
 * its JVM's HTTP proxy: MicroEmulator's HttpConnection goes through java.net.
 */
final class Present {

    private Present() {
    }

    /** Points the game's HTTP at 127.0.0.1:port; call before the MIDlet starts. */
    static void useProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Starts the stand-in on a free port and points the game at it. */
    static ScoreServer startScoreServer() throws Exception {
        ScoreServer server = ScoreServer.start(0);
        useProxy(server.getPort());
        return server;
    }

    /** A port on which nothing listens: the stand-in, stopped. */
    static int stoppedScoreServer() throws Exception {
        ScoreServer server = ScoreServer.start(0);
        server.stop();
        useProxy(server.getPort());
        return server.getPort();
    }

    /** First start: the language menu if the locale is unknown, then the sound question: no. */
    static void toPresentScreen() throws InterruptedException {
        Emulator.start();
        assertTrue(waitFor(() -> GameCanvas.screenId != 0 && !GameCanvas.transitioning, 15000));
        if (GameCanvas.screenId == 7) {
            press(FIRE);
        }
        assertTrue("sound question", reach(2));
        press(SOFT_LEFT);
        assertTrue("present screen", reach(3));
    }

    /** From the main menu: play, new game, the fighter (by touch), the map screen. */
    static void toMapScreen() throws InterruptedException {
        assertTrue("main menu", reach(4));
        assertTrue("map screen", Emulator.toMapScreen(80));
    }

    /** On the map screen: the fourth map, the bonus world. */
    static void chooseBonusWorld() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** Confirms on the present screen and waits out the clock; returns 2 (success) or 3 (failure). */
    static int confirm() throws InterruptedException {
        press(SOFT_LEFT);
        assertTrue("the clock never ended", waitFor(() -> GameCanvas.requestState >= 2, 19000));
        return GameCanvas.requestState;
    }
}
