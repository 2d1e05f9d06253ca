/*
 * Loses a solo game to earn the first solo ribbon, then opens the solo ribbons and checks how the
 * arrow keys move the browser's scroll offset.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RibbonsTest {
    /**
     * Reads the browser's scrollOffset field through Phone.browserField; it is the index of the
     * highlighted ribbon.
     */
    private static int offset() throws Exception {
        return (Integer) Phone.browserField("scrollOffset");
    }

    @Test
    public void theRibbonsOfATierShowWhatWasEarnedAndKeysMoveThroughThem() throws Exception {
        Phone.start();
        Phone.newPlayer("RIB");
        Phone.choose("NORMAL GAME");
        Phone.choose("PLAY SOLO");
        Phone.loseSoloGame();
        Phone.closeMessages();
        BadgeStore badges = WoFApp.gameCanvas.app.queue.progress;
        assertTrue("a solo game earns its first ribbon", badges.earned[0]);
        Phone.choose("RIBBONS");
        Phone.choose("SOLO");
        assertEquals(3, Phone.canvas().screenState);
        assertEquals(0, Phone.canvas().auxScreen.category);
        // A frame taken with the earned ribbon 0 highlighted, compared below with the unearned
        // ribbon 1.
        int[] earned = Phone.frame();
        Phone.press(Phone.RIGHT);
        assertEquals("the next item", 1, offset());
        assertTrue("ribbon 1 is not earned and looks so", !badges.earned[1]
                && !java.util.Arrays.equals(earned, Phone.frame()));
        // DOWN jumps a whole group: the first group holds five ribbons, so the offset goes from 1
        // to 5.
        Phone.press(Phone.DOWN);
        assertEquals("the next group starts after the first's five", 5, offset());
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(0, Phone.canvas().screenState);
        assertEquals(22, Phone.menu().screen);
    }
}
