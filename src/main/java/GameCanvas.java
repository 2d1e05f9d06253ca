/*
 * Runs the game's only worker thread on a full-screen canvas: each pass drains the queued key
 * events, sends them to the screen picked by screenState (0 setupScreen, 1 gameplay, 2 splash, 3
 * and 4 auxScreen), draws that screen into a 240 by 320 back buffer and asks for a repaint, and
 * paint only copies the buffer out. Key callbacks pack a code and an event kind into keyQueue
 * under the canvas lock, and run copies them out under the same lock. While screenState is 2, each
 * drawn frame runs one loading step for the splash frame on show, building the screens and loading
 * settings and assets before moving to state 0. setState tallies accuracy bonuses, badges and
 * trophies when play returns to state 0, and a stopped loop cleans up and ends the application.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Starts at 2, so the first frames go through the splash and loading path.
     */
    public byte screenState = 2;
    public WoFApp app = null;
    public Thread gameThread = null;
    public GameScreen gameplay = null;
    public MenuScreen setupScreen = null;
    public SlideShow splash = null;
    public PuzzleRibbon auxScreen = null;
    public boolean stopped = false;
    public boolean firstFrame = true;
    public boolean stepPending = false;
    /**
     * One flag per splash frame, set by the last loading step of that frame's group.
     */
    public boolean[] stepDone = new boolean[]{false, false, false};
    public boolean roadTripFinished = false;
    /**
     * Set by resume and read by pause to shift the gameplay timer.
     */
    public long startTime;
    public Image backBuffer;
    public Graphics backGraphics;
    /**
     * Passed to the splash as loading progress; runLoadStep returns the next value, ending at 99
     * or 100.
     */
    public int stepIndex;
    /**
     * hideNotify sets hidden and showNotify sets shown; run waits for both and clears them
     * together.
     */
    private boolean hidden = false;
    private boolean shown = false;
    /**
     * Static and set at loading step 85; run replays sound 0 after a hide only when it is true.
     */
    public static boolean openingMusicOn = false;
    /**
     * keyQueue is written by the key callbacks under the canvas lock; run copies it into
     * pendingKeys so the handlers can work without holding the lock. Only 63 of the 64 slots are
     * ever filled.
     */
    public int[] keyQueue = new int[64];
    public int keyCount = 0;
    public int[] pendingKeys = new int[64];
    public int pendingCount = 0;

    /**
     * The back buffer has a fixed 240 by 320 size whatever the real screen size is.
     */
    public GameCanvas(WoFApp woFApp) {
        app = woFApp;
        setFullScreenMode(true);
        backBuffer = Image.createImage(240, 320);
        backGraphics = backBuffer.getGraphics();
    }

    public final void setState(byte targetState) {
        // Leaving state 3 or 4 always drops the auxScreen, even when entering 3 or 4 again, so a
        // new one is built below.
        if (screenState == 3 || screenState == 4) {
            auxScreen = null;
            System.gc();
        }
        if (targetState == 1) {
            gameplay.needsRedraw = true;
            gameplay.clearTop = true;
        } else if (targetState != 3 && targetState != 4) {
            // Awards are given only when moving from state 1 to 0; resume sets screen 31 first, so
            // that path skips them.
            if (targetState == 0 && screenState == 1 && setupScreen.screen != 31) {
                // Accuracy tiers: no misses gives code 6, and 17 hits with 3 misses give 1700 / 20
                // = 85, which gives 5. Below 65 percent there is no bonus, and hitCount 0 skips
                // the division.
                if (gameplay.hitCount > 0) {
                    if (gameplay.missCount <= 0) {
                        applyBonus(gameplay.gameType, 6);
                    } else if (gameplay.hitCount * 100 / (gameplay.hitCount + gameplay.missCount) >= 85) {
                        applyBonus(gameplay.gameType, 5);
                    } else if (gameplay.hitCount * 100 / (gameplay.hitCount + gameplay.missCount) >= 75) {
                        applyBonus(gameplay.gameType, 4);
                    } else if (gameplay.hitCount * 100 / (gameplay.hitCount + gameplay.missCount) >= 65) {
                        applyBonus(gameplay.gameType, 3);
                    }
                }
                // A finished road trip counts once toward both the badge total and the trophy
                // total, and is cleared only after both are taken.
                int totalEarned = roadTripFinished ? 1 : 0;
                int idx;
                // Each game type checks its own badge range with a matching group number: types
                // 0-2 use group 1, indices 16-30; type 3 uses group 0, indices 0-14; type 6 uses
                // group 2, indices 31-45. Other types check no badges, but a finished road trip
                // still reaches the message below.
                switch (gameplay.gameType) {
                    default:
                        break;
                    case 0:
                    case 1:
                    case 2:
                        if (gameplay.players[0].money > gameplay.players[1].money
                                && gameplay.players[0].money > gameplay.players[2].money) {
                            app.queue.progress.recordStat(0, 8);
                        }
                        for (idx = 16; idx <= 30; idx++) {
                            totalEarned += app.queue.progress.checkBadges(1, idx, gameplay.players[0].score);
                        }
                        if (totalEarned > 0) {
                            app.queue.tracker.addCount(2, 2, totalEarned);
                        }
                        break;
                    case 3:
                        if (gameplay.players[0].money > 0) {
                            app.queue.progress.recordStat(0, 1);
                        }
                        for (idx = 0; idx <= 14; idx++) {
                            totalEarned += app.queue.progress.checkBadges(0, idx, gameplay.players[0].score);
                        }
                        if (totalEarned > 0) {
                            app.queue.tracker.addCount(1, 2, totalEarned);
                        }
                        break;
                    case 6:
                        if (gameplay.players[0].money > gameplay.targetScore) {
                            app.queue.progress.recordStat(0, 15);
                        }
                        for (idx = 31; idx <= 45; idx++) {
                            totalEarned += app.queue.progress.checkBadges(2, idx, gameplay.players[0].score);
                        }
                        if (totalEarned > 0) {
                            app.queue.tracker.addCount(3, 2, totalEarned);
                        }
                        break;
                }

                // The message uses string 81 when more than one was earned and string 46 for
                // exactly one.
                if (totalEarned > 0) {
                    setupScreen.messageBox.addLine(new StringBuffer().append(Localizer.strings[79]).append(totalEarned).append(Localizer.strings[80]).append(totalEarned > 1 ? Localizer.strings[81] : Localizer.strings[46]).append(Localizer.strings[85]).toString());
                    setupScreen.showingMessage = true;
                }

                int trophiesEarned = roadTripFinished ? 1 : 0;
                roadTripFinished = false;

                // Each of the 25 trophies whose awardIfComplete returns true adds one to the
                // count.
                for (int trophyIndex = 0; trophyIndex < 25; trophyIndex++) {
                    if (app.queue.history.awardIfComplete(trophyIndex)) {
                        trophiesEarned++;
                    }
                }

                if (trophiesEarned > 0) {
                    setupScreen.messageBox.addLine(new StringBuffer().append(Localizer.strings[79]).append(trophiesEarned).append(Localizer.strings[82]).append(trophiesEarned > 1 ? Localizer.strings[83] : Localizer.strings[84]).append(Localizer.strings[86]).toString());
                    setupScreen.showingMessage = true;
                }
            }
        } else {
            if (auxScreen == null) {
                auxScreen = new PuzzleRibbon(app, targetState - 3, setupScreen.lastChoice);
            }
            auxScreen.repaintNeeded = true;
        }
        // The state is switched only after the checks above, so they see the state being left; the
        // settings are saved on every call.
        screenState = targetState;
        app.queue.saveSettings();
    }

    /**
     * Maps the game type to the same stat group used for badges in setState; other types record
     * nothing.
     */
    private void applyBonus(byte gameType, int bonusCode) {
        switch (gameType) {
            case 0:
            case 1:
            case 2:
                app.queue.progress.recordStat(1, bonusCode);
                break;
            case 3:
                app.queue.progress.recordStat(0, bonusCode);
                break;
            case 6:
                app.queue.progress.recordStat(2, bonusCode);
                break;
        }
    }

    public final void requestStop() {
        // run finishes its current pass, leaves the loop and shuts down.
        stopped = true;
    }

    // Runs one loading step for the current splash frame and returns the next step index
    public final int runLoadStep() {
        // Steps come in groups, one per splash frame: frame 0 runs 0 to 25, frame 1 runs 30 to 45
        // and frame 2 runs 50 to 95. The last step of each group marks it done and lets the splash
        // advance. createWheel and loadWheelImage use the gameplay screen built at step 30, so
        // that step has to come first.
        switch (splash.currentFrame) {
            case 0:
                if (!stepDone[0]) {
                    switch (stepIndex) {
                        case 0:
                            splash.loadFrame("/splash_bbe.raw", 1, 1000);
                            return 5;
                        case 5:
                            splash.loadFrame("/titlescreen.png", 2, 1000);
                            return 10;
                        case 10:
                            return 15;
                        case 15:
                            TextRenderer.loadAssets(240, 320);
                            return 20;
                        case 20:
                            setupScreen = new MenuScreen(app, 240, 320);
                            return 25;
                        case 25:
                            splash.advancing = true;
                            stepDone[0] = true;
                            stepPending = false;
                            return 30;
                    }
                }
                break;

            case 1:
                if (!stepDone[1]) {
                    switch (stepIndex) {
                        case 30:
                            gameplay = new GameScreen(app, 240, 320);
                            return 35;
                        case 35:
                            app.queue.loadSettings();
                            return 40;
                        case 40:
                            gameplay.createWheel();
                            return 45;
                        case 45:
                            stepDone[1] = true;
                            splash.advancing = true;
                            stepPending = false;
                            return 50;
                    }
                }
                break;

            case 2:
                if (!stepDone[2]) {
                    switch (stepIndex) {
                        case 50:
                            // WoFApp.active is cleared here, so the resource file is loaded only
                            // once.
                            if (WoFApp.active) {
                                app.loadResources("/default.txt");
                                WoFApp.active = false;
                            }
                            return 85;
                        case 85:
                            openingMusicOn = true;
                            app.audio.play((byte) 0);
                            return 90;
                        case 90:
                            gameplay.loadWheelImage();
                            return 95;
                        case 95:
                            stepDone[2] = true;
                            splash.advancing = true;
                            stepPending = false;
                            return 99;
                    }
                }
                break;
        }

        // Reached when the frame's group is already done or the step index has no case; 100 is
        // returned.
        stepPending = false;
        return 100;
    }

    public final void paint(Graphics g) {
        // All drawing happens in drawFrame on the worker thread; this only copies the finished
        // buffer.
        g.drawImage(backBuffer, 0, 0, 0);
    }

    public final void drawFrame(Graphics g) {
        // The first call only builds the three-frame splash and loads its first image; nothing
        // else is drawn that frame.
        if (firstFrame) {
            splash = new SlideShow(3);
            splash.loadFrame("/splash_sony.png", 0, 1000);
            splash.requestRedraw();
            firstFrame = false;
            return;
        }
        switch (screenState) {
            case 0:
                setupScreen.paint(g);
                break;
            case 1:
                gameplay.paint(g);
                break;
            case 2:
                splash.paint(g, stepIndex);

                // The step runs before stepPending is armed again below, so at most one loading
                // step runs per drawn frame.
                if (stepPending) {
                    stepIndex = runLoadStep();
                }

                if (!stepDone[0] && splash.currentFrame == 0) {
                    g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    stepPending = true;
                } else if (!stepDone[1] && splash.currentFrame == 1) {
                    stepPending = true;
                } else if (!stepDone[2] && splash.currentFrame == 2) {
                    stepPending = true;
                }

                // screenState is still 2 here, so setState skips the award block on this switch.
                if (splash.finished && stepDone[0] && stepDone[1] && stepDone[2]) {
                    setupScreen.setScreen((byte) 0);
                    setState((byte) 0);
                    splash.clearFrames();
                    splash = null;
                    System.gc();
                }
                break;
            case 3:
            case 4:
                auxScreen.paint(g);
                break;
        }
    }

    /**
     * Setting screen 31 before setState(0) makes setState skip the end-of-game awards.
     */
    public final void resume() {
        startTime = System.currentTimeMillis();
        app.audio.rewind();
        setupScreen.showingMessage = false;
        setupScreen.setScreen((byte) 31);
        setState((byte) 0);
    }

    public final void pause() {
        if (gameplay != null && gameplay.timerStart > 0L) {
            // Moves timerStart forward by the time since resume last set startTime, so that span
            // is left out of the gameplay timer.
            gameplay.timerStart += System.currentTimeMillis() - startTime;
        }

        setState((byte) 1);

        if (gameplay != null && gameplay.state == 4) {
            app.audio.play((byte) 3);
        }
    }

    public final void hideNotify() {
        // Repeated hide calls rewind the audio only once per hidden period.
        if (!hidden) {
            hidden = true;
            app.audio.rewind();
        }
    }

    public final void showNotify() {
        // A show without an earlier hide is ignored; run clears both flags after waking.
        if (hidden) {
            shown = true;
        }
    }

    public final void run() {
        while (!stopped) {
            // The catch below prints any Throwable and keeps looping, so one failed pass does not
            // end the thread.
            try {
                // The unlocked count test skips the lock when nothing is queued; it is tested
                // again inside, because a callback may have changed it.
                if (keyCount > 0) {
                    // The key handlers add to keyQueue under the same lock.
                    synchronized (this) {
                        if (keyCount > 0) {
                            System.arraycopy(keyQueue, 0, pendingKeys, 0, keyCount);
                            pendingCount = keyCount;
                            keyCount = 0;
                        } else {
                            pendingCount = 0;
                        }
                    }

                    // Bits 16-19 hold the event kind, the low 16 bits the key code
                    for (int i = 0; i < pendingCount; i++) {
                        // Example: releasing key -5 is queued as 65531 | 65536 = 131067; masking
                        // with 983040 gives 65536, a release, and the low 16 bits cast to short
                        // give -5 again.
                        if ((pendingKeys[i] & 983040) == 0) {
                            handleKeyPressed(mapGameAction((short) (pendingKeys[i] & 65535)));
                        } else if ((pendingKeys[i] & 983040) == 65536) {
                            handleKeyReleased(mapGameAction((short) (pendingKeys[i] & 65535)));
                        } else if ((pendingKeys[i] & 983040) == 131072) {
                            handleSoftKey(mapGameAction((short) (pendingKeys[i] & 65535)));
                        }
                    }
                }

                // After the keys are handled, each pass draws a frame, sleeps 30 ms and runs the
                // garbage collector.
                renderFrame();

                try {
                    Thread.sleep(30L);
                } catch (InterruptedException ignored) {
                }

                System.gc();

                // While hidden, the loop polls every 100 ms until shown or stopped, then waits 100
                // ms more. It restarts sound 0 if loading reached that point, and resumes gameplay
                // unless its state is 15.
                if (hidden) {
                    while (!shown && !stopped) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException ignored) {
                        }
                    }

                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException ignored) {
                    }

                    hidden = false;
                    shown = false;
                    if (openingMusicOn) {
                        app.audio.play((byte) 0);
                    }

                    if (screenState == 1 && gameplay.state != 15) {
                        resume();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Once the loop ends the thread clears its own reference, cleans up, opens exitUrl if one
        // is set (ignoring any failure) and always ends the application.
        gameThread = null;
        app.cleanup();
        if (MenuScreen.exitUrl != null) {
            try {
                app.platformRequest(MenuScreen.exitUrl);
            } catch (Exception ignored) {
            }
        }

        app.notifyDestroyed();
    }

    public final void renderFrame() {
        // The clip is reset to the whole buffer so a clip left on this Graphics by the last frame
        // does not limit the new one.
        backGraphics.setClip(0, 0, 240, 320);
        drawFrame(backGraphics);
        repaint();
    }

    public final synchronized void keyPressed(int keyCode) {
        // Key code -10 is never queued, for presses or for releases.
        if (keyCode == -10) {
            return;
        }
        if (keyCount < 63) {
            // The char cast keeps the low 16 bits, so -1 is stored as 65535 and turns back into -1
            // when run casts it to short.
            keyQueue[keyCount] = (char) keyCode;
            ++keyCount;
        }
    }

    public final synchronized void keyReleased(int keyCode) {
        if (keyCode == -10) {
            return;
        }
        if (keyCount < 63) {
            // Bit 16 marks the event as a release; the low 16 bits still hold the key code.
            keyQueue[keyCount] = (char) keyCode | 65536;
            ++keyCount;
        }
    }

    public final void handleKeyPressed(int keyCode) {
        // In state 2, during loading, key presses are dropped.
        switch (screenState) {
            case 0:
                setupScreen.handleKey(keyCode);
                break;
            case 1:
                gameplay.handleKey(keyCode);
                break;
            case 3:
            case 4:
                auxScreen.pressKey(keyCode);
                break;
        }
    }

    public final void handleKeyReleased(int keyCode) {
        switch (screenState) {
            case 3:
            case 4:
                auxScreen.releaseKey(keyCode);
                break;
        }
    }

    public final void handleSoftKey(int keyCode) {
        // Codes -6, -7 and -5 are dropped; any other code is queued again as a press and handled
        // on a later pass.
        if (keyCode != -6 && keyCode != -7 && keyCode != -5) {
            keyPressed(keyCode);
        }
    }

    // Maps non-digit, non-soft keys to the fixed direction/fire codes
    private int mapGameAction(int keyCode) {
        int action = 0;
        // Digit keys 48 to 57 and the codes -6, -7 and -8 come back unchanged.
        if (keyCode < 48 || keyCode > 57) {
            if (keyCode == -6 || keyCode == -7 || keyCode == -8) {
                return keyCode;
            }

            try {
                // If getGameAction throws, action stays 0, no case matches and the code comes back
                // unchanged.
                action = getGameAction(keyCode);
            } catch (Exception ignored) {
            }

            switch (action) {
                case UP:
                    keyCode = -1;
                    break;
                case LEFT:
                    keyCode = -3;
                    break;
                case RIGHT:
                    keyCode = -4;
                    break;
                case DOWN:
                    keyCode = -2;
                    break;
                case FIRE:
                    keyCode = -5;
                    break;
            }
        }

        return keyCode;
    }
}
