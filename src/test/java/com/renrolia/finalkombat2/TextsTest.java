package com.renrolia.finalkombat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import unnamed.TextLoader;

public class TextsTest {

    /** Every language file ends with '@' on line 43, so no line is dropped and each text the menus read is there. */
    @Test
    public void everyLanguageKeepsItsLinesInPlace() {
        for (int mode = 0; mode < 6; mode++) {
            String[] texts = TextLoader.loadTexts(mode);
            assertEquals("mode " + mode, "@", texts[42]);
            for (int i = 0; i < 42; i++) {
                assertNotNull("mode " + mode + " line " + i, texts[i]);
            }
        }
        assertEquals("English", TextLoader.loadTexts(0)[19]);
    }

    /** Arabic text is reshaped before it is drawn; a lone colon has no word to trade places with. */
    @Test
    public void aLoneColonIsShapedAsItIs() {
        assertEquals(":", ArabicShaper.reshape(":"));
    }
}
