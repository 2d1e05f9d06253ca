/*
 * Checks the state after start: the three loading steps are done, the splash is released, the main
 * menu shows QUICK PLAY second and EXIT last, the opening music is on, the default packs are
 * installed, and DOWN moves the highlight to item 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchTest {
    @Test
    public void splashAndLoadingStepsLeadToTheMainMenuWithItsTexts() throws Exception {
        Phone.start();
        GameCanvas canvas = Phone.canvas();
        assertTrue(canvas.stepDone[0] && canvas.stepDone[1] && canvas.stepDone[2]);
        assertNull("the slideshow is released", canvas.splash);
        assertEquals(0, Phone.menu().screen);
        assertEquals("QUICK PLAY", Phone.menu().items[1]);
        assertEquals("EXIT", Phone.menu().items[Phone.menu().itemCount - 1]);
        assertTrue("sound 0 was started", GameCanvas.openingMusicOn && MusicPlayer.enabled);
        assertTrue("the packs were installed once", !WoFApp.active);
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.menu().selected);
    }
}
