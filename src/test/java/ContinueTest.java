/*
 * Checks that a solo game quit after two lost turns is offered as CONTINUE, resumes with its saved
 * puzzle and turns left, and that store 0 and the CONTINUE item are gone once that game ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void aSavedGameResumesWhereItWasAndIsDroppedAtItsEnd() throws Exception {
        Phone.start();
        Phone.newPlayer("CON");
        Phone.choose("NORMAL GAME");
        Phone.choose("PLAY SOLO");
        Phone.loseTurns(2);
        Phone.waitForTurn();
        String title = Phone.game().puzzle.puzzle.title;
        Phone.press(Phone.RIGHT_SOFT);
        Phone.choose("QUIT GAME");
        Phone.choose("YES");
        // The live title and turns are spoiled so that only a reload from the save can make the
        // checks below pass.
        Phone.game().puzzle.puzzle.title = "";
        Phone.game().players[0].turnsLeft = 0;
        Phone.choose("CONTINUE");
        assertEquals(3, Phone.game().gameType);
        assertEquals(title, Phone.game().puzzle.puzzle.title);
        assertEquals("turns left as saved", 3, Phone.game().players[0].turnsLeft);
        Phone.loseSoloGame();
        Phone.closeMessages();
        Phone.choose("MAIN MENU");
        assertFalse(WoFApp.gameCanvas.app.queue.storeExists(0));
        assertFalse("no Continue", Phone.menu().items[1].equals("CONTINUE"));
    }
}
