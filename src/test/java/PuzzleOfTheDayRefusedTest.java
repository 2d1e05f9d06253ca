/*
 * Checks that a puzzle-of-the-day quick play refused by the local RegistrationStandIn comes back
 * to menu screen 0 with the unpaid message and the canvas out of play.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PuzzleOfTheDayRefusedTest {
    @Test
    public void theStandInRefusesAndTheMenuComesBackWithItsMessage() throws Exception {
        RegistrationStandIn.start(8088, new RegistrationStandIn());
        Phone.start();
        Phone.quickPlayMode("PUZZLE OF THE DAY");
        Phone.choose("QUICK PLAY");
        assertEquals("loading", 36, Phone.menu().screen);
        Phone.waitFor("the answer", () -> Phone.menu().screen != 36);
        assertEquals(0, Phone.menu().screen);
        assertEquals("unpaid", Localizer.strings[130], Phone.menu().messageBox.text);
        assertEquals(0, Phone.canvas().screenState);
    }
}
