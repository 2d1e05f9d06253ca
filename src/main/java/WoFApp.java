import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: holds the shared game state, builds the canvas and its helpers, loads the menus and
 * the puzzle packs, and runs the online requests on a thread of their own.
 */
public final class WoFApp extends MIDlet implements Runnable {
    public static GameCanvas gameCanvas = null;
    public static boolean testMode = false;
    public static int tripIndex = 0;
    // Puzzle-pack bookkeeping: one level of five packs, the trial's games.
    public static int mode = 1;
    public static boolean[] extraFlags = new boolean[1];
    public static int[] bracketLimits = new int[]{5};
    public static int levelIndex = 0;
    public static int pendingCount = 0;
    public static int retries = 0;
    public static int bracket = 0; // games played, counted against bracketLimits[levelIndex]
    public static long startTime = 0L;
    public static String statusMessage = "";
    public static long subscriptionExpiry = 0L;
    public static boolean started = false;
    public static boolean bonusGranted = false;
    public static boolean active = true; // first run: the packs of /default.txt are installed
    public static byte sessionState = -1;
    public static boolean[] resolved = new boolean[6];
    public static int[] transactionIds = new int[6];
    public static int[] counters = new int[6];
    public static int[] randomValues = new int[6];
    public static long[] expiryTimes = new long[6];
    public static int currentSlot = 0;

    public SaveManager queue;
    public MusicPlayer audio;
    public String[] menuTitles = new String[50];
    public String[][][] menuData = new String[50][2][1];
    public String[][] menuItems = new String[50][];
    public int[] slotStates = new int[4];
    public int[] slotIds = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    public byte step = 0;
    public byte phase = 0;
    /**
     * Per GameScreen state, which parts paint: powerMeter, wheel, letterSelector, puzzle,
     * messageBox, StatusBar.
     */
    public boolean[][] objectFlags = new boolean[25][6];
    public String serialNumber = "";
    public Vector transactions = new Vector();
    public SlotGroup currentTask = null;
    public int bytesRead = 0;
    public int readOffset = 0;
    public boolean responseReady = false;
    public boolean cancelled = false;
    public String subUrl = "";
    public int lowThreshold = 2000;
    public int midLowThreshold = 5000;
    public int midHighThreshold = 8000;
    public int highThreshold = 12000;
    private byte requestType;
    private String requestData;

    public WoFApp() {
        String flags = "000111 000101 000101 110101 110101 010101 001101 000101 001101 000111 000111 "
                + "000111 000101 001101 000101 000010 000000 000101 000101 010101 010101 010101 "
                + "010101 010101 010101";
        for (int i = 0; i < 25; i++) {
            for (int j = 0; j < 6; j++) {
                objectFlags[i][j] = flags.charAt(i * 7 + j) == '1';
            }
        }
    }

    public void startApp() {
        if (gameCanvas == null) {
            queue = new SaveManager(this);
            audio = new MusicPlayer();
            audio.loadTracks();
            new Localizer().load();
            gameCanvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(gameCanvas);
            gameCanvas.gameThread = new Thread(gameCanvas);
            gameCanvas.gameThread.start();
        } else {
            Display.getDisplay(this).setCurrent(gameCanvas);
        }
    }

    public void pauseApp() {
        gameCanvas.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
        gameCanvas.requestStop();
        cleanup();
    }

    /**
     * Stops the sound and keeps the settings before the MIDlet ends.
     */
    public final void cleanup() {
        audio.release();
        queue.saveSettings();
    }

    /**
     * Reads /menu.txt: line k is screen k, "title|ok|back|item|item...", an empty field is null.
     */
    public final void loadMenu(int count) {
        byte[] data = new ResourceReader("/menu.txt").data;
        int pos = 0;
        for (int id = 0; id < count; id++) {
            Vector fields = new Vector();
            StringBuffer field = new StringBuffer();
            while (pos < data.length && data[pos] != '\n') {
                if (data[pos] == '|') {
                    fields.addElement(field.toString());
                    field.setLength(0);
                } else {
                    field.append((char) data[pos]);
                }
                pos++;
            }
            pos++;
            fields.addElement(field.toString());
            String[] f = new String[fields.size()];
            fields.copyInto(f);
            menuTitles[id] = f[0].length() > 0 ? f[0] : null;
            menuData[id][0][0] = f[1].length() > 0 ? f[1] : null;
            menuData[id][1][0] = f[2].length() > 0 ? f[2] : null;
            menuItems[id] = new String[f.length - 3];
            System.arraycopy(f, 3, menuItems[id], 0, f.length - 3);
        }
    }

    /**
     * Installs the puzzle packs of a resource into the pack stores, once.
     */
    public final void loadResources(String path) {
        byte[] data = new ResourceReader(path).data;
        SlotGroup pack;
        readOffset = 0;
        while (data != null && readOffset < data.length
                && (pack = gameCanvas.gameplay.readPack(data, readOffset, false)) != null) {
            queue.savePack(pack);
        }
        retries = 0;
    }

    /**
     * Starts an online request: 1 tournaments, 2 puzzle of the day, 4 the subscription check.
     */
    public final void startRequest(byte type) {
        sendRequest(type, null);
    }

    public final void sendRequest(byte type, String data) {
        requestType = type;
        requestData = data;
        cancelled = false;
        responseReady = false;
        new Thread(this).start();
    }

    public final void run() {
        RegistrationRequest request = new RegistrationRequest(this);
        if (requestData != null) {
            request.requestUrl += "&" + requestData;
        }
        request.execute();
        responseReady = true;
        MenuScreen menu = gameCanvas.setupScreen;
        if (cancelled || !request.isSuccess()) {
            // Statuses 2 to 11 have strings 127 to 136; a reply without a status reads as none.
            int status = cancelled ? 2 : request.status == 1 ? 3 : request.status;
            menu.setScreen(menu.returnScreen);
            menu.messageBox.setText(Localizer.strings[125 + status]);
            menu.showingMessage = true;
            return;
        }
        String body = request.getResponse().substring(8);
        byte[] data = body.getBytes();
        long now = System.currentTimeMillis();
        if (requestType == 2) {
            currentTask = gameCanvas.gameplay.readPack(data, 0, true);
            started = true;
            subscriptionExpiry = now + 86400000L;
            queue.saveSettings();
            menu.navigate((byte) 5);
        } else if (requestType == 1) {
            readOffset = 0;
            for (int i = 0; i < 4; i++) {
                // Each slot: its state, minutes left, tournament id and round, then its pack.
                slotStates[i] = Integer.parseInt(attribute(body, "st", readOffset));
                expiryTimes[i + 2] = now + Long.parseLong(attribute(body, "min", readOffset)) * 60000L;
                transactionIds[i + 2] = Integer.parseInt(attribute(body, "tid", readOffset));
                int round = Integer.parseInt(attribute(body, "rnd", readOffset));
                // A slot stays played (resolved) until its tournament moves on to a new round.
                resolved[i + 2] &= counters[i + 2] == round;
                counters[i + 2] = randomValues[i + 2] = round;
                queue.savePackRecords(gameCanvas.gameplay.readPack(data, readOffset, true), true, (byte) (i + 6));
            }
            queue.saveSettings();
            menu.setScreen((byte) 9);
        } else {
            menu.setScreen(menu.returnScreen);
        }
    }

    /**
     * The value of the first name="value" pair at or after from.
     */
    private static String attribute(String body, String name, int from) {
        int start = body.indexOf(name + "=\"", from) + name.length() + 2;
        return body.substring(start, body.indexOf('"', start));
    }
}
