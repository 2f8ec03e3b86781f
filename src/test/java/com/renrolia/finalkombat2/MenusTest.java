/*
 * Walks from the main menu (screen 4) into each of its screens by keys or touch, and checks the
 * state each one changes. Before each test the game returns to the main menu with the first row
 * selected. After each test soft-right is pressed up to four times until screen 4 shows again, so
 * a failed test does not strand the next one on another screen. bombs writes chosen bomb slots and
 * saves them to record 2, which gives the progress-dependent tests known totals.
 */
package com.renrolia.finalkombat2;

import static com.renrolia.finalkombat2.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.SaveManager;

/** The menus, each job from the main menu and back, by keys and by touch. */
public class MenusTest {

    @Before
    public void mainMenu() throws Exception {
        toMainMenu();
        assertTrue(reach(4));
        MainScreen.menuSelection = 0;
    }

    @After
    public void back() throws Exception {
        // Four presses are enough to back out of any screen these tests open.
        for (int i = 0; i < 4 && GameCanvas.screenId != 4; i++) {
            press(SOFT_RIGHT);
        }
    }

    /** Marks bombs found in levels 0, 1, 2 and 4 (a digit a bomb) and saves, as leaving a level does. */
    private static void bombs(int level0, int level1, int level2, int level4) {
        // Zeroing extraBombs leaves only the slot digits in bombTotal.
        GameCanvas.extraBombs = 0;
        GameScene.bombSlot0 = level0;
        GameScene.bombSlot1 = level1;
        GameScene.bombSlot2 = level2;
        GameScene.bombSlot4 = level4;
        SaveManager.save(2);
    }

    private static void open(int row, int screen) throws InterruptedException {
        // Counts rows down from row 0, where the @Before method left the selection.
        for (int i = 0; i < row; i++) {
            press(DOWN);
        }
        press(FIRE);
        assertTrue("screen " + screen, reach(screen));
    }

    @Test
    public void languagePreviewsAndBackRestores() throws Exception {
        open(1, 5);
        press(DOWN);
        // Row 2 of the options screen opens the language screen, 7.
        press(FIRE);
        assertTrue(reach(7));
        String english = GameCanvas.texts[7];
        press(RIGHT);
        // Right changes the language at once, and the texts change with it.
        assertEquals(1, Globals.language);
        assertFalse(english.equals(GameCanvas.texts[7]));
        press(SOFT_RIGHT);
        assertTrue(reach(5));
        // Backing out restores language 0 and its texts.
        assertEquals(0, Globals.language);
        assertEquals(english, GameCanvas.texts[7]);
    }

    @Test
    public void optionsVolumeStepsAndWraps() throws Exception {
        open(1, 5);
        SoundManager.soundEnabled = false;
        SoundManager.volumeIndex = 0;
        // Starting from sound off at volume 0, one step right turns sound on at volume 1.
        press(RIGHT);
        assertTrue(SoundManager.soundEnabled);
        assertEquals(1, SoundManager.volumeIndex);
        press(LEFT);
        assertFalse("volume 0 is sound off", SoundManager.soundEnabled);
        press(LEFT);
        assertEquals("down from off wraps to high", 3, SoundManager.volumeIndex);
        // Fire steps up from volume 3 and wraps around to off.
        press(FIRE);
        assertFalse("up from high turns sound off", SoundManager.soundEnabled);
    }

    @Test
    public void howToPlayPagesForwardAndBack() throws Exception {
        open(2, 9);
        frames(2);
        assertTrue("the help spans pages", BitmapFont.hasPages());
        press(RIGHT);
        assertEquals(1, BitmapFont.getPage());
        press(LEFT);
        assertEquals(0, BitmapFont.getPage());
    }

    @Test
    public void aboutKeySequenceThenUp() throws Exception {
        open(3, 8);
        int[] sequence = {RIGHT, LEFT, RIGHT, LEFT, RIGHT, UP};
        for (int key : sequence) {
            press(key);
        }
        // This sequence on the about screen sets extraBombs to 999.
        assertEquals(999, GameCanvas.extraBombs);
    }

    @Test
    public void exitNoReturnsToTheMenu() throws Exception {
        press(SOFT_RIGHT);
        // Soft-right on the main menu opens the exit question, screen 6, where fire answers no.
        assertTrue(reach(6));
        press(FIRE);
        assertTrue(reach(4));
    }

    @Test
    public void playWithoutProgressGoesStraightToCharacters() throws Exception {
        // With a bomb total of 0 there is no progress to erase, so play asks no new-game question.
        GameScene.bombTotal = 0;
        assertTrue("map screen", toMapScreen(240));
        assertEquals("Hal chosen", 1, GameScene.characterChoice);
    }

    @Test
    public void newGameOverProgressAsksThenErases() throws Exception {
        bombs(11111, 11110, 0, 0);
        // 4 + 3 = 7, since the leading 1 of each slot is not counted.
        assertEquals(7, GameScene.bombTotal);
        press(FIRE);
        assertTrue(reach(10));
        press(DOWN);
        press(FIRE);
        // Fire on the new-game row only opens the confirm; the bombs and the screen stay as they
        // were.
        assertTrue("nothing erased before the confirm", GameScene.bombTotal == 7 && GameCanvas.screenId == 10);
        press(SOFT_LEFT);
        assertTrue(reach(11));
        // Resetting the total in memory before the load shows that the 0 comes from record 2.
        GameScene.bombTotal = 7;
        SaveManager.load(2);
        assertEquals("the erase was saved", 0, GameScene.bombTotal);
    }

    @Test
    public void phaseMapOpensPhasesByBombsCollected() throws Exception {
        // 4 + 4 + 4 + 1 = 13 bombs.
        bombs(11111, 11111, 11111, 11000);
        GameCanvas.score = 1;
        assertTrue(toMapScreen(80));
        press(RIGHT);
        press(FIRE);
        assertTrue("phase map of world 2", reach(13));
        for (int i = 0; i < 3; i++) {
            press(DOWN);
        }
        // Three presses down still leave the selection on index 1.
        assertEquals("13 bombs open phases at 9 and 12, not 15", 1, MainScreen.menuSelection);
    }
}
