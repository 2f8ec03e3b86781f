/*
 * Drives a level to its end and checks what the game keeps afterwards. Reaching the exit writes
 * the run's bomb digits to the level's slot and to record 2. A fall into a pit defeats the fighter
 * and writes nothing. The pause screen (14) opens by soft-right, by the pause icon or by hiding
 * the app, and can resume or quit to the phase map (13). Every test starts from backToMapScreen
 * and reads or resets the game's static fields directly, so those fields carry state from one step
 * to the next.
 */
package com.renrolia.finalkombat2;

import static com.renrolia.finalkombat2.Emulator.*;
import static com.renrolia.finalkombat2.Level.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.SaveManager;

/** A level's end: the exit with its bombs saved, a loss that keeps none, and the pause with its quit. */
public class LevelEndTest {

    /** Waits out the 1.6 s before fire leaves the result or death banner, then presses it. */
    private static void leaveBanner() throws InterruptedException {
        // 1700 ms clears the 1.6 s lock-out with 100 ms to spare; a fire press inside the lock-out
        // would not leave the banner, and reach(13) would fail.
        Thread.sleep(1700);
        press(FIRE);
        assertTrue("phase map", reach(13));
    }

    /** Hides and shows the app, as a call or the phone's menu key would. */
    private static void hideAndShow() throws Exception {
        // Calls the MIDlet's own lifecycle through MicroEmulator's bridge, pauseApp then startApp,
        // on the running instance.
        MIDletBridge.getMIDletAccess(MidletPBSP.vMidletInstance).pauseApp();
        MIDletBridge.getMIDletAccess(MidletPBSP.vMidletInstance).startApp();
    }

    private static boolean musicPlays() throws InterruptedException {
        // Polls for up to 3 s; the player is read from SoundManager's static field by reflection
        // (hence the null target), and only a non-null player in STARTED state counts.
        return waitFor(() -> {
            Player player = (Player) Bosses.field(SoundManager.class, null, "musicPlayer");
            return player != null && player.getState() == Player.STARTED;
        }, 3000);
    }

    @Test
    public void exitSavesTheBombsAndAReplayShowsThem() throws Exception {
        backToMapScreen();
        GameCanvas.extraBombs = 0; // unlockAll's extra total, which a new game does not clear
        press(SOFT_RIGHT);
        // false starts the game as Jax, as entersAsJaxAndAsHal in LevelFighterTest shows.
        newGame(false);
        // Sound must be on for a music player to start, or musicPlays could never succeed.
        SoundManager.soundEnabled = true;
        enter(0, 0);
        // The bombs are numbered in map order, a digit each after a leading 1: the walk to the
        // exit passes bombs 2 (7,33) and 3 (30,33).
        assertTrue("exit", holdUntil(KEY_6, () -> GameScene.showingResult, 20000));
        assertEquals(2, GameScene.bombCount);
        // The leading 1 followed by the digits 0, 0, 1, 1 for bombs 0 to 3, read left to right, so
        // bombs 2 and 3 are marked.
        assertEquals("saved at the exit", 10011, GameScene.bombSlot0);
        // The digit sum of 10011 is 3, but 2 is expected: the leading 1 is not counted as a bomb.
        assertEquals("the result's n / 4", 2, SaveManager.sumDigits(GameScene.bombSlot0));
        frames(5);
        hideAndShow(); // over the result's tune, which does not loop
        // Leaving the result banner returns to the phase map, whose menu music must start even
        // though the app was hidden during the result's tune.
        leaveBanner();
        assertTrue("the menu music", musicPlays());
        hideAndShow();
        assertTrue("the menu music plays again", musicPlays());
        SoundManager.soundEnabled = false;
        // 2 rather than more because extraBombs was zeroed and the new game left no other slot
        // set.
        assertEquals("the phase map's total", 2, GameScene.bombTotal);
        // Clearing the slot in memory first proves that the 10011 read back comes from record 2.
        GameScene.bombSlot0 = 0;
        SaveManager.load(2);
        assertEquals("kept in the record", 10011, GameScene.bombSlot0);
        press(DOWN);
        assertEquals("2 bombs open phase 2", 1, MainScreen.menuSelection);

        press(UP);
        press(FIRE);
        // Screen 50 is play inside a level, and mapReady means its map has loaded, so keys held
        // after this act on the fighter.
        assertTrue(waitFor(() -> GameCanvas.screenId == 50 && GameScene.mapReady, 15000));
        // The count starts from the saved digits rather than 0.
        assertEquals("the replay's HUD", 2, GameScene.bombCount);
        hold(KEY_6, 30);
        // 7 * 32 + 32 = 256 px is past the whole tile of bomb 2 at column 7, so the fighter has
        // crossed that cell.
        assertTrue(Fighter.getPosX() > 7 * 32 + 32);
        assertEquals("a bomb taken before stays taken", 2, GameScene.bombCount);
        // The run starts from the saved 10011, and walking over bomb 2 again adds nothing.
        assertEquals(10011, GameScene.currentBomb);
    }

