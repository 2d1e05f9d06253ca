/*
 * Checks that a puzzle-of-the-day request, with no PaidService started, returns to the main menu
 * showing string 128, which is status 3 in run's mapping.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NoConnectionTest {
    @Test
    public void withNoServiceTheNoConnectionMessageShows() throws Exception {
        Phone.start();
        Phone.quickPlayMode("PUZZLE OF THE DAY");
        Phone.choose("QUICK PLAY");
        Phone.waitFor("the answer", () -> Phone.menu().screen != 36);
        assertEquals(0, Phone.menu().screen);
        assertEquals(Localizer.strings[128], Phone.menu().messageBox.text);
    }
}
