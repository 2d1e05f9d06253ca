/*
 * Checks the name board: DONE with no letters is refused and strings[106] is shown, while BOB is
 * stored on the first player and written to record 1 of WoFSettings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class NameTest {
    @Test
    public void aNameIsStoredAndSavedWhileANameWithoutALetterIsRefused() throws Exception {
        Phone.start();
        Phone.choose("PLAY");
        assertEquals("no name yet: the name board", 8, Phone.game().gameType);
        Phone.done();
        assertTrue("strings[106] is shown", Phone.game().nameRejectedTimer.armed);
        assertEquals("", Phone.game().players[0].playerName);
        Phone.name("BOB");
        Phone.waitFor("the avatar editor", () -> Phone.menu().screen == 16);
        assertEquals("BOB", Phone.game().players[0].playerName);
        byte[] settings = RecordStore.openRecordStore("WoFSettings", false).getRecord(1);
        // The first int gives the number of bytes that follow it before the name's length, which
        // is an int, and then the name's bytes: here 3 and BOB.
        int serial = SaveManager.readInt(settings, 0);
        assertEquals(3, SaveManager.readInt(settings, 4 + serial));
        assertEquals("BOB", new String(settings, 8 + serial, 3));
    }
}
