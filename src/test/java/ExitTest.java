/*
 * Checks that EXIT asks on screen 42 and that YES ends the game thread within five seconds and
 * clears the canvas's gameThread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitConfirmedEndsTheRunLoopAndTheMIDlet() throws Exception {
        Phone.start();
        Thread loop = Phone.canvas().gameThread;
        Phone.choose("EXIT");
        assertEquals(42, Phone.menu().screen);
        Phone.choose("YES");
        loop.join(5000);
        assertTrue("the run loop ended", !loop.isAlive() && Phone.canvas().gameThread == null);
    }
}
