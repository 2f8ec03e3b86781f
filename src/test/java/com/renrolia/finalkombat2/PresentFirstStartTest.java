/*
 * Runs a first start with a local ScoreServer as the HTTP proxy, through the present request, and
 * checks that the bonus world opens and that the installation code is saved as digits.
 */
package com.renrolia.finalkombat2;

import static com.renrolia.finalkombat2.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.json.JSONObject;
import org.junit.Test;

import stubs.ScoreServer;

public class PresentFirstStartTest {

    @Test
    public void presentOpensTheBonusWorldAndKeepsTheCode() throws Exception {
        // This must come before toPresentScreen, because the proxy has to be set before the MIDlet
        // starts.
        ScoreServer server = Present.startScoreServer();
        try {
            Present.toPresentScreen();
            assertEquals(2, Present.confirm());
            assertEquals(2, GameCanvas.score);
            press(SOFT_LEFT);
            Present.toMapScreen();
            Present.chooseBonusWorld();
            assertTrue("phase map of the bonus world", reach(13));

            // Kept in CON_CONF, where the next start's KitHttpManager.loadConfig reads it.
            RecordStore store = RecordStore.openRecordStore("CON_CONF", false);
            // ISO-8859-1 turns each stored byte into one char for the JSON parse.
            String conf = new String(store.getRecord(1), "ISO-8859-1");
            store.closeRecordStore();
            assertTrue(conf, new JSONObject(conf).getString("installationcode").matches("\\d+"));
        } finally {
            server.stop();
        }
    }
}
