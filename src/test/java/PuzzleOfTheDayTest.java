/*
 * Plays a puzzle of the day served by PaidService, then asks again and checks that the menu shows
 * the time left without querying the service a second time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PuzzleOfTheDayTest {
    @Test
    public void aPaidAnswerIsPlayedAndAskingAgainShowsTheTimeLeft() throws Exception {
        PaidService service = new PaidService();
        // PaidService.pack builds the body the game downloads, with the category that becomes the
        // title.
        service.body = PaidService.pack("TODAY\u00C9");
        Phone.start();
        Phone.quickPlayMode("PUZZLE OF THE DAY");
        Phone.choose("QUICK PLAY");
        Phone.waitFor("the downloaded game", () -> Phone.canvas().screenState == 1);
        assertEquals(5, Phone.game().gameType);
        // An accented category, through the platform's charset as the game takes it; drawn blank.
        assertEquals(new String("TODAY\u00C9".getBytes()) + " 1", Phone.game().puzzle.puzzle.title);
        // The request must carry the device's instance and owner identifiers, the same parameters
        // RegistrationStandIn checks for.
        assertTrue(service.queries.get(0).contains("instanceIdentifier=WW-0001&ownerIdentifier=DEVICE-0001"));
        Phone.waitForTurn();
        assertTrue("saved as WoFPotdSave", WoFApp.gameCanvas.app.queue.storeExists(3));
        Phone.loseSoloGame();
        Phone.closeMessages();
        Phone.choose("PLAY AGAIN");
        String text = Phone.menu().messageBox.text;
        // The wait message is localized pieces around the hours and minutes left, here 23 and 59
        // just after the game.
        assertTrue(text, text.startsWith(Localizer.strings[93] + "23" + Localizer.strings[94] + "59")
                && text.endsWith(Localizer.strings[95]));
        assertEquals("asked once", 1, service.queries.size());
    }
}
