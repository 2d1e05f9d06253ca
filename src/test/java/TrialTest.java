/*
 * Plays five trial solo games and checks that each puzzle title is the first category of the next
 * pack in default.txt, and that play again afterwards offers the full version.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TrialTest {
    @Test
    public void packsAreReadInTurnAndAfterTheTrialsGamesNoneStarts() throws Exception {
        List<String> firstOfPack = new ArrayList<>();
        String text = new String(new ResourceReader("/default.txt").data, "US-ASCII");
        // Walks every cat=" attribute; once indexOf returns -1, at becomes 4 and the loop stops.
        for (int at = 0, n = 0; (at = text.indexOf("cat=\"", at) + 5) > 4; n++) {
            // Packs are taken as four puzzles each, so entries 0, 4, 8 and so on start a pack.
            if (n % 4 == 0) {
                firstOfPack.add(text.substring(at, text.indexOf('"', at)));
            }
        }
        Phone.start();
        Phone.newPlayer("TIM");
        Phone.choose("NORMAL GAME");
        Phone.choose("PLAY SOLO");
        for (int game = 0; game < 5; game++) {
            assertEquals(firstOfPack.get(game), Phone.game().puzzle.puzzle.title);
            Phone.loseSoloGame();
            Phone.closeMessages();
            Phone.choose("PLAY AGAIN");
        }
        assertEquals("the full version is offered instead", 48, Phone.menu().screen);
        assertEquals(0, Phone.canvas().screenState);
    }
}
