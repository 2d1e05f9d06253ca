/*
 * Walks the menu tree and checks that the left soft key leads from each screen to its parent, and
 * that CLEAR also acts as back. Each call carries on from the screen the previous call left.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BackTest {
    private static void backFrom(String[] path, int screen, int back) throws Exception {
        for (String item : path) {
            Phone.choose(item);
        }
        assertEquals(screen, Phone.menu().screen);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("back from " + screen, back, Phone.menu().screen);
    }

    @Test
    public void backReturnsWhereTheMenuSays() throws Exception {
        Phone.start();
        backFrom(new String[]{"RECORDS", "STATISTICS", "CLASSIC"}, 20, 17);
        // An empty path backs out one more level from where the last call stopped, here from 17 to
        // 11.
        backFrom(new String[0], 17, 11);
        backFrom(new String[]{"RIBBONS"}, 22, 11);
        backFrom(new String[0], 11, 0);
        backFrom(new String[]{"HELP", "CONTROLS"}, 27, 23);
        backFrom(new String[0], 23, 0);
        backFrom(new String[]{"OPTIONS", "RESET PROGRESS"}, 13, 12);
        backFrom(new String[0], 12, 0);
        backFrom(new String[]{"MORE GAMES"}, 49, 0);
        // Back on the main menu opens screen 42, the exit question, which NO then closes.
        backFrom(new String[0], 0, 42);
        Phone.choose("NO");
        Phone.choose("ABOUT");
        Phone.press(Phone.CLEAR);
        assertEquals("clear is back too", 0, Phone.menu().screen);
    }
}
