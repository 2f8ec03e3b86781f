/*
 * Persists two kinds of game state in the device record store: a system store holding the language
 * byte, and a progress store holding the entries of GameScene.frameCounts, which mirror bomb
 * slots, totals and flags kept in GameScene, GameCanvas and MainScreen fields. load and save take
 * 1 for the system store and 2 for the progress store, and do nothing for other values. Each store
 * is kept to a single record, since writeRecord deletes the store before adding and readRecord
 * keeps the last record it reads. save fills the shared saveBuffer before calling writeRecord,
 * which reads from it, and clears it afterwards. isBombEmpty and sumDigits read the bomb slot ints
 * as decimal digit strings.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveManager {
    /**
     * Staging buffer for writeRecord; it is only non-null while a save call is running.
     */
    private static byte[] saveBuffer;
    /**
     * Handle of the store most recently opened by one of the private helpers; each helper
     * reassigns it before opening, so none relies on a value left by another.
     */
    private static RecordStore recordStore = null;
    /**
     * Set by every load call for type 1 or 2 to whether that record was found, so after loading
     * both it reflects only the later call.
     */
    public static boolean hasSavedData;


    /**
     * Removes the named store if present. It opens with create set to true so the delete never
     * targets a missing store, and closes first because an open store cannot be deleted. A
     * RecordStoreException still returns true, so only other exceptions return false and make
     * writeRecord skip writing.
     */
    private static boolean deleteStore(String name)
    {
        recordStore = null;
        try
        {
            recordStore = javax.microedition.rms.RecordStore.openRecordStore(name, true);
            if(recordStore != null)
            {
                recordStore.closeRecordStore();
                javax.microedition.rms.RecordStore.deleteRecordStore(name);
                recordStore = null;
            }
            return true;
        }
        catch(RecordStoreException rsexception)
        {
            return true;
        }
        catch(Exception exception)
        {
            return false;
        }
    }
    /**
     * Returns the contents of the named store, or null when it is absent, empty or unreadable.
     * Opening with create set to false throws for a missing store, which lands in the catch; that
     * path and the empty case both call deleteStore.
     */
    private static byte[] readRecord(String name)
    {
        byte record[] = null;
        recordStore = null;
        try
        {
            int numRecords;
            if((numRecords = (recordStore = RecordStore.openRecordStore(name, false)).getNumRecords()) == 0)
            {
                recordStore.closeRecordStore();
                deleteStore(name);
                return null;
            }
            // Record ids start at 1. Every record is fetched but only the last survives, which
            // matches writeRecord keeping each store to one record.
            for(int i = 0; i < numRecords; i++)
            {
                record = recordStore.getRecord(i + 1);
            }

            recordStore.closeRecordStore();
            return record;
        }
        catch(Exception exception)
        {
            deleteStore(name);
            return null;
        }
    }
    /**
     * Replaces the store's contents with the first length bytes of saveBuffer, so saveBuffer must
     * be filled first. If deleteStore returns false nothing is written and no error is raised.
     */
    private static void writeRecord(String name, int length) throws RecordStoreException
    {
        if(deleteStore(name))
        {
            recordStore = null;
            try
            {
                recordStore = RecordStore.openRecordStore(name, true);
                // With too little space the method returns silently, leaving the just-deleted
                // store empty; the next readRecord then returns null for it and deletes it.
                if(length > recordStore.getSizeAvailable())
                {
                    recordStore.closeRecordStore();
                    return;
                }
                recordStore.addRecord(saveBuffer, 0, length);
                recordStore.closeRecordStore();
            }
            catch(Exception ex)
            {
                // A failed add leaves no partial store behind before the exception reaches save,
                // which prints it.
                deleteStore(name);
                throw ex;
            }
        }
    }

    public static void load(int i)
    {
        if(i == 1)
        {
            byte record[];
            if((record = readRecord("FK2_SYS")) != null)
            {
                hasSavedData = true;
                // The system record's first byte is the language code, and the texts are reloaded
                // to match it.
                com.renrolia.finalkombat2.Globals.language = record[0];
                com.renrolia.finalkombat2.GameCanvas.texts = TextLoader.loadTexts(com.renrolia.finalkombat2.Globals.language);

            } else {
                hasSavedData = false;
                // With no saved language, the locale detection in GameCanvas chooses one.
                com.renrolia.finalkombat2.GameCanvas.detectLocale();
            }

        } else if(i == 2)
        {
            byte record[];
            if((record = readRecord("FK2_REC")) != null)
            {
                hasSavedData = true;
                for(int j = 0; j < com.renrolia.finalkombat2.GameScene.frameCounts.length; j++)
                {
                    // Each value sits in an 8-byte slot, so value j starts at byte j * 8; value 3
                    // starts at byte 24.
                    int k = j << 3;
                    // The four bytes are joined big-endian. Casting a byte to char sign-extends
                    // it, so the & 0xff is what keeps each byte unsigned; a byte of -1 contributes
                    // 0xff rather than 0xffff.
                    com.renrolia.finalkombat2.GameScene.frameCounts[j] = ((char) record[k] & 0xff) << 24 | ((char) record[k + 1] & 0xff) << 16 | ((char) record[k + 2] & 0xff) << 8 | (char) record[k + 3] & 0xff;
                }
                // Entries 0 to 11 go to the twelve bomb slots in the same order save writes them,
                // skipping slot numbers 3, 7 and 11; entries 12 to 16 hold the total, score, code,
                // bonus state and boss flag.
                com.renrolia.finalkombat2.GameScene.bombSlot0 = com.renrolia.finalkombat2.GameScene.frameCounts[0];
                com.renrolia.finalkombat2.GameScene.bombSlot1 = com.renrolia.finalkombat2.GameScene.frameCounts[1];
                com.renrolia.finalkombat2.GameScene.bombSlot2 = com.renrolia.finalkombat2.GameScene.frameCounts[2];
                com.renrolia.finalkombat2.GameScene.bombSlot4 = com.renrolia.finalkombat2.GameScene.frameCounts[3];
                com.renrolia.finalkombat2.GameScene.bombSlot5 = com.renrolia.finalkombat2.GameScene.frameCounts[4];
                com.renrolia.finalkombat2.GameScene.bombSlot6 = com.renrolia.finalkombat2.GameScene.frameCounts[5];
                com.renrolia.finalkombat2.GameScene.bombSlot8 = com.renrolia.finalkombat2.GameScene.frameCounts[6];
                com.renrolia.finalkombat2.GameScene.bombSlot9 = com.renrolia.finalkombat2.GameScene.frameCounts[7];
                com.renrolia.finalkombat2.GameScene.bombSlot10 = com.renrolia.finalkombat2.GameScene.frameCounts[8];
                com.renrolia.finalkombat2.GameScene.bombSlot12 = com.renrolia.finalkombat2.GameScene.frameCounts[9];
                com.renrolia.finalkombat2.GameScene.bombSlot13 = com.renrolia.finalkombat2.GameScene.frameCounts[10];
                com.renrolia.finalkombat2.GameScene.bombSlot14 = com.renrolia.finalkombat2.GameScene.frameCounts[11];
                com.renrolia.finalkombat2.GameScene.bombTotal = com.renrolia.finalkombat2.GameScene.frameCounts[12];
                com.renrolia.finalkombat2.GameCanvas.score = com.renrolia.finalkombat2.GameScene.frameCounts[13];
                // The code is stored as an int, so a code with leading zeros comes back without
                // them: 0042 reloads as 42.
                com.renrolia.finalkombat2.GameScene.codeInput = String.valueOf(com.renrolia.finalkombat2.GameScene.frameCounts[14]);
                com.renrolia.finalkombat2.GameScene.bonusState = com.renrolia.finalkombat2.GameScene.frameCounts[15];
                com.renrolia.finalkombat2.MainScreen.bonusBossBeaten = com.renrolia.finalkombat2.GameScene.frameCounts[16];
            } else
            {
                // This is the only place characterChoice is set, to -1 when no progress record exists.
                com.renrolia.finalkombat2.GameScene.characterChoice = -1;
                hasSavedData = false;
            }

        }
    }
    /**
     * i selects the record as in load. Both branches catch store failures, print them and carry
     * on, so a caller cannot tell whether the write succeeded.
     */
    public static void save(int i)
    {
        if(i == 1)
        {
            // The buffer holds 8 bytes but only the first is written, since writeRecord is given a
            // length of 1.
            saveBuffer = new byte[8];
            try
            {
                saveBuffer[0] = com.renrolia.finalkombat2.Globals.language;
                writeRecord("FK2_SYS", 1);
                System.out.println("Preferencias del sitema guardadas.");
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            saveBuffer = null;
            return;
        } else if(i == 2)
        {
            // Called before the bomb slots are read below, so anything it changes in them is
            // included in the total and the saved values.
            com.renrolia.finalkombat2.GameScene.saveBombValue();
            // The nested assignments leave bombTotal equal to extraBombs plus sumDigits of the twelve
            // saved slots. Each intermediate value is overwritten.
            com.renrolia.finalkombat2.GameScene.bombTotal = (com.renrolia.finalkombat2.GameScene.bombTotal = (com.renrolia.finalkombat2.GameScene.bombTotal = (com.renrolia.finalkombat2.GameScene.bombTotal = (com.renrolia.finalkombat2.GameScene.bombTotal = (com.renrolia.finalkombat2.GameScene.bombTotal = (com.renrolia.finalkombat2.GameScene.bombTotal = (com.renrolia.finalkombat2.GameScene.bombTotal = (com.renrolia.finalkombat2.GameScene.bombTotal = (com.renrolia.finalkombat2.GameScene.bombTotal = (com.renrolia.finalkombat2.GameScene.bombTotal = (com.renrolia.finalkombat2.GameScene.bombTotal = com.renrolia.finalkombat2.GameCanvas.extraBombs + sumDigits(com.renrolia.finalkombat2.GameScene.bombSlot0)) + sumDigits(com.renrolia.finalkombat2.GameScene.bombSlot1)) + sumDigits(com.renrolia.finalkombat2.GameScene.bombSlot2)) + sumDigits(com.renrolia.finalkombat2.GameScene.bombSlot4)) + sumDigits(com.renrolia.finalkombat2.GameScene.bombSlot5)) + sumDigits(com.renrolia.finalkombat2.GameScene.bombSlot6)) + sumDigits(com.renrolia.finalkombat2.GameScene.bombSlot8)) + sumDigits(com.renrolia.finalkombat2.GameScene.bombSlot9)) + sumDigits(com.renrolia.finalkombat2.GameScene.bombSlot10)) + sumDigits(com.renrolia.finalkombat2.GameScene.bombSlot12)) + sumDigits(com.renrolia.finalkombat2.GameScene.bombSlot13)) + sumDigits(com.renrolia.finalkombat2.GameScene.bombSlot14);
            // These indices mirror the mapping in load; changing one side without the other shifts
            // every later field.
            com.renrolia.finalkombat2.GameScene.frameCounts[0] = com.renrolia.finalkombat2.GameScene.bombSlot0;
            com.renrolia.finalkombat2.GameScene.frameCounts[1] = com.renrolia.finalkombat2.GameScene.bombSlot1;
            com.renrolia.finalkombat2.GameScene.frameCounts[2] = com.renrolia.finalkombat2.GameScene.bombSlot2;
            com.renrolia.finalkombat2.GameScene.frameCounts[3] = com.renrolia.finalkombat2.GameScene.bombSlot4;
            com.renrolia.finalkombat2.GameScene.frameCounts[4] = com.renrolia.finalkombat2.GameScene.bombSlot5;
            com.renrolia.finalkombat2.GameScene.frameCounts[5] = com.renrolia.finalkombat2.GameScene.bombSlot6;
            com.renrolia.finalkombat2.GameScene.frameCounts[6] = com.renrolia.finalkombat2.GameScene.bombSlot8;
            com.renrolia.finalkombat2.GameScene.frameCounts[7] = com.renrolia.finalkombat2.GameScene.bombSlot9;
            com.renrolia.finalkombat2.GameScene.frameCounts[8] = com.renrolia.finalkombat2.GameScene.bombSlot10;
            com.renrolia.finalkombat2.GameScene.frameCounts[9] = com.renrolia.finalkombat2.GameScene.bombSlot12;
            com.renrolia.finalkombat2.GameScene.frameCounts[10] = com.renrolia.finalkombat2.GameScene.bombSlot13;
            com.renrolia.finalkombat2.GameScene.frameCounts[11] = com.renrolia.finalkombat2.GameScene.bombSlot14;
            com.renrolia.finalkombat2.GameScene.frameCounts[12] = com.renrolia.finalkombat2.GameScene.bombTotal;
            com.renrolia.finalkombat2.GameScene.frameCounts[13] = com.renrolia.finalkombat2.GameCanvas.score;
            // parseInt throws for a code that is not a decimal integer, and since this is outside
            // the try, save then fails before any bytes are written.
            com.renrolia.finalkombat2.GameScene.frameCounts[14] = Integer.parseInt(com.renrolia.finalkombat2.GameScene.codeInput);
            com.renrolia.finalkombat2.GameScene.frameCounts[15] = com.renrolia.finalkombat2.GameScene.bonusState;
            com.renrolia.finalkombat2.GameScene.frameCounts[16] = com.renrolia.finalkombat2.MainScreen.bonusBossBeaten;
            // each value takes 8 bytes; only the first 4 are read back in load()
            saveBuffer = new byte[8 * com.renrolia.finalkombat2.GameScene.frameCounts.length];
            for(int j = 0; j < com.renrolia.finalkombat2.GameScene.frameCounts.length; j++)
            {
                for(int k = 0; k < 8; k++)
                {
                    // Shift distances on an int use only their low five bits, so k = 0 to 3 shift
                    // by 24, 16, 8 and 0, writing the value big-endian, and k = 4 to 7 repeat
                    // those same four bytes. For 258 the slot holds 0, 0, 1, 2, 0, 0, 1, 2.
                    saveBuffer[(j << 3) + k] = (byte)(com.renrolia.finalkombat2.GameScene.frameCounts[j] >> 56 - (k << 3));
                }

            }

            try
            {
                writeRecord("FK2_REC", saveBuffer.length);
            }
            catch(Exception exception2)
            {
                exception2.printStackTrace();
            }
            // Cleared so the buffer is only held while a save runs.
            saveBuffer = null;
        }
    }

    /**
     * Tells whether bomb j in slot group i is empty. The slot's int is read as decimal text with
     * its first character skipped, so character j + 1 stands for bomb j and '0' means empty; for a
     * slot of 10110, j = 0 reads '0' and returns true while j = 1 reads '1' and returns false. A
     * slot of 0 counts as all empty, any i without a case, such as 3, 7 or 11, returns true, and j
     * + 1 must lie inside the string or charAt throws.
     */
    public static boolean isBombEmpty(int i, int j) {
        switch(i) {
            case 0:
                String obj = "" + com.renrolia.finalkombat2.GameScene.bombSlot0;
                if(!obj.equals("0")) {
                    System.out.println("La bomba " + j + " tiene valor " + obj.charAt(j + 1));
                    if(obj.charAt(j + 1) == '0') {
                        return true;
                    }
                    return false;
                } else {
                    return true;
                }


            case 1:
                String obj1 = "" + com.renrolia.finalkombat2.GameScene.bombSlot1;
                if(!obj1.equals("0")) {
                    System.out.println("La bomba " + j + " tiene valor " + obj1.charAt(j + 1));
                    if(obj1.charAt(j + 1) == '0') {
                        return true;
                    }
                    return false;
                } else {
                    return true;
                }


            case 2:
                String obj2 = "" + com.renrolia.finalkombat2.GameScene.bombSlot2;
                if(!obj2.equals("0")) {
                    System.out.println("La bomba " + j + " tiene valor " + obj2.charAt(j + 1));
                    if(obj2.charAt(j + 1) == '0') {
                        return true;
                    }
                    return false;
                } else {
                    return true;
                }


            case 4:
                String obj3 = "" + com.renrolia.finalkombat2.GameScene.bombSlot4;
                if(!obj3.equals("0")) {
                    System.out.println("La bomba " + j + " tiene valor " + obj3.charAt(j + 1));
                    if(obj3.charAt(j + 1) == '0') {
                        return true;
                    }
                    return false;
                } else {
                    return true;
                }


            case 5:
                String obj4 = "" + com.renrolia.finalkombat2.GameScene.bombSlot5;
                if(!obj4.equals("0")) {
                    System.out.println("La bomba " + j + " tiene valor " + obj4.charAt(j + 1));
                    if(obj4.charAt(j + 1) == '0') {
                        return true;
                    }
                    return false;
                } else {
                    return true;
                }


            case 6:
                String obj5 = "" + com.renrolia.finalkombat2.GameScene.bombSlot6;
                if(!obj5.equals("0")) {
                    System.out.println("La bomba " + j + " tiene valor " + obj5.charAt(j + 1));
                    if(obj5.charAt(j + 1) == '0') {
                        return true;
                    }
                    return false;
                } else {
                    return true;
                }


            case 8:
                String obj6 = "" + com.renrolia.finalkombat2.GameScene.bombSlot8;
                if(!obj6.equals("0")) {
                    System.out.println("La bomba " + j + " tiene valor " + obj6.charAt(j + 1));
                    if(obj6.charAt(j + 1) == '0') {
                        return true;
                    }
                    return false;
                } else {
                    return true;
                }


            case 9:
                String obj7 = "" + com.renrolia.finalkombat2.GameScene.bombSlot9;
                if(!obj7.equals("0")) {
                    System.out.println("La bomba " + j + " tiene valor " + obj7.charAt(j + 1));
                    if(obj7.charAt(j + 1) == '0') {
                        return true;
                    }
                    return false;
                } else {
                    return true;
                }


            case 10:
                String obj8 = "" + com.renrolia.finalkombat2.GameScene.bombSlot10;
                if(!obj8.equals("0")) {
                    System.out.println("La bomba " + j + " tiene valor " + obj8.charAt(j + 1));
                    if(obj8.charAt(j + 1) == '0') {
                        return true;
                    }
                    return false;
                } else {
                    return true;
                }


            case 12:
                String obj9 = "" + com.renrolia.finalkombat2.GameScene.bombSlot12;
                if(!obj9.equals("0")) {
                    System.out.println("La bomba " + j + " tiene valor " + obj9.charAt(j + 1));
                    if(obj9.charAt(j + 1) == '0') {
                        return true;
                    }
                    return false;
                } else {
                    return true;
                }


            case 13:
                String obj10 = "" + com.renrolia.finalkombat2.GameScene.bombSlot13;
                if(!obj10.equals("0")) {
                    System.out.println("La bomba " + j + " tiene valor " + obj10.charAt(j + 1));
                    if(obj10.charAt(j + 1) == '0') {
                        return true;
                    }
                    return false;
                } else {
                    return true;
                }


            case 14:
                String obj11 = "" + com.renrolia.finalkombat2.GameScene.bombSlot14;
                if(!obj11.equals("0")) {
                    System.out.println("La bomba " + j + " tiene valor " + obj11.charAt(j + 1));
                    if(obj11.charAt(j + 1) == '0') {
                        return true;
                    }
                    return false;
                } else {
                    return true;
                }
        }
        return true;
    }

    /**
     * Adds the decimal characters at string positions 1 to 4, skipping the first. Subtracting 192
     * removes four times the character '0' (48); for 12345 this gives '2' + '3' + '4' + '5' - 192
     * = 14. Zero returns 0, while any other value needs at least five characters, counting a minus
     * sign.
     */
    public static int sumDigits(int i) {
        int j = 0;
        if(i != 0) {
            String s = "" + i;
            j = s.charAt(1) + s.charAt(2) + s.charAt(3) + s.charAt(4) - 192;
        }
        return j;
    }

}
