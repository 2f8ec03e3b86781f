/*
 * Drives a first start of the emulator under a French locale through the language screen, the
 * sound question and the present screen to the main menu, checking each choice as it is made.
 */
package com.renrolia.finalkombat2;

import static com.renrolia.finalkombat2.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.SaveManager;

/** A first start on a phone whose language the game does not know. */
public class FirstStartTest {

    @Test
    public void languageThenSoundQuestionThenPresent() throws Exception {
        // Set before Emulator.start, which returns at once once a MIDlet exists, so this test
        // needs a fresh JVM to see the language screen.
        System.setProperty("microedition.locale", "fr-FR");
        Emulator.start();
        assertTrue("language screen", reach(7));
        press(RIGHT);
        assertEquals(1, Globals.language);
        String spanish = GameCanvas.texts[7];
        press(FIRE);
        assertTrue("sound question", reach(2));
        assertEquals(spanish, GameCanvas.texts[7]);

        // Cleared before loading record 1, so the asserted 1 can only come from the save.
        Globals.language = 0;
        SaveManager.load(1);
        assertEquals("the language was saved", 1, Globals.language);

        press(DOWN);
        press(FIRE);
        assertTrue(SoundManager.soundEnabled);
        assertEquals(2, SoundManager.volumeIndex);
        assertTrue("present screen", reach(3));
        press(SOFT_RIGHT);
        assertTrue("main menu", reach(4));
    }
}
