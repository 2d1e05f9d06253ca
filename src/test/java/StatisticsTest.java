/*
 * Loses one solo game and checks that the statistics pages show its five lost turns and its one
 * solo game.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StatisticsTest {
    @Test
    public void theStatisticsShowTheCountsTheGamesRecorded() throws Exception {
        Phone.start();
        Phone.newPlayer("STA");
        Phone.choose("NORMAL GAME");
        Phone.choose("PLAY SOLO");
        Phone.loseSoloGame();
        Phone.closeMessages();
        Phone.choose("STATISTICS");
        assertEquals(17, Phone.menu().screen);
        Phone.choose("SOLO");
        assertEquals(19, Phone.menu().screen);
        String[] lines = Phone.menu().items[0].split("\\n");
        assertEquals("Turns lost: 5", lines[1]);
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose("OVERALL");
        assertEquals("Solo games: 1", Phone.menu().items[0].split("\\n")[2]);
    }
}
