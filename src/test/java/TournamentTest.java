/*
 * Serves four tournament slots from PaidService, plays the open one and checks its score is sent,
 * then checks that a played slot and an ended slot are refused with their messages.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TournamentTest {
    @Test
    public void aClaimedSlotIsPlayedItsScoreSentAndClosedSlotsAreRefused() throws Exception {
        PaidService service = new PaidService();
        // Each slot is a header of st, min, tid and rnd attributes followed by its packed puzzle;
        // WEEKLY has a negative min and QUARTERLY has st 0.
        service.body = "st=\"2\" min=\"300\" tid=\"71\" rnd=\"4\"\n" + PaidService.pack("DAILY")
                + "st=\"2\" min=\"-5\" tid=\"72\" rnd=\"1\"\n" + PaidService.pack("WEEKLY")
                + "st=\"3\" min=\"60\" tid=\"73\" rnd=\"2\"\n" + PaidService.pack("MONTHLY")
                + "st=\"0\" min=\"60\" tid=\"74\" rnd=\"1\"\n" + PaidService.pack("QUARTERLY");
        Phone.start();
        Phone.quickPlayMode("TOURNAMENTS");
        Phone.choose("QUICK PLAY");
        Phone.waitFor("the slot list", () -> Phone.menu().screen == 9);
        // Only three of the four slots reach the list.
        assertEquals(3, Phone.menu().itemCount);
        Phone.choose("MONTHLY CUP");
        assertEquals(7, Phone.game().gameType);
        assertEquals("MONTHLY 1", Phone.game().puzzle.puzzle.title);
        Phone.loseSoloGame();
        // The second query is the score report; leaving loading screen 36 means it was answered.
        Phone.waitFor("the score sent", () -> service.queries.size() == 2 && Phone.menu().screen != 36);
        // It carries MONTHLY's tid 73 and rnd 2, with a score of 0 from the lost game.
        assertTrue(service.queries.get(1).endsWith("&TID=73&RND=2&SCR=0&SUB=1"));
        Phone.choose("QUICK PLAY");
        Phone.waitFor("the slot list", () -> Phone.menu().screen == 9);
        Phone.choose("MONTHLY CUP");
        // MONTHLY is refused now that it was played, and WEEKLY, with its negative min, is refused
        // as ended.
        assertEquals("played", Localizer.strings[170], Phone.menu().messageBox.text);
        Phone.closeMessages();
        Phone.choose("WEEKLY CUP");
        assertEquals("ended", Localizer.strings[169], Phone.menu().messageBox.text);
    }
}
