/*
 * Starts a road trip through quick play and checks that the map opens on the current trip's first
 * level name and that finishing a level returns to the map at level 2.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RoadTripTest {
    @Test
    public void quickPlaySetToRoadTripOpensTheMapAndALevelLeadsToTheNext() throws Exception {
        Phone.start();
        Phone.quickPlayMode("ROAD TRIP");
        assertEquals(1, WoFApp.sessionState);
        Phone.choose("QUICK PLAY");
        GameScreen game = Phone.game();
        assertEquals(4, game.gameType);
        assertEquals("the map", 15, game.state);
        assertEquals(GameScreen.levelNames[WoFApp.tripIndex][0], game.messageBox.caption);
        Phone.press(Phone.FIRE);
        // State 15 is the map, so its return means level 1 is over.
        Phone.playUntil(() -> game.state == 15);
        assertEquals(2, game.levelNumber);
    }
}
