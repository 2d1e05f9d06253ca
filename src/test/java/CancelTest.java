/*
 * Checks that back on the loading screen cancels a puzzle-of-the-day request: run reports status
 * 2, which it shows as string 127, and no game starts.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CancelTest {
    @Test
    public void backOnTheLoadingScreenCancelsTheRequest() throws Exception {
        PaidService service = new PaidService();
        service.body = PaidService.pack("TODAY");
        // The two-second delay keeps the loading screen, 36, up while back is pressed.
        service.delay = 2000;
        Phone.start();
        Phone.quickPlayMode("PUZZLE OF THE DAY");
        Phone.choose("QUICK PLAY");
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the answer", () -> Phone.menu().screen != 36);
        assertEquals(Localizer.strings[127], Phone.menu().messageBox.text);
        assertEquals("no game started", 0, Phone.canvas().screenState);
    }
}
