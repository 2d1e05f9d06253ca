/*
 * Checks that pressing FIRE on the buy screen, 48, and on the more-games screen, 49, hands a URL
 * on port 8088 to the phone, in that order.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class LinksTest {
    @Test
    public void buyAndMoreGamesHandTheirJadUrlsToThePhone() throws Exception {
        final List<String> requests = new ArrayList<>();
        // Adds the text of each message the emulator raises to requests.
        Message.addListener((level, title, text, error) -> requests.add(text));
        Phone.start();
        Phone.choose("BUY FULL VERSION");
        assertEquals(48, Phone.menu().screen);
        Phone.press(Phone.FIRE);
        // Back from screen 48 to the main menu before the next choice.
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose("MORE GAMES");
        assertEquals(49, Phone.menu().screen);
        Phone.press(Phone.FIRE);
        Phone.waitFor("both requests", () -> requests.size() >= 2);
        assertEquals(true, requests.get(0).endsWith("http://localhost:8088/buy"));
        assertEquals(true, requests.get(1).endsWith("http://localhost:8088/games"));
    }
}
