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

    /** Names the player and accepts the avatar, from the main menu's PLAY to screen 1. */
    public static void newPlayer(String name) throws Exception {
        choose("PLAY");
        name(name);
        waitFor("the avatar editor", () -> menu().screen == 16);
        choose("DONE");
        waitFor("the game modes", () -> menu().screen == 1);
    }

    /** Names the player, sets the quick-play mode and comes back to the main menu. */
    public static void quickPlayMode(String mode) throws Exception {
        newPlayer("WEB");
        press(LEFT_SOFT);
        choose("OPTIONS");
        choose("QUICK PLAY MODE");
        choose(mode);
        press(LEFT_SOFT);
    }

    /** A field of the ribbon or trophy browser on screen. */
    public static Object browserField(String name) throws Exception {
        java.lang.reflect.Field field = PuzzleRibbon.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas().auxScreen);
    }

    /** The frame the game last drew. */
    public static int[] frame() {
        int[] rgb = new int[240 * 320];
        canvas().backBuffer.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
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
            waitFor("key " + key + " taken", () -> canvas().keyCount == 0);
            waitFor("key " + key + " handled", () -> {
                Thread loop = canvas().gameThread;
                return loop == null || loop.getState() == Thread.State.TIMED_WAITING;
            });
            Thread.sleep(40);
        }
    }

    /** Confirms the menu's messages until none is shown. */
    public static void closeMessages() throws Exception {
        while (menu().showingMessage) {
            press(FIRE);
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

    /** Moves the letter board's cursor to a letter with the arrows and picks it. */
    public static void letter(char c) throws Exception {
        LetterBoard board = game().letterSelector;
        int row = c - 'A' >= 18 ? 2 : c - 'A' >= 8 ? 1 : 0;
        for (int i = 0; i < 40 && board.currentLetter() != c; i++) {
            press(board.cursorRow != row ? DOWN : RIGHT);
        }
        press(FIRE);
    }

    /** On the name board: types the name and picks DONE. */
    public static void name(String name) throws Exception {
        for (char c : name.toCharArray()) {
            letter(c);
        }
        done();
    }

    /** Between two frames, with no timer of the game's running. */
    private static boolean idle() {
        GameScreen g = game();
        return canvas().gameThread.getState() == Thread.State.TIMED_WAITING && !(g.delayTimer.armed || g.nextTurnTimer.armed || g.statusTimer.armed || g.mysteryTimer.armed
                || g.nextStateTimer.armed || g.nameSavedTimer.armed || g.wheelTimer.armed && g.state == 3);
    }

    /** Plays on until the player may spin, solve or buy a vowel: messages are confirmed. */
    public static void waitForTurn() throws Exception {
        long end = System.currentTimeMillis() + 120000;
        while (!(game().state == 2 && game().turnIndex == 0 && idle())) {
            int state = game().state;
            if (canvas().screenState != 1 || System.currentTimeMillis() > end) {
                throw new AssertionError("no turn came; game state " + state);
            }
            if ((state == 0 || state == 9 || state == 10 || state == 11) && idle()) {
                press(FIRE);
            }
            Thread.sleep(50);
        }
    }

    /** Types the letters still hidden, on the solve board. */
    public static void typeAnswer() throws Exception {
        Puzzle puzzle = game().puzzle.puzzle;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 14; j++) {
                if (puzzle.letters[i][j] != 37 && !puzzle.flagged[i][j]) {
                    letter((char) puzzle.letters[i][j]);
                }
            }
        }
    }

    /** On the player's turn: picks solve, which opens the solve board. */
    private static void pickSolve() throws Exception {
        waitForTurn();
        while (game().selectedItem != 1) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** On the player's turn: picks solve and types the answer. */
    public static void solve() throws Exception {
        pickSolve();
        typeAnswer();
    }

    /** On the name board or the solve board: moves to DONE and picks it. */
    public static void done() throws Exception {
        LetterBoard board = game().letterSelector;
        for (int i = 0; i < 20 && board.currentLetter() != -10; i++) {
            press(board.cursorRow != 3 ? DOWN : RIGHT);
        }
        press(FIRE);
    }

    /** Loses turns by answering nothing on the solve board. */
    public static void loseTurns(int turns) throws Exception {
        for (int i = 0; i < turns; i++) {
            pickSolve();
            done();
        }
    }

    /** A solo game lost at once: the turns left lost end its round and the game. */
    public static void loseSoloGame() throws Exception {
        waitForTurn();
        loseTurns(game().players[0].turnsLeft);
        waitFor("the game's end", () -> {
            if (canvas().screenState == 1 && (game().state == 10 || game().state == 9) && idle()) {
                press(FIRE);
            }
            return canvas().screenState == 0;
        });
    }

    /** Plays a whole game, solving at each turn of the player's, until the menu is back. */
    public static void playGame() throws Exception {
        playUntil(() -> false);
    }

    /** Plays on as playGame does until the game stops or reaches a point. */
    public static void playUntil(Callable<Boolean> point) throws Exception {
        long end = System.currentTimeMillis() + 240000;
        while (canvas().screenState == 1 && !point.call() && System.currentTimeMillis() < end) {
            GameScreen g = game();
            if (g.roundIndex < 4 && g.state == 2 && g.turnIndex == 0 && idle()) {
                solve();
            } else if (g.state == 3 && g.powerMeter.animating || g.state == 13) {
                press(FIRE);
            } else if (g.state == 8 && g.finalRound) {
                typeAnswer();
            } else if ((g.state == 0 || g.state == 9 || g.state == 10 || g.state == 11) && idle()) {
                press(FIRE);
            }
            Thread.sleep(50);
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
