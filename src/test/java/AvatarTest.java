import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AvatarTest {
    @Test
    public void theEditedAvatarIsWrittenBackAndSaved() throws Exception {
        Phone.start();
        Phone.choose("PLAY");
        Phone.name("ANN");
        Phone.waitFor("the avatar editor", () -> Phone.menu().screen == 16);
        Cell board = Phone.game().players[0].avatar;
        int gender = board.skin, hair = board.hair;
        Phone.press(Phone.FIRE);
        Phone.choose("HAIR");
        Phone.choose("DONE");
        Phone.waitFor("the game modes", () -> Phone.menu().screen == 1);
        assertEquals((gender + 4) % 8, board.skin);
        assertEquals((hair + 1) % 3, board.hair);
        Cell saved = new Cell(board.hair, board.skin, board.clothes);
        board.hair = board.skin = board.clothes = 5;
        WoFApp.gameCanvas.app.queue.loadSettings(); // as the loading steps of a restart do
        assertEquals(saved.hair, board.hair);
        assertEquals(saved.skin, board.skin);
        assertEquals(saved.clothes, board.clothes);
    }
}
