import java.util.concurrent.Callable;

/**
 * The game on a phone for the tests: the MIDlet started by MicroEmulator (headless, records in
 * memory) through the project's launcher, keys sent to its GameCanvas as the device sends them.
 */
public final class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6,
            RIGHT_SOFT = -7, CLEAR = -8;

    /** Starts the game and waits for its main menu. */
    public static void start() throws Exception {
        PhoneLauncher.main(new String[]{System.getProperty("jad"), "--headless", "--rms", "memory",
            "--appclassloader", "system", "--resizableDevice", "240", "320", "WoFApp"});
        waitFor("main menu", () -> WoFApp.gameCanvas != null && WoFApp.gameCanvas.screenState == 0
                && WoFApp.gameCanvas.setupScreen.screen == 0);
    }

    public static GameCanvas canvas() {
        return WoFApp.gameCanvas;
    }

    public static MenuScreen menu() {
        return WoFApp.gameCanvas.setupScreen;
    }

    public static GameScreen game() {
        return WoFApp.gameCanvas.gameplay;
    }

    /** Presses and releases keys, each handled by the game loop before the next. */
    public static void press(int... keys) throws Exception {
        for (int key : keys) {
            canvas().keyPressed(key);
            canvas().keyReleased(key);
            waitFor("key " + key + " handled", () -> canvas().keyCount == 0);
            Thread.sleep(120);
        }
    }

    /** Moves the menu highlight to the given text and selects it. */
    public static void choose(String item) throws Exception {
        for (int i = 0; i < 20 && !item.equals(menu().items[menu().selected]); i++) {
            press(DOWN);
        }
        if (!item.equals(menu().items[menu().selected])) {
            throw new AssertionError("no menu item " + item + " on screen " + menu().screen);
        }
        press(FIRE);
    }

    private static boolean holds(Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (Exception e) {
            return false;
        }
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
