/*
 * Drives the game's menus: one object holds the current screen id, its item list and cursor, and
 * draws and handles keys for the menu screens. setScreen loads soft-key labels, footer and items
 * for a screen from the app's menu tables, then applies per-screen setup. paint is called each
 * frame: it advances the animation timers, clears the background when needsRedraw is set, and
 * draws either the message panel or the item list. handleKey routes back and confirm keys through
 * per-screen switches to other screens, to saved-game loads, or to starting play through navigate
 * and applyAndExit. Many lists are rebuilt as subsets, so confirm often matches entries against
 * the menuItems strings instead of row numbers.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
    /**
     * Static, yet assigned from the constructor, so every MenuScreen reads the app of the most
     * recently constructed instance.
     */
    public static WoFApp app;
    /**
     * Row pitch of item lists: four fifths of text style 0's height, truncated; a height of 20
     * gives 16. drawLine, the highlight position and the footer all step by it.
     */
    public static final byte lineHeight = (byte) (TextRenderer.iglTextHeights[0] * 4 / 5);
    /**
     * Added to lineHeight only on screen 9, where each slot row carries a status line; half of
     * style 0's height, so a height of 20 gives a 26 pixel pitch there.
     */
    public static final byte itemGap = (byte) (TextRenderer.iglTextHeights[0] / 2);
    /**
     * Index into items of the highlighted row; it counts over the full list, not the visible
     * window, so the row drawn on screen is selected minus scrollTop.
     */
    public int selected;
    public byte screen;
    /**
     * setScreen sets it to the new screen itself when entering 0, 1, 2, 3, 4, 6, 11, 30, 31 or 32,
     * so it names the last of those entered. Back on screens 5, 7, 12, 17, 22, 23, 40, 48 and 49
     * returns to it, and screen 12 shows its short form when it is 31.
     */
    public byte returnScreen;
    /**
     * The screen shown before the current one, except that leaving screen 36 does not update it,
     * so after 36 it still names the screen that led there; back on 38 and 39 tests it against 47.
     */
    public byte previousScreen;
    public int itemCount;
    public String[] items;
    public String rightLabel;
    public String leftLabel;
    public String footer;
    public MessagePanel messageBox;
    /**
     * Index of the first item in the visible window; setScreen resets it to 0, and only the cursor
     * moves change it, and only when itemCount exceeds visibleRows.
     */
    public int scrollTop = 0;
    public int visibleRows;
    /**
     * When true, drawScreen skips the highlighted row; setScreen sets it for text-only screens and
     * for screen 36.
     */
    public boolean noHighlight = false;
    /**
     * While true, paint draws messageBox in place of the item list, and handleKey hands keys to
     * the message before any screen logic.
     */
    public boolean showingMessage = false;
    public int textAlign;
    /**
     * Y of the first item row; the footer title is placed just above it, and drawY restarts from
     * it each frame.
     */
    public int baseY;
    public int drawY;
    /**
     * Together with emptyList, decides where dismissing the message on screen 35 goes: if either
     * is set it goes to screen 1, if both are clear to screen 9. requestTournaments clears both
     * before a new request.
     */
    public boolean confirmed = false;
    public int lastChoice = 0;
    /**
     * When set, dismissing the last queued message starts pendingGameType through applyAndExit,
     * and the flag is then cleared.
     */
    public boolean pendingStart = false;
    public byte pendingGameType = 0;
    public String message;
    /**
     * Animation counter stepped by paint every 50 ms and wrapped at 100, so it runs 0 to 99. It is
     * passed as the offset of the highlighted row and zeroed on every cursor move and screen
     * change.
     */
    public int frame;
    /**
     * Value adjusted on screen 33 by keys -4 and -3, kept within 1 to 10.
     */
    public int sliderValue = 5;
    /**
     * Number of dots drawn on screen 36, cycling 0 to 3 every 100 ms while the app has no response
     * ready.
     */
    public int dotFrame = 0;
    public DelayTimer frameTimer;
    public DelayTimer delayTimer;
    public DelayTimer dotsTimer;
    public int logoY = 3;
    public String errorText = null;
    public boolean emptyList = false;
    /**
     * Working copy of the player's avatar, made on entering screen 16; edits change only this copy
     * until the last row writes differing fields back.
     */
    public Cell editedAvatar;
    /**
     * Second stage of the delay after saving the avatar. It is false during the first 1000 ms,
     * while screen 16 still draws the copy, and true for the final 25 ms before paint leaves the
     * screen.
     */
    public boolean confirmPending = false;
    /**
     * Asks paint to clear the whole screen and redraw the background before drawing. Most state
     * changes raise it, and screen 36 raises it every frame to animate the dots.
     */
    public boolean needsRedraw = true;
    public Image bottomImage;
    public Image backIcon;
    public Image okIcon;
    public static Image logoImage;
    public DelayTimer fadeTimerA = new DelayTimer();
    public DelayTimer fadeTimerB = new DelayTimer();
    public DelayTimer fadeTimerC = new DelayTimer();
    public DelayTimer fadeTimerD = new DelayTimer();
    public DelayTimer fadeTimerE = new DelayTimer();
    /**
     * While true, handleKey ignores every key except -7, -5 and -6. Confirm on screen 7 sets it,
     * and either key on screen 8 clears it.
     */
    public boolean busy = false;
    public static String exitUrl = null;
    /**
     * Game type that back on screen 46 starts through applyAndExit.
     */
    public byte navTarget;
    /**
     * Status text of the slot row drawStatusRows drew last, kept between calls so a change of text
     * can trigger a redraw.
     */
    public String rowText = "";

    public MenuScreen(WoFApp app, int width, int height) {
        this.app = app;
        // Loads the menu tables, so menuItems, menuData and menuTitles exist before the label edit
        // below and before any setScreen.
        this.app.loadMenu(50);

        // Inserts the MIDlet-Version property at character 8 of the first item of screen 28 and
        // writes the result back into the shared table; the label must have at least 8 characters
        // or insert throws.
        StringBuffer aboutText = new StringBuffer(this.app.menuItems[28][0]);
        aboutText.insert(8, app.getAppProperty("MIDlet-Version"));
        this.app.menuItems[28][0] = aboutText.toString();

        // Timers for the frame clock, the avatar save delay and the screen 36 dots; setScreen
        // restarts frameTimer, so they must exist before the first setScreen.
        this.frameTimer = new DelayTimer();
        this.delayTimer = new DelayTimer();
        this.dotsTimer = new DelayTimer();
        loadImages();
    }

    /**
     * Loads the background, the logo and the soft-key icons, then builds the message panel; the
     * logo goes into a static field shared with any other instance.
     */
    private void loadImages() {
        try {
            this.bottomImage = Image.createImage("/bottom.png");
            logoImage = Image.createImage("/wof_logo.png");
            this.backIcon = Image.createImage("/menu_back.png");
            this.okIcon = Image.createImage("/menu_ok.png");
            this.messageBox = new MessagePanel(WoFApp.gameCanvas, 170);
            // Places the panel 5 pixels from the left, with its top at 320 minus its anchor height
            // minus 16.
            this.messageBox.setTop(5, 320 - this.messageBox.anchorHeight - 16);
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Switches to screenId. Cursor, scroll, alignment and text scroll are reset to defaults (first
     * row at y 144, six rows visible); then soft-key labels, footer and items are loaded for the
     * id, and a per-screen case may replace the items or change the layout. itemCount is taken
     * from items afterwards, so each case must leave items non-null.
     */
    public final void setScreen(byte screenId) {
        this.noHighlight = false;
        // Entering a screen from screen 36 leaves previousScreen as it was, so it keeps pointing
        // past screen 36.
        if (this.screen != 36)
            this.previousScreen = this.screen;
        // Restarts the highlight animation so a new screen begins at frame 0.
        this.frame = 0;
        this.frameTimer.start(50L);
        this.screen = screenId;
        this.selected = 0;
        this.scrollTop = 0;
        this.textAlign = -1;
        this.baseY = 144;
        this.visibleRows = 6;
        TextRenderer.resetTextScroll();

        // Only whether these labels are null is used: paint draws the back icon when leftLabel is
        // set and the ok icon when rightLabel is set.
        this.rightLabel = app.menuData[screenId][0][0];
        this.leftLabel = app.menuData[screenId][1][0];
        this.footer = app.menuTitles[screenId];
        // This shares the app's array instead of copying it, so assignments into items on screen
        // 12 and on screens 18 to 21 change the table, and the next visit sees the change.
        this.items = app.menuItems[screenId];

        switch (screenId) {
            case 0:
                // With a saved slot (slotIds[0] not -1), menuItems[0][0] becomes the second row;
                // without one it is left out. Both lists start with menuItems[0][9] and put
                // [0][10] before [0][5]. Confirm compares entries by identity with the table
                // strings, so the order here can change without breaking the routing.
                if (app.slotIds[0] != -1) {
                    this.items = new String[]{
                            app.menuItems[0][9],
                            app.menuItems[0][0],
                            app.menuItems[0][1],
                            app.menuItems[0][2],
                            app.menuItems[0][3],
                            app.menuItems[0][10],
                            app.menuItems[0][5],
                            app.menuItems[0][6],
                            app.menuItems[0][7],
                            app.menuItems[0][8]
                    };
                } else {
                    this.items = new String[]{
                            app.menuItems[0][9],
                            app.menuItems[0][1],
                            app.menuItems[0][2],
                            app.menuItems[0][3],
                            app.menuItems[0][10],
                            app.menuItems[0][5],
                            app.menuItems[0][6],
                            app.menuItems[0][7],
                            app.menuItems[0][8]
                    };
                }
                // The main menu shows nine rows from y 96, so it scrolls only when the list has
                // ten entries.
                this.baseY = 96;
                this.visibleRows = 9;
                this.returnScreen = this.screen;
                break;

            case 1:
            case 11:
            case 31:
            case 32:
                this.returnScreen = this.screen;
                break;

            case 2:
                this.items = new String[]{app.menuItems[0][0], app.menuItems[2][0]};
                this.returnScreen = this.screen;
                break;

            case 3:
                this.items = new String[]{app.menuItems[0][0], app.menuItems[3][0]};
                this.returnScreen = this.screen;
                break;

            case 4:
                this.items = new String[]{app.menuItems[0][0], app.menuItems[4][0]};
                this.returnScreen = this.screen;
                break;

            case 6:
                this.items = new String[]{app.menuItems[0][0], app.menuItems[6][0]};
                this.returnScreen = this.screen;
                break;

            case 8:
                // Shows strings[111] followed by the target score chosen on screen 7. handleKey's
                // message branch is skipped on screen 8, so its keys reach the screen switch.
                this.messageBox.setText((new StringBuffer()).append(Localizer.strings[111]).append(WoFApp.gameCanvas.gameplay.targetScore).toString());
                this.showingMessage = true;
                break;

            case 9:
                // When none of queue stores 6 to 9 exists, the list has one entry for each slot
                // whose state is 2 or odd, taken from menuItems[9] at the slot index plus one. For
                // example, states {2, 4, 3, 0} list entries 1 and 3.
                if (!app.queue.storeExists(6) && !app.queue.storeExists(7) &&
                        !app.queue.storeExists(8) && !app.queue.storeExists(9)) {
                    Vector<String> slotList = new Vector<>();
                    for (int i = 0; i < app.slotStates.length; i++) {
                        if (app.slotStates[i] == 2 || (app.slotStates[i] & 1) == 1) {
                            slotList.addElement(app.menuItems[9][i + 1]);
                        }
                    }
                    if (slotList.size() > 0) {
                        this.items = new String[slotList.size()];
                        slotList.copyInto(this.items);
                    } else {
                        this.emptyList = true;
                        // With no eligible slot, emptyList is set and the method switches straight
                        // to screen 35, which then shows strings[112]. The inner call sets screen,
                        // items and itemCount, and the outer call then recomputes the same
                        // itemCount.
                        setScreen((byte) 35);
                    }
                } else {
                    // With a queue store present, menuItems[9][0] leads the list, followed by the
                    // same eligible slots.
                    Vector<String> slotList = new Vector<>();
                    slotList.addElement(app.menuItems[9][0]);
                    for (int i = 0; i < app.slotStates.length; i++) {
                        if (app.slotStates[i] == 2 || (app.slotStates[i] & 1) == 1) {
                            slotList.addElement(app.menuItems[9][i + 1]);
                        }
                    }
                    this.items = new String[slotList.size()];
                    slotList.copyInto(this.items);
                }
                break;

            case 10:
                // One entry for each existing queue store 6 to 9, in store order; confirm maps
                // each one back to its store by text.
                Vector<String> queueSlots = new Vector<>();
                if (app.queue.storeExists(6)) {
                    queueSlots.addElement(app.menuItems[10][0]);
                }
                if (app.queue.storeExists(7)) {
                    queueSlots.addElement(app.menuItems[10][1]);
                }
                if (app.queue.storeExists(8)) {
                    queueSlots.addElement(app.menuItems[10][2]);
                }
                if (app.queue.storeExists(9)) {
                    queueSlots.addElement(app.menuItems[10][3]);
                }
                this.items = new String[queueSlots.size()];
                queueSlots.copyInto(this.items);
                break;

            case 12:
                // Rebuilds the music label from its first 8 characters plus strings[91] when music
                // is enabled, or strings[92] when it is not. This writes into menuItems[12], so
                // the prefix must stay 8 characters long.
                if (MusicPlayer.enabled) {
                    this.items[2] = (new StringBuffer()).append(this.items[2].substring(0, 8)).append(Localizer.strings[91]).toString();
                } else {
                    this.items[2] = (new StringBuffer()).append(this.items[2].substring(0, 8)).append(Localizer.strings[92]).toString();
                }
                // Entered while returnScreen is 31, the screen keeps only the music row and the
                // row after it, and confirm on screen 12 uses its two-row handling.
                if (this.returnScreen == 31) {
                    this.items = new String[]{this.items[2], this.items[3]};
                }
                break;

            case 13:
            case 14:
            case 18:
            case 19:
            case 20:
            case 21:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 48:
            case 49:
                // Text-only screens: no highlighted row, and drawScreen renders their items in
                // style 9.
                this.noHighlight = true;
                break;

            case 16:
                // Saves the settings and resets the confirmation stage before editing. Rows start
                // at y 176 with five visible, below the avatar drawn at y 95.
                app.queue.saveSettings();
                this.confirmPending = false;
                this.baseY = 176;
                this.visibleRows = 5;
                // The copy takes hair, skin and clothes from player 0's avatar, in that argument
                // order.
                this.editedAvatar = new Cell(
                        WoFApp.gameCanvas.gameplay.players[0].avatar.hair,
                        WoFApp.gameCanvas.gameplay.players[0].avatar.skin,
                        WoFApp.gameCanvas.gameplay.players[0].avatar.clothes);
                break;

            case 30:
                // For game types 6 and 7 the first entry, the one that replays the current type,
                // is left out; confirm identifies entries by identity, not by row.
                if ((WoFApp.gameCanvas.gameplay.gameType == 7) || (WoFApp.gameCanvas.gameplay.gameType == 6)) {
                    this.items = new String[]{
                            app.menuItems[30][1],
                            app.menuItems[30][2],
                            app.menuItems[30][3],
                            app.menuItems[30][4]
                    };
                } else {
                    this.items = new String[]{
                            app.menuItems[30][0],
                            app.menuItems[30][1],
                            app.menuItems[30][2],
                            app.menuItems[30][3],
                            app.menuItems[30][4]
                    };
                }
                this.returnScreen = this.screen;
                break;

            case 35:
                // Builds the slot status message from app.slotStates; when emptyList is set,
                // strings[112] is shown instead.
                String slotStatusMsg = "";
                if (this.emptyList) {
                    this.message = Localizer.strings[112];
                } else {
                    for (int i = 0; i < app.slotStates.length; i++) {
                        // Slots with state 0 or below, 16 or 32 are skipped; 32 is the state
                        // claimSlot stores once a slot has been played.
                        if (app.slotStates[i] > 0 && app.slotStates[i] != 32 && app.slotStates[i] != 16) {
                            slotStatusMsg = (new StringBuffer()).append(slotStatusMsg).append(Localizer.strings[137]).toString();
                            // Status phrase, tested in this order: bit 4, then bit 8, then exactly
                            // 1, exactly 2, any other odd value; otherwise strings[143] followed
                            // by the raw state. A state of 5 therefore takes the bit 4 phrase.
                            if ((app.slotStates[i] & 4) == 4) {
                                slotStatusMsg = (new StringBuffer()).append(slotStatusMsg).append(Localizer.strings[138]).toString();
                            } else if ((app.slotStates[i] & 8) == 8) {
                                slotStatusMsg = (new StringBuffer()).append(slotStatusMsg).append(Localizer.strings[139]).toString();
                            } else if (app.slotStates[i] == 1) {
                                slotStatusMsg = (new StringBuffer()).append(slotStatusMsg).append(Localizer.strings[140]).toString();
                            } else if (app.slotStates[i] == 2) {
                                slotStatusMsg = (new StringBuffer()).append(slotStatusMsg).append(Localizer.strings[141]).toString();
                            } else if ((app.slotStates[i] & 1) == 1) {
                                slotStatusMsg = (new StringBuffer()).append(slotStatusMsg).append(Localizer.strings[142]).toString();
                            } else {
                                slotStatusMsg = (new StringBuffer()).append(slotStatusMsg).append(Localizer.strings[143]).append(app.slotStates[i]).toString();
                            }

                            // Slot name phrase for slots 0 to 3; any further slot gets none.
                            if (i == 0) {
                                slotStatusMsg = (new StringBuffer()).append(slotStatusMsg).append(Localizer.strings[144]).toString();
                            } else if (i == 1) {
                                slotStatusMsg = (new StringBuffer()).append(slotStatusMsg).append(Localizer.strings[145]).toString();
                            } else if (i == 2) {
                                slotStatusMsg = (new StringBuffer()).append(slotStatusMsg).append(Localizer.strings[146]).toString();
                            } else if (i == 3) {
                                slotStatusMsg = (new StringBuffer()).append(slotStatusMsg).append(Localizer.strings[147]).toString();
                            }

                            // Closing phrase: odd states other than 1 take strings[148], otherwise
                            // bit 4 takes strings[149], otherwise strings[32]; each is followed by
                            // strings[41]. State 5 takes the first.
                            if ((app.slotStates[i] & 1) == 1 && app.slotStates[i] != 1) {
                                slotStatusMsg = (new StringBuffer()).append(slotStatusMsg).append(Localizer.strings[148]).append(Localizer.strings[41]).toString();
                            } else if ((app.slotStates[i] & 4) == 4) {
                                slotStatusMsg = (new StringBuffer()).append(slotStatusMsg).append(Localizer.strings[149]).append(Localizer.strings[41]).toString();
                            } else {
                                slotStatusMsg = (new StringBuffer()).append(slotStatusMsg).append(Localizer.strings[32]).append(Localizer.strings[41]).toString();
                            }
                        }
                    }

                    // An empty text means every slot was skipped, so strings[150] is shown
                    // instead.
                    if (slotStatusMsg.equals("")) {
                        slotStatusMsg = Localizer.strings[150];
                    }
                    this.message = new String(slotStatusMsg);
                }
                break;

            case 36:
                this.noHighlight = true;
                // The dots animation starts with the screen; paint steps it every 100 ms until the
                // app reports a response.
                this.dotsTimer.start(100L);
                break;

            case 41:
            case 42:
                // These two screens open with their last row selected.
                this.selected = this.items.length - 1;
                break;
        }

        // Taken after the switch so it matches any rebuilt list; the cursor moves wrap on it.
        this.itemCount = this.items.length;
        this.needsRedraw = true;
    }

    /**
     * Draws the current screen's item list from baseY, then the highlighted row over it, then any
     * per-screen extras. drawY is the running pen position: drawLine advances it, and extras that
     * need a fixed row set it first.
     */
    private void drawScreen(Graphics g, int flags) {
        int fontId = 0;
        this.drawY = this.baseY;

        // Text screens and screen 34 draw their rows in style 9; all other screens use style 0.
        switch (this.screen) {
            case 13:
            case 14:
            case 18:
            case 19:
            case 20:
            case 21:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 34:
            case 48:
            case 49:
                fontId = 9;
                break;
        }

        // Draws up to visibleRows items starting at scrollTop; rows past the end of the list are
        // skipped.
        for (int i = 0; i < this.visibleRows; i++) {
            if (this.scrollTop + i >= this.itemCount)
                continue;
            // Rows 1, 2 and 4 of screen 1, and every row of screen 15, use style 7 instead.
            if (this.screen == 1 && (this.scrollTop + i == 1 || this.scrollTop + i == 2 || this.scrollTop + i == 4) ||
                    this.screen == 15) {
                drawLine(g, this.items[this.scrollTop + i], 7, false, flags, 0);
            } else {
                drawLine(g, this.items[this.scrollTop + i], fontId, false, flags, 0);
            }
        }

        // Redraws the selected row on top, underlined and offset by the frame counter, in style 1,
        // or style 7 for the same rows as above. Its y uses the same pitch as drawLine: with baseY
        // 144, lineHeight 16, selected 3 and scrollTop 1 it lands at 176.
        if (!this.noHighlight) {
            this.drawY = this.baseY + (this.selected - this.scrollTop) *
                    (this.screen == 9 ? lineHeight + itemGap : lineHeight);
            if (this.screen == 1 && (this.selected == 1 || this.selected == 2 || this.selected == 4) || this.screen == 15) {
                drawLine(g, this.items[this.selected], 7, true, flags, this.frame);
            } else {
                drawLine(g, this.items[this.selected], 1, true, flags, this.frame);
            }
        }

        switch (this.screen) {
            case 9:
                drawStatusRows(g);
                break;

            case 15:
                // On screen 15 the row matching the stored sessionState is overdrawn in style 3;
                // when no mode is stored (-1), no row is marked.
                if (WoFApp.sessionState != -1) {
                    this.drawY = this.baseY + WoFApp.sessionState * lineHeight;
                    drawLine(g, this.items[WoFApp.sessionState], 3, false, flags, this.frame);
                }
                break;

            case 16:
                // During the first delay stage the edited avatar is drawn at (92, 95); while the
                // save delay runs, a line of strings[175] is also drawn near the bottom of the
                // screen.
                if (!this.confirmPending) {
                    this.editedAvatar.draw(g, 92, 95, true);
                    if (this.delayTimer.armed) {
                        TextRenderer.drawWrappedText(g, Localizer.strings[175], 9, -1, 320 - TextRenderer.getLineHeight(9), 240, false, false, 0, 0, 0);
                    }
                }
                break;

            case 35:
                // Pushes the message into the panel on the first paint after entering screen 35;
                // after that, showingMessage makes paint skip drawScreen.
                this.messageBox.setText(this.message);
                this.showingMessage = true;
                break;

            case 36:
                String loadingText;
                // The middle phrase depends on the screen the request came from: returnScreen 32,
                // 33, 34, 37, 44 or 47 picks strings[152], any other value strings[153].
                if (returnScreen == 33 || returnScreen == 34 || returnScreen == 37 || returnScreen == 32 || returnScreen == 47 || returnScreen == 44) {
                    loadingText = (new StringBuffer()).append(Localizer.strings[151]).append(Localizer.strings[152]).append(Localizer.strings[154]).toString();
                } else {
                    loadingText = (new StringBuffer()).append(Localizer.strings[151]).append(Localizer.strings[153]).append(Localizer.strings[154]).toString();
                }
                // Appends dotFrame copies of strings[32], then '~' marks up to four marks in all,
                // so dotFrame 2 gives two of each.
                for (int dot = 0; dot < dotFrame; dot++) {
                    loadingText = (new StringBuffer()).append(loadingText).append(Localizer.strings[32]).toString();
                }
                for (int dot = dotFrame; dot < 4; dot++) {
                    loadingText = (new StringBuffer()).append(loadingText).append("~").toString();
                }
                TextRenderer.drawWrappedText(g, loadingText, 9, -1, 160 + TextRenderer.getLineHeight(9), 240, false, false, 0, 0, 0);
                // Forces a full clear every frame so the changing dots are drawn on a blank
                // background.
                needsRedraw = true;
                break;

            case 40:
                // Shows a text built around app.subUrl below baseY; keys -1 and -2 scroll it in
                // handleKey.
                TextRenderer.drawWrappedText(g, (new StringBuffer()).append(Localizer.strings[119]).append(app.subUrl).append(Localizer.strings[120]).toString(), 9, -1, baseY + TextRenderer.getLineHeight(9), 240, false, false, 0, 0, 0);
                break;

            case 46:
                TextRenderer.drawWrappedText(g, Localizer.strings[178], 9, -1, baseY + TextRenderer.getLineHeight(9), 240, false, false, 0, 0, 0);
                break;
        }
    }

    /**
     * Draws one frame: advances the timers, redraws the background only when needsRedraw is set,
     * then draws the message panel or the menu, the footer title and the soft-key icons. The
     * delay-stage handling here can switch screens in the middle of a frame.
     */
    public final void paint(Graphics g) {
        int flags = 0;

        // On screen 44 the five fade timers are polled every frame.
        if (this.screen == 44) {
            this.fadeTimerA.hasElapsed();
            this.fadeTimerB.hasElapsed();
            this.fadeTimerC.hasElapsed();
            this.fadeTimerD.hasElapsed();
            this.fadeTimerE.hasElapsed();
        }

        // Every 50 ms the frame counter steps and wraps from 100 to 0. The timer is restarted
        // here, so each paint counts at most one tick and a slow paint drops ticks instead of
        // catching up.
        if (this.frameTimer.hasElapsed()) {
            this.frame++;
            if (this.frame == 100) {
                this.frame = 0;
            }
            this.frameTimer.start(50L);
        }

        // The dots step until app.responseReady is set; on that tick the flag is cleared and the
        // timer is not restarted here.
        if (this.dotsTimer.hasElapsed()) {
            if (!app.responseReady) {
                // (dotFrame + 1) % 4 gives 0 to 3, and Math.max keeps the result non-negative.
                this.dotFrame = Math.max(0, (this.dotFrame + 1) % 4);
                this.dotsTimer.start(100L);
            } else {
                app.responseReady = false;
            }
        }

        // Full repaint: a black 240 by 320 fill, the bottom image anchored BOTTOM|LEFT (36) at x
        // 0, and the logo anchored TOP|HCENTER (17) at x 120 and logoY.
        if (this.needsRedraw) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(this.bottomImage, 0, 380, 36);
            g.drawImage(logoImage, 120, this.logoY, 17);
            this.needsRedraw = false;
        }

        // The avatar save delay has two stages. The first expiry sets confirmPending and arms 25
        // ms more; the second leaves screen 16 for app.step. With step 0 it opens the main menu
        // and feeds a down key and a confirm key, which confirm row 1: menuItems[0][0] when a slot
        // is saved, otherwise menuItems[0][1].
        if (this.delayTimer.hasElapsed()) {
            if (this.confirmPending) {
                if (app.step == 0) {
                    setScreen((byte) 0);
                    handleKey(-2);
                    handleKey(-5);
                } else {
                    setScreen(app.step);
                }
            } else {
                this.confirmPending = true;
                this.delayTimer.start(25L);
            }
            this.needsRedraw = true;
        }

        // The panel is marked dirty every frame so it is repainted over the background this frame
        // drew.
        if (this.showingMessage) {
            this.messageBox.needsRedraw = true;
            this.messageBox.paint(g, true);
        } else {
            drawScreen(g, flags);
        }

        // Footer title above the list, except on screen 37. Under 240 pixels wide it is one line
        // near baseY - lineHeight. Wider titles are wrapped at 220 pixels and the lines are
        // stacked upwards, so the last one sits one lineHeight above baseY.
        if (this.footer != null && this.screen != 37) {
            if (TextRenderer.getTextWidth(this.footer, 2) < 240) {
                TextRenderer.drawText(g, this.footer, 2, -1, baseY - lineHeight - TextRenderer.getLineHeight(2) / 2 + 5, false, false, null, 0, 0, 0);
            } else {
                // With two parts and lineHeight 16, they are drawn at baseY - 33 and baseY - 17.
                String[] parts = TextRenderer.wrapText(this.footer, 220, 2);
                for (int i = 0; i < parts.length; i++) {
                    TextRenderer.drawText(g, parts[i], 2, -1, baseY - lineHeight * (parts.length - i) - 1, false, false, null, 0, 0, 0);
                }
            }
        }

        // The back icon is anchored BOTTOM|LEFT at the left corner when there is a left label; the
        // ok icon is anchored BOTTOM|RIGHT (40) when there is a right label or a message is open.
        if (this.leftLabel != null)
            g.drawImage(this.backIcon, 2, 318, 36);
        if (this.rightLabel != null || this.showingMessage) {
            g.drawImage(this.okIcon, 238, 319, 40);
        }
    }

    /**
     * Moves the cursor up by steps, wrapping around, and recentres the window. Below zero it wraps
     * to itemCount - steps, which is the last row for a step of 1.
     */
    private void moveCursorUp(int steps) {
        this.needsRedraw = true;
        this.selected -= steps;
        if (this.selected < 0)
            this.selected = this.itemCount - steps;
        // When the list is longer than the window, the selection is kept in its middle: near the
        // top the window starts at 0, and near the end it is pinned to the last visibleRows items.
        // With 9 items and 6 rows (half 3), selection 2 gives scrollTop 0, selection 4 gives 1 and
        // selection 7 gives 3.
        if (this.itemCount > this.visibleRows) {
            if (this.selected < this.visibleRows / 2) {
                this.scrollTop = 0;
            } else if (this.itemCount - 1 - this.selected < this.visibleRows / 2) {
                this.scrollTop = this.itemCount - this.visibleRows;
            } else {
                this.scrollTop = this.selected - this.visibleRows / 2;
            }
        }
        this.frame = 0;
        // A null entry is stepped over by moving one more row in the same direction.
        if (this.items[this.selected] == null)
            moveCursorUp(1);
    }

    /**
     * Works like moveCursorUp but downwards; past the last row it wraps to 0, whatever steps is.
     */
    private void moveCursorDown(int steps) {
        this.needsRedraw = true;
        this.selected += steps;
        if (this.selected > this.itemCount - 1)
            this.selected = 0;
        if (this.itemCount > this.visibleRows) {
            if (this.selected < this.visibleRows / 2) {
                this.scrollTop = 0;
            } else if (this.itemCount - 1 - this.selected < this.visibleRows / 2) {
                this.scrollTop = this.itemCount - this.visibleRows;
            } else {
                this.scrollTop = this.selected - this.visibleRows / 2;
            }
        }
        this.frame = 0;
        if (this.items[this.selected] == null)
            moveCursorDown(1);
    }

    /**
     * Passes the URL to the platform through the MIDlet; any exception is swallowed, and the menu
     * stays as it is.
     */
    public final void openUrl(String url) {
        try {
            app.platformRequest(url);
        } catch (Exception ex) {
        }
    }

    /**
     * Handles one key. -6 and -8 act as back and -7 and -5 as confirm; -1 and -2 move the cursor
     * or scroll text; -3 and -4 move the screen 33 slider. Before the per-screen switches, several
     * guards can consume the key: the screen 1 message, busy, the screen 40 scroll, the avatar
     * save delay and an open message.
     */
    public final void handleKey(int keyCode) {
        // On screen 1, any back or confirm key closes the message at once, dropping queued
        // messages and pending start or 35 routing.
        if (this.showingMessage &&
                (keyCode == -8 || keyCode == -6 || keyCode == -7 || keyCode == -5) && this.screen == 1) {
            this.showingMessage = false;
            this.messageBox.setText("");
            this.needsRedraw = true;
            return;
        }

        // While busy, only -7, -5 and -6 get through; -8 and the cursor keys are dropped.
        if ((this.busy && keyCode != -7 && this.busy && keyCode != -5 && this.busy && keyCode != -6)) {
            return;
        }

        // Screen 40 scrolls its text here. The key still goes on to the switches below, where -1
        // and -2 do nothing more for screen 40.
        if (this.screen == 40) {
            if (keyCode == -1) {
                TextRenderer.scrollTextUp();
                this.needsRedraw = true;
            } else if (keyCode == -2) {
                TextRenderer.scrollTextDown();
                this.needsRedraw = true;
            }
        }

        // No key reaches the avatar editor while its save delay runs.
        if (this.delayTimer.armed && this.screen == 16) {
            return;
        }

        // Screen 8 keeps its message open but still receives keys in the switch below; on other
        // screens an open message takes the confirm keys and swallows all others.
        if (this.screen != 8) {
            if (this.showingMessage && (keyCode == -7 || keyCode == -5)) {
                // Queued messages are shown one per confirm, oldest first; the panel closes only
                // once the queue is empty.
                if (!this.messageBox.messages.isEmpty()) {
                    this.messageBox.setText((String) this.messageBox.messages.elementAt(0));
                    this.messageBox.messages.removeElementAt(0);
                } else {
                    this.showingMessage = false;
                    this.messageBox.setText("");
                    if (this.pendingStart) {
                        applyAndExit(this.pendingGameType);
                        this.pendingStart = false;
                    }
                    // Closing the screen 35 status message goes to screen 1 when confirmed or
                    // emptyList is set, otherwise back to the slot list on screen 9.
                    if (this.screen == 35) {
                        if (this.confirmed || this.emptyList) {
                            setScreen((byte) 1);
                        } else {
                            setScreen((byte) 9);
                        }
                    }
                }
                this.needsRedraw = true;
                return;
            }

            if (this.showingMessage)
                return;
        }

        switch (keyCode) {
            case -8:
            case -6:
                switch (this.screen) {
                    case 0:
                        setScreen((byte) 42);
                        break;

                    case 1:
                    case 11:
                    case 28:
                    case 32:
                        setScreen((byte) 0);
                        break;

                    case 2:
                    case 3:
                    case 4:
                    case 6:
                    case 9:
                        setScreen((byte) 1);
                        break;

                    case 5:
                    case 7:
                        // Screens 5 and 7 go back to returnScreen, the last list screen entered
                        // that records it.
                        setScreen(this.returnScreen);
                        break;

                    case 8:
                        this.busy = false;
                        this.showingMessage = false;
                        // Back from the target score goes to app.step, set to 7 when the score was
                        // picked, and ends the busy state that confirm on screen 7 started.
                        setScreen(app.step);
                        break;

                    case 31:
                        // Back on screen 31 pauses through the canvas instead of changing screen.
                        WoFApp.gameCanvas.pause();
                        break;

                    case 10:
                        setScreen((byte) 9);
                        break;

                    case 12:
                    case 17:
                    case 22:
                    case 23:
                        this.messageBox.setText("");
                        setScreen(this.returnScreen);
                        break;

                    case 13:
                        setScreen((byte) 12);
                        break;

                    case 15:
                    case 16:
                        // Leaving the avatar editor by back drops the copy without touching the
                        // player's avatar.
                        if (this.screen == 16)
                            this.editedAvatar = null;
                        setScreen(app.step);
                        break;

                    case 18:
                    case 19:
                    case 20:
                    case 21:
                        setScreen((byte) 17);
                        break;

                    case 24:
                    case 25:
                    case 26:
                    case 27:
                        setScreen((byte) 23);
                        break;

                    case 39:
                        // Cases 39 and 38 fall through. 39 after screen 47 goes to 30; otherwise
                        // it drops into 38's test. 38 after 47 does nothing. Any other arrival at
                        // 38 or 39, like screens 33, 34 and 37, goes to 32.
                        if (this.previousScreen == 47) {
                            setScreen((byte) 30);
                            break;
                        }
                    case 38:
                        if (this.previousScreen == 47) {
                            break;
                        }
                    case 33:
                    case 34:
                    case 37:
                        setScreen((byte) 32);
                        break;

                    case 36:
                        // Back during a request only raises app.cancelled; the screen itself is
                        // not changed here.
                        app.cancelled = true;
                        break;

                    case 40:
                        setScreen(this.returnScreen);
                        break;

                    case 46:
                        // Back on screen 46 starts the game type held in navTarget.
                        applyAndExit(navTarget);
                        break;

                    case 47:
                        // Back on screen 47 only prints returnScreen to standard output; the
                        // screen does not change.
                        System.out.println((new StringBuffer()).append("m_oldMenu=").append(this.returnScreen).toString());
                        break;

                    case 48:
                    case 49:
                        setScreen(this.returnScreen);
                        break;
                }
                break;

            case -7:
            case -5:
                switch (this.screen) {
                    case 0:
                        // Main menu entries are matched by identity with the table strings, since
                        // the list shown is a varying subset of them.
                        if (this.items[this.selected] == app.menuItems[0][0]) {
                            // playOnce is true only for slot ids 3 and above.
                            tryLoadSave(app.slotIds[0], (app.slotIds[0] >= 3));
                            break;
                        }
                        if (this.items[this.selected] == app.menuItems[0][1]) {
                            // Quick play: with no mode chosen yet (sessionState -1) it opens
                            // screen 29, whose confirm leads to the mode screen. An empty player
                            // name first runs name entry with step 0, and an active player flag
                            // first opens the avatar editor.
                            if (WoFApp.sessionState == -1) {
                                setScreen((byte) 29);
                            } else {
                                if ((WoFApp.gameCanvas.gameplay.players[0]).playerName.compareTo("") == 0) {
                                    app.step = 0;
                                    startNameEntry();
                                    return;
                                }
                                if ((WoFApp.gameCanvas.gameplay.players[0]).active) {
                                    setScreen((byte) 16);
                                    return;
                                }
                                // Each stored mode resumes its saved game when one exists, or else
                                // starts a new one. Modes 0 and 1 use stores 0 and 1 and game
                                // types 1 and 4; mode 2 uses store 3 as play-once, or else the
                                // trial check; mode 3 goes to screen 6 or 7 depending on store 2;
                                // mode 4 requests tournaments.
                                switch (WoFApp.sessionState) {
                                    case 0:
                                        if (!tryLoadSave(0, false))
                                            navigate((byte) 1);
                                        break;

                                    case 1:
                                        if (!tryLoadSave(1, false)) {
                                            navigate((byte) 4);
                                        }
                                        break;

                                    case 2:
                                        if (!tryLoadSave(3, true)) {
                                            checkTrialAndStart();
                                        }
                                        break;

                                    case 3:
                                        if (app.queue.storeExists(2)) {
                                            setScreen((byte) 6);
                                            break;
                                        }
                                        setScreen((byte) 7);
                                        break;

                                    case 4:
                                        requestTournaments();
                                        break;
                                }
                            }
                            break;
                        }
                        if (this.items[this.selected] == app.menuItems[0][2]) {
                            // app.step becomes 1 before any detour, so screens that finish with
                            // setScreen(app.step), such as the avatar editor, land on screen 1.
                            app.step = 1;
                            if ((WoFApp.gameCanvas.gameplay.players[0]).playerName.compareTo("") == 0) {
                                startNameEntry();
                                return;
                            }
                            if ((WoFApp.gameCanvas.gameplay.players[0]).active) {
                                setScreen((byte) 16);
                                return;
                            }
                            setScreen((byte) 1);
                            break;
                        }
                        if (this.items[this.selected] == app.menuItems[0][3]) {
                            setScreen((byte) 11);
                            break;
                        }
                        if (this.items[this.selected] == app.menuItems[0][4]) {
                            setScreen((byte) 32);
                            break;
                        }
                        if (this.items[this.selected] == app.menuItems[0][5]) {
                            setScreen((byte) 12);
                            break;
                        }
                        if (this.items[this.selected] == app.menuItems[0][6]) {
                            setScreen((byte) 23);
                            break;
                        }
                        if (this.items[this.selected] == app.menuItems[0][7]) {
                            setScreen((byte) 28);
                            break;
                        }
                        if (this.items[this.selected] == app.menuItems[0][8]) {
                            setScreen((byte) 42);
                            break;
                        }
                        if (this.items[this.selected] == app.menuItems[0][9]) {
                            setScreen((byte) 48);
                            break;
                        }
                        if (this.items[this.selected] == app.menuItems[0][10]) {
                            setScreen((byte) 49);
                            break;
                        }
                        break;

                    case 1:
                        // Only rows 0 and 3 act; rows 1, 2 and 4 are drawn in style 7 and ignore
                        // confirm.
                        switch (this.selected) {
                            case 0:
                                if (app.queue.storeExists(0)) {
                                    setScreen((byte) 2);
                                    break;
                                }
                                setScreen((byte) 5);
                                break;

                            case 3:
                                if (app.queue.storeExists(2)) {
                                    setScreen((byte) 6);
                                    break;
                                }
                                setScreen((byte) 7);
                                break;

                            default:
                                break;
                        }
                        break;

                    // Screens 2, 3, 4 and 6 offer resume or new game: store 0 or screen 5, store 1
                    // or game type 4, store 3 as play-once or the trial check, and store 2 or
                    // screen 7.
                    case 2:
                        switch (this.selected) {
                            case 0:
                                tryLoadSave(0, false);
                                break;

                            case 1:
                                setScreen((byte) 5);
                                break;
                        }
                        break;

                    case 3:
                        switch (this.selected) {
                            case 0:
                                tryLoadSave(1, false);
                                break;

                            case 1:
                                navigate((byte) 4);
                                break;
                        }
                        break;

                    case 4:
                        switch (this.selected) {
                            case 0:
                                tryLoadSave(3, true);
                                break;

                            case 1:
                                checkTrialAndStart();
                                break;
                        }
                        break;

                    // Screen 5 maps rows 0 to 3 to game types 3, 0, 1 and 2.
                    case 5:
                        switch (this.selected) {
                            case 0:
                                navigate((byte) 3);
                                break;

                            case 1:
                                navigate((byte) 0);
                                break;

                            case 2:
                                navigate((byte) 1);
                                break;

                            case 3:
                                navigate((byte) 2);
                                break;
                        }
                        break;

                    case 6:
                        switch (this.selected) {
                            case 0:
                                tryLoadSave(2, false);
                                break;

                            case 1:
                                setScreen((byte) 7);
                                break;
                        }
                        break;

                    case 7:
                        // Confirming a range sets busy until screen 8 is left, then picks a target
                        // score inside the chosen band: row 0 from lowThreshold to
                        // midLowThreshold, row 1 up to midHighThreshold, row 2 up to
                        // highThreshold.
                        this.busy = true;
                        int highThreshold = 0;
                        int lowThreshold = 0;

                        switch (this.selected) {
                            case 0:
                                highThreshold = app.midLowThreshold;
                                lowThreshold = app.lowThreshold;
                                break;

                            case 1:
                                highThreshold = app.midHighThreshold;
                                lowThreshold = app.midLowThreshold;
                                break;

                            case 2:
                                highThreshold = app.highThreshold;
                                lowThreshold = app.midHighThreshold;
                                break;
                        }

                        int randomValue = FixedMath.randomIndex(highThreshold - lowThreshold) + lowThreshold;

                        // Pull the random score a third of the way towards the middle of the range
                        if (randomValue > (highThreshold + lowThreshold) / 2) {
                            // Example with the band 1000 to 4000 and midpoint 2500: a draw of 3710
                            // is 1210 above the midpoint and loses 403, giving 3307; a draw of
                            // 1300 gains 400, giving 1700.
                            randomValue -= (randomValue - (highThreshold + lowThreshold) / 2) / 3;
                        } else {
                            randomValue += ((highThreshold + lowThreshold) / 2 - randomValue) / 3;
                        }

                        // Truncates to a multiple of 50, so 3307 becomes 3300.
                        randomValue = randomValue / 50 * 50;
                        // targetScore must be set before setScreen(8), which builds its message
                        // from it. step 7 makes back on screen 8 return to this screen.
                        WoFApp.gameCanvas.gameplay.targetScore = randomValue;
                        setScreen((byte) 8);
                        app.step = 7;
                        break;

                    case 8:
                        this.busy = false;
                        navigate((byte) 6);
                        break;

                    case 9:
                        // Slot entries are matched by text: the queue entry opens screen 10, and
                        // entries 1 to 4 claim slots with offsets 11 to 14.
                        if (this.items[this.selected].equals(app.menuItems[9][0])) {
                            setScreen((byte) 10);
                            break;
                        }
                        if (this.items[this.selected].equals(app.menuItems[9][1])) {
                            claimSlot((byte) 11);
                            break;
                        }
                        if (this.items[this.selected].equals(app.menuItems[9][2])) {
                            claimSlot((byte) 12);
                            break;
                        }
                        if (this.items[this.selected].equals(app.menuItems[9][3])) {
                            claimSlot((byte) 13);
                            break;
                        }
                        if (this.items[this.selected].equals(app.menuItems[9][4])) {
                            claimSlot((byte) 14);
                            break;
                        }
                        break;

                    case 10:
                        // Entries map in order to queue slots 6–9, the same order setScreen(10)
                        // added them, and each load is play-once.
                        if (this.items[this.selected].equals(app.menuItems[10][0])) {
                            tryLoadSave(6, true);
                            break;
                        }
                        if (this.items[this.selected].equals(app.menuItems[10][1])) {
                            tryLoadSave(7, true);
                            break;
                        }
                        if (this.items[this.selected].equals(app.menuItems[10][2])) {
                            tryLoadSave(8, true);
                            break;
                        }
                        if (this.items[this.selected].equals(app.menuItems[10][3])) {
                            tryLoadSave(9, true);
                            break;
                        }
                        break;

                    case 11:
                        switch (this.selected) {
                            case 0:
                                setScreen((byte) 17);
                                // computeTotals runs after the stats menu is entered and before
                                // any statistics screen reads the totals.
                                app.queue.tracker.computeTotals();
                                break;

                            case 1:
                                setScreen((byte) 22);
                                break;

                            case 2:
                                WoFApp.gameCanvas.setState((byte) 4);
                                break;
                        }
                        break;

                    case 12:
                        // The full settings list: rows 0, 1 and 3 set step 12, so the avatar
                        // editor, name entry and the mode screen come back here; row 4 leads to
                        // the reset confirmation.
                        if (this.returnScreen != 31) {
                            switch (this.selected) {
                                case 0:
                                    app.step = 12;
                                    setScreen((byte) 16);
                                    break;

                                case 1:
                                    app.step = 12;
                                    startNameEntry();
                                    return;

                                case 2:
                                    // Switching music off also rewinds the player and clears
                                    // openingMusicOn. The label is rebuilt the same way as in
                                    // setScreen, and the setting is saved.
                                    if (MusicPlayer.enabled) {
                                        MusicPlayer.enabled = false;
                                        app.audio.rewind();
                                        GameCanvas.openingMusicOn = false;
                                        this.items[2] = (new StringBuffer()).append(this.items[2].substring(0, 8)).append(Localizer.strings[92]).toString();
                                    } else {
                                        MusicPlayer.enabled = true;
                                        this.items[2] = (new StringBuffer()).append(this.items[2].substring(0, 8)).append(Localizer.strings[91]).toString();
                                    }
                                    app.queue.saveSettings();
                                    this.needsRedraw = true;
                                    break;

                                case 3:
                                    app.step = 12;
                                    setScreen((byte) 15);
                                    break;

                                case 4:
                                    setScreen((byte) 13);
                                    break;
                            }
                            break;
                        }
                        // Short form reached from screen 31: row 0 toggles music the same way row
                        // 2 does above, and row 1 opens the mode screen with step 31 so it returns
                        // to screen 31.
                        switch (this.selected) {
                            case 0:
                                if (MusicPlayer.enabled) {
                                    MusicPlayer.enabled = false;
                                    app.audio.rewind();
                                    GameCanvas.openingMusicOn = false;
                                    this.items[0] = (new StringBuffer()).append(this.items[0].substring(0, 8)).append(Localizer.strings[92]).toString();
                                } else {
                                    MusicPlayer.enabled = true;
                                    this.items[0] = (new StringBuffer()).append(this.items[0].substring(0, 8)).append(Localizer.strings[91]).toString();
                                }
                                app.queue.saveSettings();
                                this.needsRedraw = true;
                                break;

                            case 1:
                                app.step = 31;
                                setScreen((byte) 15);
                                break;
                        }
                        break;

                    case 13:
                        // Confirming the reset clears the stores, history, progress and tracker
                        // records, then shows screen 14.
                        app.queue.resetAll();
                        app.queue.history.reset();
                        app.queue.progress.reset();
                        app.queue.tracker.resetRecords();
                        setScreen((byte) 14);
                        break;

                    case 14:
                        setScreen((byte) 12);
                        break;

                    case 16:
                        switch (this.selected) {
                            case 0:
                                // Skin values 0 to 7 form two groups of four. This row adds 4
                                // modulo 8, switching group while keeping the position, so 2
                                // becomes 6 and 6 becomes 2.
                                this.editedAvatar.skin = (byte) (this.editedAvatar.skin + 4);
                                this.editedAvatar.skin = (this.editedAvatar.skin >= 8) ?
                                        (byte) (this.editedAvatar.skin - 8) : this.editedAvatar.skin;
                                this.editedAvatar.renderer.setLayers(this.editedAvatar, 1);
                                break;

                            case 1:
                                // This row steps within the group: 0 to 3 cycles back to 0 and 4
                                // to 7 cycles back to 4; a value outside 0 to 7 is left unchanged.
                                switch (this.editedAvatar.skin) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 4:
                                    case 5:
                                    case 6:
                                        this.editedAvatar.skin = (byte) (this.editedAvatar.skin + 1);
                                        break;

                                    case 3:
                                        this.editedAvatar.skin = 0;
                                        break;

                                    case 7:
                                        this.editedAvatar.skin = 4;
                                        break;
                                }
                                this.editedAvatar.renderer.setLayers(this.editedAvatar, 1);
                                break;

                            case 2:
                                // hair and clothes cycle through 0, 1, 2.
                                ++this.editedAvatar.hair;
                                this.editedAvatar.hair = (this.editedAvatar.hair == 3) ?
                                        0 : this.editedAvatar.hair;
                                this.editedAvatar.renderer.setLayers(this.editedAvatar, 2);
                                break;

                            case 3:
                                ++this.editedAvatar.clothes;
                                this.editedAvatar.clothes = (this.editedAvatar.clothes == 3) ?
                                        0 : this.editedAvatar.clothes;
                                this.editedAvatar.renderer.setLayers(this.editedAvatar, 3);
                                break;

                            // The editor works on a copy of the avatar. Only fields that changed
                            // are written back, each refreshing its own layer (1 skin, 2 hair, 3
                            // clothes), before saving and starting the 1 s confirmation.
                            case 4:
                                (WoFApp.gameCanvas.gameplay.players[0]).active = false;

                                if ((WoFApp.gameCanvas.gameplay.players[0]).avatar.skin != this.editedAvatar.skin) {
                                    (WoFApp.gameCanvas.gameplay.players[0]).avatar.skin = this.editedAvatar.skin;
                                    (WoFApp.gameCanvas.gameplay.players[0]).avatar.renderer.setLayers(
                                            (WoFApp.gameCanvas.gameplay.players[0]).avatar, 1);
                                }

                                if ((WoFApp.gameCanvas.gameplay.players[0]).avatar.hair != this.editedAvatar.hair) {
                                    (WoFApp.gameCanvas.gameplay.players[0]).avatar.hair = this.editedAvatar.hair;
                                    (WoFApp.gameCanvas.gameplay.players[0]).avatar.renderer.setLayers(
                                            (WoFApp.gameCanvas.gameplay.players[0]).avatar, 2);
                                }

                                if ((WoFApp.gameCanvas.gameplay.players[0]).avatar.clothes != this.editedAvatar.clothes) {
                                    (WoFApp.gameCanvas.gameplay.players[0]).avatar.clothes = this.editedAvatar.clothes;
                                    (WoFApp.gameCanvas.gameplay.players[0]).avatar.renderer.setLayers(
                                            (WoFApp.gameCanvas.gameplay.players[0]).avatar, 3);
                                }

                                app.queue.saveSettings();
                                // Starts the first delay stage; paint takes over from here (see
                                // confirmPending).
                                this.delayTimer.start(1000L);
                                break;
                        }
                        break;

                    case 17:
                        // The chosen statistics screen is entered first, then its first item is
                        // replaced by lines of 'label: value'. Tracker labels 0 to 9 go with
                        // totals, 10 to 12 with solo counts, 13 to 15 with classic counts and 16
                        // to 18 with challenge counts. Because items aliases menuItems, the text
                        // is stored in that screen's table entry.
                        String achievementText = "";
                        int idx = 0;

                        switch (this.selected) {
                            case 0:
                                setScreen((byte) 18);
                                for (idx = 0; idx <= 9; ++idx) {
                                    achievementText = (new StringBuffer()).append(achievementText)
                                            .append(app.queue.tracker.labels[idx]).append(": ")
                                            .append(app.queue.tracker.totals[idx]).append("\n").toString();
                                }
                                break;

                            case 1:
                                setScreen((byte) 19);
                                for (idx = 0; idx <= 2; ++idx) {
                                    achievementText = (new StringBuffer()).append(achievementText)
                                            .append(app.queue.tracker.labels[10 + idx]).append(": ")
                                            .append(app.queue.tracker.soloCounts[idx]).append("\n").toString();
                                }
                                break;

                            case 2:
                                setScreen((byte) 20);
                                for (idx = 0; idx <= 2; ++idx) {
                                    achievementText = (new StringBuffer()).append(achievementText)
                                            .append(app.queue.tracker.labels[13 + idx]).append(": ")
                                            .append(app.queue.tracker.classicCounts[idx]).append("\n").toString();
                                }
                                break;

                            case 3:
                                setScreen((byte) 21);
                                for (idx = 0; idx <= 2; ++idx) {
                                    achievementText = (new StringBuffer()).append(achievementText)
                                            .append(app.queue.tracker.labels[16 + idx]).append(": ")
                                            .append(app.queue.tracker.challengeCounts[idx]).append("\n").toString();
                                }
                                break;
                        }
                        this.items[0] = achievementText;
                        break;

                    case 22:
                        // Keeps the chosen row for the canvas state 3 that follows.
                        this.lastChoice = this.selected;
                        WoFApp.gameCanvas.setState((byte) 3);
                        break;

                    case 23:
                        switch (this.selected) {
                            case 0:
                                setScreen((byte) 24);
                                break;

                            case 1:
                                setScreen((byte) 25);
                                break;

                            case 2:
                                setScreen((byte) 26);
                                break;

                            case 3:
                                setScreen((byte) 27);
                                break;
                        }
                        break;

                    case 29:
                        setScreen((byte) 15);
                        break;

                    case 15:
                        // The row is the quick-play mode that screen 0 then starts.
                        WoFApp.sessionState = (byte) this.selected;
                        app.queue.saveSettings();
                        setScreen(app.step);
                        break;

                    case 30:
                        // Entries are matched by identity because the first one is dropped for
                        // types 6 and 7. Replay restarts the current game type: types 0 to 4 and 6
                        // through navigate, type 5 through the trial check, and type 7 by
                        // returning to the slot list.
                        if (this.items[this.selected] == app.menuItems[30][0]) {
                            switch (WoFApp.gameCanvas.gameplay.gameType) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 6:
                                    navigate(WoFApp.gameCanvas.gameplay.gameType);
                                    break;

                                case 5:
                                    checkTrialAndStart();
                                    break;

                                case 7:
                                    setScreen((byte) 9);
                                    break;
                            }
                        }
                        if (this.items[this.selected] == app.menuItems[30][1]) {
                            setScreen((byte) 17);
                            app.queue.tracker.computeTotals();
                        }
                        if (this.items[this.selected] == app.menuItems[30][2]) {
                            setScreen((byte) 22);
                        }
                        if (this.items[this.selected] == app.menuItems[30][3]) {
                            WoFApp.gameCanvas.setState((byte) 4);
                        }
                        if (this.items[this.selected] == app.menuItems[30][4]) {
                            setScreen((byte) 0);
                        }
                        break;

                    case 31:
                        // Rows are offset by one: row 0 opens screen 48, row 1 pauses, and rows 2,
                        // 3 and 4 open screens 12, 23 and 41.
                        switch (this.selected - 1) {
                            case 0:
                                WoFApp.gameCanvas.pause();
                                break;

                            case 1:
                                setScreen((byte) 12);
                                break;

                            case 2:
                                setScreen((byte) 23);
                                break;

                            case 3:
                                setScreen((byte) 41);
                                break;

                            case -1:
                                setScreen((byte) 48);
                                break;
                        }
                        break;

                    case 40:
                        setScreen(this.returnScreen);
                        break;

                    case 41:
                        switch (this.selected) {
                            case 0:
                                setScreen((byte) 0);
                                break;

                            case 1:
                                setScreen((byte) 31);
                                break;
                        }
                        break;

                    case 42:
                        switch (this.selected) {
                            case 0:
                                // Row 0 asks the canvas to stop; row 1 returns to the main menu.
                                WoFApp.gameCanvas.requestStop();
                                break;

                            case 1:
                                setScreen((byte) 0);
                                break;
                        }
                        break;

                    case 46:
                        setScreen((byte) 36);
                        // The request screen is entered before the request starts, so dotsTimer is
                        // already running when the app answers.
                        app.startRequest((byte) 4);
                        break;

                    case 48:
                        // Opens the URL given by the named application property.
                        openUrl(app.getAppProperty("Buy-Full-Version-URL"));
                        break;

                    case 49:
                        openUrl(app.getAppProperty("More-Games-URL"));
                        break;
                }

                this.needsRedraw = true;
                break;

            case -4:
                switch (this.screen) {
                    case 33:
                        // The slider stays within 1 to 10: -4 raises it and -3 lowers it.
                        this.sliderValue = (this.sliderValue < 10) ? this.sliderValue + 1 : this.sliderValue;
                        this.needsRedraw = true;
                        break;
                }
                break;

            case -3:
                switch (this.screen) {
                    case 33:
                        this.sliderValue = (this.sliderValue > 1) ? this.sliderValue - 1 : this.sliderValue;
                        this.needsRedraw = true;
                        break;
                }
                break;

            case -2:
                switch (this.screen) {
                    // On text screens and screen 36 the down key scrolls the text; the screens
                    // listed from 33 on ignore it; every other screen moves the cursor.
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 36:
                        TextRenderer.scrollTextDown();
                        this.needsRedraw = true;
                        break;

                    case 33:
                    case 34:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    case 43:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                        break;

                    default:
                        moveCursorDown(1);
                        break;
                }
                break;

            case -1:
                switch (this.screen) {
                    case 33:
                    case 34:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    case 43:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                        break;

                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 36:
                        TextRenderer.scrollTextUp();
                        this.needsRedraw = true;
                        break;

                    default:
                        moveCursorUp(1);
                        break;
                }
                break;
        }
    }

    /**
     * Starts a game type unless a limit blocks it. For types 0 to 4, screen 48 opens instead when
     * bracket has reached bracketLimits[levelIndex], or reached 3 in test mode; a limit of 2, for
     * example, blocks bracket 2 and above. Other types start directly.
     */
    public final void navigate(byte target) {
        switch (target) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                if (WoFApp.bracket >= WoFApp.bracketLimits[WoFApp.levelIndex] ||
                        (WoFApp.testMode && WoFApp.bracket >= 3)) {
                    setScreen((byte) 48);
                    return;
                }
                break;
            default:
                break;
        }
        applyAndExit(target);
    }

    public final void applyAndExit(byte gameType) {
        // levelsWon is reset only for type 4, and before setGameType and startGame read it.
        if (gameType == 4) {
            WoFApp.gameCanvas.gameplay.levelsWon = 0;
        }
        // Sets the type before starting the game, then switches the canvas to state 1.
        WoFApp.gameCanvas.gameplay.setGameType(gameType);
        WoFApp.gameCanvas.gameplay.startGame();
        WoFApp.gameCanvas.setState((byte) 1);
    }

    /**
     * This returns false and does nothing when the store holds no save; otherwise it loads that
     * save and switches to play.
     */
    private boolean tryLoadSave(int store, boolean playOnce) {
        // Only quick play on screen 0 uses the result, to fall back to a new game.
        if (app.queue.storeExists(store)) {
            app.queue.loadGame(store);
            WoFApp.gameCanvas.gameplay.loadSavedGame(app.queue.game, playOnce);
            WoFApp.gameCanvas.setState((byte) 1);
            return true;
        }
        return false;
    }

    /**
     * Starts the online slot with slotOffset 11 to 14 after a series of checks. app.phase is
     * slotOffset - 5, and the arrays are indexed from it: offset 12 gives phase 7, expiryTimes and
     * resolved at 3, slotStates at 1 and currentSlot 3. drawStatusRows uses the same expiryTimes
     * index, slot plus 2.
     */
    private void claimSlot(byte slotOffset) {
        // A stored error reply shows strings[168], and a denied reply returns to screen 1; each
        // check ends the method.
        if (this.errorText != null && this.errorText.startsWith("ERROR")) {
            this.messageBox.addLine(Localizer.strings[168]);
            this.showingMessage = true;
            return;
        }
        if (this.errorText != null && this.errorText.startsWith("DENIED")) {
            setScreen((byte) 1);
            return;
        }

        app.phase = (byte) (slotOffset - 5);

        // Past the slot's expiry time, strings[169] is queued and shown; a slot already resolved
        // gives strings[170].
        if (System.currentTimeMillis() > WoFApp.expiryTimes[app.phase - 4]) {
            this.messageBox.addLine(Localizer.strings[169]);
            this.showingMessage = true;
            return;
        }

        if (WoFApp.resolved[app.phase - 4]) {
            this.messageBox.addLine(Localizer.strings[170]);
            this.showingMessage = true;
            return;
        }

        // The slot is marked resolved and set to state 32 only after the pack loads and the game
        // starts; if either throws, nothing is marked and strings[171] is shown. State 32 removes
        // the slot from the lists on screens 9 and 35.
        try {
            WoFApp.currentSlot = slotOffset - 9;
            app.currentTask = app.queue.loadPack(-1, -1);
            applyAndExit((byte) 7);
            WoFApp.resolved[app.phase - 4] = true;
            app.slotStates[app.phase - 6] = 32;
            app.queue.saveSettings();
        } catch (Exception ex) {
            this.messageBox.addLine(Localizer.strings[171]);
            this.showingMessage = true;
        }

        this.needsRedraw = true;
    }

    /**
     * While a started subscription is still running, shows the time left in hours and minutes
     * instead of starting a request. Otherwise it clears bonusGranted, opens screen 36 and starts
     * request type 2.
     */
    private void checkTrialAndStart() {
        long currentTime = System.currentTimeMillis();
        if (WoFApp.started && currentTime < WoFApp.subscriptionExpiry) {
            // With 5,400,000 ms left this is 90 minutes, so 1 hour and 90 - 60 = 30 minutes.
            this.messageBox.setText((new StringBuffer()).append(Localizer.strings[93]).append((WoFApp.subscriptionExpiry - currentTime) / 1000L / 60L / 60L).append(Localizer.strings[94]).append((WoFApp.subscriptionExpiry - currentTime) / 1000L / 60L - (WoFApp.subscriptionExpiry - currentTime) / 1000L / 60L / 60L * 60L).append(Localizer.strings[95]).toString());
            this.showingMessage = true;
        } else {
            WoFApp.bonusGranted = false;
            setScreen((byte) 36);
            app.startRequest((byte) 2);
            this.needsRedraw = true;
        }
    }

    /**
     * Clears emptyList and confirmed so the screen 35 routing starts with both false, then shows
     * screen 36 and starts request type 1.
     */
    private void requestTournaments() {
        this.emptyList = false;
        this.confirmed = false;
        setScreen((byte) 36);
        app.startRequest((byte) 1);
        this.needsRedraw = true;
    }

    /**
     * Name entry runs as game type 8 on the game canvas, with blinkFrame reset and startRequested
     * set before startGame.
     */
    private void startNameEntry() {
        WoFApp.gameCanvas.gameplay.blinkFrame = 0;
        WoFApp.gameCanvas.gameplay.startRequested = true;
        WoFApp.gameCanvas.gameplay.setGameType((byte) 8);
        WoFApp.gameCanvas.gameplay.startGame();
        WoFApp.gameCanvas.setState((byte) 1);
    }

    /**
     * Draws one row at drawY with the screen's alignment, then advances drawY by the row pitch;
     * the highlight position computed in drawScreen relies on this same pitch.
     */
    private void drawLine(Graphics g, String text, int fontId, boolean underline, int flags, int offset) {
        TextRenderer.drawWrappedText(g, text, fontId, this.textAlign, this.drawY, 240, false, underline, flags, 0, offset);
        this.drawY += (this.screen == 9) ? lineHeight + itemGap : lineHeight;
    }

    /**
     * Draws a status line for each eligible slot on screen 9. It starts at baseY plus one
     * lineHeight, one pitch further down when the queue entry leads the list, and steps by
     * lineHeight plus itemGap for each eligible slot.
     */
    private void drawStatusRows(Graphics g) {
        int drawY = this.baseY + lineHeight + ((this.items[0] == app.menuItems[9][0]) ? (lineHeight + itemGap) : 0);
        for (int i = 0; i < app.slotStates.length; ++i) {
            String prevText = new String(this.rowText);
            this.rowText = new String("");
            // Same eligibility test as setScreen(9): state 2 or any odd state.
            if (app.slotStates[i] == 2 || (app.slotStates[i] & 1) == 1) {
                String timeLeft = formatTimeLeft(WoFApp.expiryTimes[i + 2]);
                // The line is strings[165] and the slot's random value, then either strings[166]
                // when the formatted time contains '-', or strings[167] followed by the time left.
                this.rowText = (new StringBuffer()).append(Localizer.strings[165]).append(WoFApp.randomValues[i + 2]).append((timeLeft.indexOf("-") != -1) ? Localizer.strings[166] : (new StringBuffer()).append(Localizer.strings[167]).append(timeLeft).toString()).toString();
                TextRenderer.drawWrappedText(g, this.rowText, 9, -1, drawY, 240, false, false, 0, 0, 0);
                drawY += lineHeight + itemGap;
            }
            // needsRedraw is raised whenever rowText differs from the value it held before this
            // iteration.
            if (!this.rowText.equals(prevText))
                this.needsRedraw = true;
        }
    }

    /**
     * Formats the time until targetTime with the unit strings strings[163] and strings[164]; hours
     * appear only when positive and minutes only when non-zero. 2 h 5 min left gives '2' +
     * strings[163] + '5' + strings[164]; 30 minutes past gives '-30' + strings[164], whose minus
     * sign drawStatusRows tests for.
     */
    private String formatTimeLeft(long targetTime) {
        long currentTime = System.currentTimeMillis();
        // Integer division truncates toward zero, and minutes is what remains after the whole
        // hours: 7,500,000 ms is 125 minutes, so 2 hours and 5 minutes.
        int hours = (int) ((targetTime - currentTime) / 1000L / 60L / 60L);
        int minutes = (int) ((targetTime - currentTime) / 1000L / 60L - (hours * 60));
        String hoursStr = (hours > 0) ? ((new StringBuffer()).append(hours).append(Localizer.strings[163]).toString()) : "";
        String minutesStr = (minutes != 0) ? ((new StringBuffer()).append(minutes).append(Localizer.strings[164]).toString()) : "";
        return (new StringBuffer()).append(hoursStr).append(minutesStr).toString();
    }
}
