/*
 * Builds up progress with a named player and a lost turn, turns the music off, then resets and
 * checks that saves, records, name and avatar are cleared and the sound is on again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResetTest {
    @Test
    public void resetClearsSavesRecordsNameAndAvatarAndRestoresTheSound() throws Exception {
        Phone.start();
        Phone.newPlayer("RES");
        Phone.choose("NORMAL GAME");
        Phone.choose("PLAY SOLO");
        // Losing a turn and then quitting mid-game gives the reset a save and solo records to
        // clear.
        Phone.loseTurns(1);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose("QUIT GAME");
        Phone.choose("YES");
        Phone.choose("OPTIONS");
        // Music goes off first so that the reset's return to the default sound can be seen.
        Phone.choose("MUSIC IS ON");
        Phone.choose("RESET PROGRESS");
        // Screen 13 asks for confirmation; FIRE confirms and leads to screen 14, and a second FIRE
        // returns to screen 12.
        assertEquals(13, Phone.menu().screen);
        Phone.press(Phone.FIRE);
        assertEquals(14, Phone.menu().screen);
        SaveManager queue = WoFApp.gameCanvas.app.queue;
        assertFalse(queue.storeExists(0));
        assertEquals(-1, WoFApp.gameCanvas.app.slotIds[0]);
        assertFalse(queue.progress.earned[0]);
        assertEquals(0, queue.tracker.soloCounts[1]);
        assertEquals("", Phone.game().players[0].playerName);
        assertTrue("the avatar is to be made again", Phone.game().players[0].active);
        assertTrue("Default-Sound: on", MusicPlayer.enabled);
        Phone.press(Phone.FIRE);
        assertEquals(12, Phone.menu().screen);
    }
}
