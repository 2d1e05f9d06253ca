/*
 * Checks that edits made in the avatar editor, screen 16, change the first player's Cell and are
 * saved: the fields are then overwritten, and only loadSettings can bring the edited values back.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AvatarTest {
    @Test
    public void theEditedAvatarIsWrittenBackAndSaved() throws Exception {
        Phone.start();
        Phone.choose("PLAY");
        Phone.name("ANN");
        Phone.waitFor("the avatar editor", () -> Phone.menu().screen == 16);
        Cell avatar = Phone.game().players[0].avatar;
        int gender = avatar.skin, hair = avatar.hair;
        Phone.press(Phone.FIRE);
        Phone.choose("HAIR");
        Phone.choose("DONE");
        Phone.waitFor("the game modes", () -> Phone.menu().screen == 1);
        // Expected: FIRE moves skin 4 on modulo 8 and HAIR moves hair one on modulo 3, so skin 6
        // would become 2 and hair 2 would become 0.
        assertEquals((gender + 4) % 8, avatar.skin);
        assertEquals((hair + 1) % 3, avatar.hair);
        Cell saved = new Cell(avatar.hair, avatar.skin, avatar.clothes);
        avatar.hair = avatar.skin = avatar.clothes = 5;
        WoFApp.gameCanvas.app.queue.loadSettings(); // as the loading steps of a restart do
        assertEquals(saved.hair, avatar.hair);
        assertEquals(saved.skin, avatar.skin);
        assertEquals(saved.clothes, avatar.clothes);
    }
}
