/*
 * Checks the options screen: MUSIC IS ON turns music off, relabels the item and keeps off through
 * a settings reload; EDIT AVATAR opens screen 16 and back returns to 12; CHANGE NAME opens the
 * name board and returns with the new name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void musicFlipsAndIsSavedAndTheEditorsOpen() throws Exception {
        Phone.start();
        Phone.choose("OPTIONS");
        Phone.choose("MUSIC IS ON");
        assertFalse(MusicPlayer.enabled);
        assertEquals("MUSIC IS OFF", Phone.menu().items[Phone.menu().selected]);
        // Music is set on by hand so that only the saved value can turn it off again.
        MusicPlayer.enabled = true;
        WoFApp.gameCanvas.app.queue.loadSettings(); // as the loading steps of a restart do
        assertFalse("saved off", MusicPlayer.enabled);
        Phone.choose("EDIT AVATAR");
        assertEquals(16, Phone.menu().screen);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(12, Phone.menu().screen);
        Phone.choose("CHANGE NAME");
        assertEquals(8, Phone.game().gameType);
        Phone.name("OLA");
        Phone.waitFor("back to the options", () -> Phone.canvas().screenState == 0);
        assertEquals(12, Phone.menu().screen);
        assertEquals("OLA", Phone.game().players[0].playerName);
    }
}