    @Test
    public void aFallLosesAndKeepsNoneOfTheRunsBombs() throws Exception {
        backToMapScreen();
        unlockAll();
        // Taken after unlockAll so that the end can show the fall changed no total.
        int total = GameScene.bombTotal;
        enter(0, 1);
        // Bomb (6,33) lies a few tiles right of the start, so 3 s of walking reaches it.
        assertTrue("bomb (6,33)", holdUntil(KEY_6, () -> GameScene.bombCount == 1, 3000));
        // On into the pit at columns 32-33, twelve tiles deep.
        assertTrue("in the pit", holdUntil(KEY_6, () -> Fighter.getPosY() > 40 * 32, 15000));
        // Defeat arrives without the result banner; the death banner shows instead, and
        // leaveBanner dismisses it.
        assertTrue("lost", waitFor(Fighter::isDefeated, 5000));
        assertFalse(GameScene.showingResult);
        leaveBanner();
        // After the defeat the slot is still 0, currentBomb is cleared and bombTotal is back to
        // its earlier value, so the bomb taken before the fall counts for nothing.
        assertEquals("nothing saved", 0, GameScene.bombSlot1);
        assertEquals(0, GameScene.currentBomb);
        assertEquals(total, GameScene.bombTotal);
    }

    @Test
    public void pausesByKeyByTouchAndByHiding() throws Exception {
        backToMapScreen();
        enter(0, 0);
        // Ten frames of walking put the fighter somewhere other than the start, so an unchanged x
        // later shows the level froze.
        hold(KEY_6, 10);
        int x = Fighter.getPosX();
        press(SOFT_RIGHT);
        assertTrue("soft-right pauses", reach(14));
        press(FIRE);
        assertTrue("continue", waitFor(() -> GameCanvas.screenId == 50, 2000));
        // An unchanged x proves that no frames of movement ran while paused.
        assertEquals("where it was", x, Fighter.getPosX());

        int pause = LevelAssets.pauseButton.getWidth();
        // The centre of a square icon in the top-right corner of the 240-wide screen: for a 32 px
        // icon, (224, 16).
        tap(240 - pause / 2, pause / 2);
        assertTrue("the pause icon pauses", reach(14));
        press(SOFT_RIGHT);
        // Soft-right both pauses the level and, on the pause screen, resumes it.
        assertTrue("soft-right resumes", waitFor(() -> GameCanvas.screenId == 50, 2000));

        // pauseApp alone lands on screen 14, and the startApp that follows leaves the game paused
        // rather than resuming it.
        MIDletBridge.getMIDletAccess(MidletPBSP.vMidletInstance).pauseApp();
        assertTrue("hiding the app pauses", reach(14));
        MIDletBridge.getMIDletAccess(MidletPBSP.vMidletInstance).startApp();
        press(DOWN);
        int volume = SoundManager.volumeIndex;
        press(RIGHT);
        // Volume steps modulo 4, so from 3 a right press gives 0.
        assertEquals((volume + 1) % 4, SoundManager.volumeIndex);
        press(DOWN);
        press(FIRE);
        press(SOFT_RIGHT);
        // Fire on the quit row opens a confirm, and soft-right cancels it back to the pause
        // screen.
        assertEquals("the confirm cancelled", 14, GameCanvas.screenId);
        press(FIRE);
        press(SOFT_LEFT);
        // Fire on the same row opens the confirm again, and soft-left accepts it.
        assertTrue("quit to the phase map", reach(13));
    }

    @Test
    public void bombDigitsSaveForTheirLevel() throws Exception {
        backToMapScreen();
        // GameCanvas.level is static and shared with later tests, so the finally block puts it
        // back.
        int level = GameCanvas.level;
        try {
            // Level 5 makes each save write slot 5, and slot 5 is the slot the isBombEmpty checks
            // read.
            GameCanvas.level = 5;
            GameScene.currentBomb = 10001;
            SaveManager.save(2);
            GameScene.currentBomb = 10101;
            SaveManager.save(2);
            GameScene.currentBomb = 0;
            SaveManager.save(2);
            RecordStore store = RecordStore.openRecordStore("FK2_REC", false);
            // Three saves leave a single record in FK2_REC.
            assertEquals("each save replaces the record", 1, store.getNumRecords());
            store.closeRecordStore();
            // Zeroed before the load so that the 10101 read back must come from the record.
            GameScene.bombSlot5 = 0;
            SaveManager.load(2);
            // The save with currentBomb 0 left slot 5 at 10101.
            assertEquals("a run without bombs keeps the second run's", 10101, GameScene.bombSlot5);
            // A leading 1, then a digit per bomb in map order: bombs 1 and 3 taken.
            assertTrue(SaveManager.isBombEmpty(5, 0));
            assertFalse(SaveManager.isBombEmpty(5, 1));
            assertTrue(SaveManager.isBombEmpty(5, 2));
            assertFalse(SaveManager.isBombEmpty(5, 3));
            // Level 6's slot was never written, so its bomb 1 reads as empty although slot 5's
            // bomb 1 is set.
            assertTrue("another level's", SaveManager.isBombEmpty(6, 1));
        } finally {
            GameCanvas.level = level;
        }
    }
}
