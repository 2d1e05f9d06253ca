/*
 * Checks the in-game menu, screen 31, opened by the right soft key: BACK TO GAME resumes play,
 * OPTIONS and HELP open screens 12 and 23, and QUIT GAME asks on screen 41 before YES ends at the
 * main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {
    @Test
    public void theGameMenuGoesBackToPlayToOptionsHelpAndQuits() throws Exception {
        Phone.start();
        Phone.newPlayer("PAM");
        Phone.choose("NORMAL GAME");
        Phone.choose("EASY");
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(31, Phone.menu().screen);
        Phone.choose("BACK TO GAME");
        assertEquals(1, Phone.canvas().screenState);
        // During play, CLEAR opens the game menu just as the right soft key did.
        Phone.press(Phone.CLEAR);
        Phone.choose("OPTIONS");
        assertEquals(12, Phone.menu().screen);
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose("HELP");
        assertEquals(23, Phone.menu().screen);
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose("QUIT GAME");
        assertEquals(41, Phone.menu().screen);
        Phone.choose("YES");
        assertEquals(0, Phone.menu().screen);
    }
}
