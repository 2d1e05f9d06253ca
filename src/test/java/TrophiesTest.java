import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;

import org.junit.Test;

public class TrophiesTest {
    private static Object field(String name) throws Exception {
        Field field = PuzzleRibbon.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(Phone.canvas().auxScreen);
    }

    @Test
    public void theTrophiesShowTheRecolouredImagesAndTheirGroups() throws Exception {
        Phone.start();
        Phone.choose("RECORDS");
        Phone.choose("TROPHIES");
        assertEquals(4, Phone.canvas().screenState);
        assertEquals(1, Phone.canvas().auxScreen.category);
        assertNotNull("gold, recoloured from trophy.png", field("trophyImage"));
        assertNotNull("silver", field("trophyPairImage"));
        Phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals("past the groups of four and five", 9, field("scrollOffset"));
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(11, Phone.menu().screen);
    }
}
