/*
 * Loses the turns of a solo game one by one and checks that five lost turns end it on menu screen
 * 30.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoloTest {
    @Test
    public void fiveLostTurnsEndTheRoundAndTheSoloGame() throws Exception {
        Phone.start();
        Phone.newPlayer("SAL");
        Phone.choose("NORMAL GAME");
        Phone.choose("PLAY SOLO");
        assertTrue(Phone.game().soloMode);
        // After four lost turns, one of the five remains.
        Phone.loseTurns(4);
        Phone.waitForTurn();
        assertEquals(1, Phone.game().players[0].turnsLeft);
        Phone.loseSoloGame();
        assertEquals(30, Phone.menu().screen);
    }
}
