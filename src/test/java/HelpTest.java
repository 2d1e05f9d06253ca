/*
 * Walks the help screens: the GAME MODES page must scroll down and then return to an identical
 * frame, ABOUT must begin with the version line, and QUICK PLAY with no mode set opens intro
 * screen 29, which FIRE leaves for screen 15.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class HelpTest {
    @Test
    public void helpPagesScrollAboutShowsTheVersionAndQuickPlayItsIntro() throws Exception {
        Phone.start();
        Phone.choose("HELP");
        assertEquals(23, Phone.menu().screen);
        Phone.choose("GAME MODES");
        assertEquals(26, Phone.menu().screen);
        // Frames are compared as whole 240 by 320 pixel arrays read from the back buffer.
        int[] top = Phone.frame();
        Phone.press(Phone.DOWN);
        assertFalse("scrolled down", Arrays.equals(top, Phone.frame()));
        Phone.press(Phone.UP);
        assertTrue("back at the top", Arrays.equals(top, Phone.frame()));
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(23, Phone.menu().screen);
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose("ABOUT");
        assertTrue(Phone.menu().items[0].startsWith("Version 1.0.0"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose("QUICK PLAY");
        assertEquals("no mode yet: the intro", 29, Phone.menu().screen);
        Phone.press(Phone.FIRE);
        assertEquals(15, Phone.menu().screen);
    }
}
