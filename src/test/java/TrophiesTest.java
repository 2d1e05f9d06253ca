/*
 * Opens the trophies browser from records and checks its recoloured gold and silver images, its
 * scrolling by groups and the return to menu screen 11.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class TrophiesTest {
    @Test
    public void theTrophiesShowTheRecolouredImagesAndTheirGroups() throws Exception {
        Phone.start();
        Phone.choose("RECORDS");
        Phone.choose("TROPHIES");
        assertEquals(4, Phone.canvas().screenState);
        assertEquals(1, Phone.canvas().auxScreen.category);
        assertNotNull("gold, recoloured from trophy.png", Phone.browserField("trophyImage"));
        assertNotNull("silver", Phone.browserField("trophyPairImage"));
        // Each DOWN skips a whole group, four items and then five, so the offset goes 0, 4, 9.
        Phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals("past the groups of four and five", 9, Phone.browserField("scrollOffset"));
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(11, Phone.menu().screen);
    }
}
