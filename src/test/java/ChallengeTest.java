/*
 * Checks challenge mode: MEDIUM TARGET draws a target from the middle band, the game starts as
 * type 6 and takes one pack, and a lost game reports score 0 against that target.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChallengeTest {
    @Test
    public void aTargetFromTheChosenBandAndTheResultAtTheEnd() throws Exception {
        Phone.start();
        Phone.newPlayer("CAT");
        Phone.choose("CHALLENGE");
        Phone.choose("MEDIUM TARGET");
        int target = Phone.game().targetScore;
        WoFApp app = WoFApp.gameCanvas.app;
        // With the default thresholds the target is a multiple of 50 from 5000 to 7950.
        assertTrue(target >= app.midLowThreshold && target < app.midHighThreshold && target % 50 == 0);
        Phone.press(Phone.FIRE);
        assertEquals(6, Phone.game().gameType);
        assertEquals("one pack is taken", 1, WoFApp.pendingCount);
        Phone.loseSoloGame();
        assertEquals(Localizer.strings[103] + 0 + Localizer.strings[104] + target + Localizer.strings[32],
                Phone.menu().messageBox.text);
    }
}
