import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AvatarTest {
    @Test
    public void theEditedAvatarIsWrittenBackAndSaved() throws Exception {
        Phone.start();
        Phone.choose("PLAY");
        Phone.name("ANN");
        Phone.waitFor("the avatar editor", () -> Phone.menu().screen == 16);
        Cell board = Phone.game().players[0].board;
        int gender = board.green, hair = board.red;
        Phone.press(Phone.FIRE);
        Phone.choose("HAIR");
        Phone.choose("DONE");
        Phone.waitFor("the game modes", () -> Phone.menu().screen == 1);
        assertEquals((gender + 4) % 8, board.green);
        assertEquals((hair + 1) % 3, board.red);
        Cell saved = new Cell(board.red, board.green, board.blue);
        board.red = board.green = board.blue = 5;
        WoFApp.gameCanvas.app.queue.loadSettings(); // as the loading steps of a restart do
        assertEquals(saved.red, board.red);
        assertEquals(saved.green, board.green);
        assertEquals(saved.blue, board.blue);
    }
}
