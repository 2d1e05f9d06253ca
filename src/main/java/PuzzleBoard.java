/*
 * Holds and draws a 4-by-14 puzzle grid: the puzzle's letters with their found, visible and
 * flagged flags, the player's guesses, and the letters already called. loadPuzzle or setPuzzle
 * pick a puzzle from a SlotGroup loaded through the app's queue. advanceReveal then turns tiles
 * over one column per tick, revealLetter highlights matching cells, and checkAnswer turns each
 * highlight into a shown letter. advanceReveal, blinkCursor and checkAnswer are polled repeatedly
 * and use lastTick as a shared timer. Most changes set dirty so that the next paintDirty repaints,
 * and cellDirty narrows that repaint to the cursor cell.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PuzzleBoard {

    public WoFApp app;

    /**
     * The player's letter per cell, indexed [row][column]. 37 means none, and checkAnswer(true)
     * sets 0, which paint also skips.
     */
    public byte[][] guesses;
    public Image tileImage;
    public Image highlightImage;
    public Image blankImage;
    /**
     * One flag per letter A to Z, indexed by code minus 65; set by revealLetter and cleared by
     * loadPuzzle.
     */
    public boolean[] usedLetters;
    /**
     * Set when anything on the board changes; paintDirty does a full repaint only while it is set,
     * and paintGrid clears it.
     */
    public boolean dirty;
    /**
     * Set by blinkCursor so that the next full paint redraws only the cursor cell; cleared when
     * that cell is drawn.
     */
    public boolean cellDirty;
    /**
     * Screen position of the cell being drawn, recomputed for each cell from its column and row.
     */
    public int cursorX;
    public int cursorY;
    /**
     * Cursor cell used by setGuess, blinkCursor and moveCursor.
     */
    public int column;
    public int row;
    /**
     * Next column advanceReveal turns over, 0 to 13.
     */
    public int revealColumn;
    public Puzzle puzzle;
    public SlotGroup puzzleSet;
    public int puzzleIndex;
    public int puzzleVariant;
    public Blip topPanel;
    public Blip bottomPanel;
    /**
     * Time of the last step of advanceReveal, blinkCursor or checkAnswer; all three use this one
     * field as their timer.
     */
    public long lastTick;
    /**
     * Set when checkAnswer flags a cell one at a time; on the final call it adds one hit and is
     * then cleared.
     */
    public boolean cellRevealed;

    public PuzzleBoard(WoFApp app) {

        this.lastTick = 0;
        this.guesses = new byte[4][14];
        this.usedLetters = new boolean[26];
        this.cellRevealed = false;
        this.dirty = true;
        this.cellDirty = false;
        this.app = app;

        try {
                Image.createImage("/blip4.png");
                blankImage = Image.createImage("/g.png");
                tileImage = Image.createImage("/h.png");
                highlightImage = Image.createImage("/i.png");
        }
        catch(Exception e) {
        }

        this.topPanel = new Blip(100, 21, 0, 1);
        this.bottomPanel = new Blip(140, 112, 1, 1);
    }


    /**
     * Clears the used letters, the guesses and, if a puzzle is held, its flags. It then selects
     * slot num of the puzzle set, counting from 1, and loads a set first when none is held. With
     * num -1 it only clears. The cursor returns to the top-left cell.
     */
    public final void loadPuzzle(int num) {

        for (int i = 0; i < usedLetters.length; i++) {
            this.usedLetters[i] = false;
        }

        for(int i=0;i < 4;i++) {
            for(int j=0;j < 14;j++) {
                if(puzzle != null) {
                    puzzle.found[i][j] = false;
                    puzzle.visible[i][j] = false;
                    puzzle.flagged[i][j] = false;
                }
                guesses[i][j] = 37;
            }
        }

        if(puzzleSet == null && num != -1) {
            loadNextPuzzle();
        }
        if(num != -1) {
            puzzle = puzzleSet.slots[num - 1];
            // Each new puzzle gets fresh panels at the same positions as in the constructor.
            topPanel = new Blip(100, 21, 0, 1);
            bottomPanel = new Blip(140, 112, 1, 1);
        }
        this.column = 0;
        this.row = 0;
    }

    /**
     * Replaces both panels with ones at (120, 21) with last argument 2; paintGrid calls this when
     * either panel reports isClear.
     */
    public final void resetPanels() {
        topPanel = new Blip(120, 21, 0, 2);
        bottomPanel = new Blip(120, 21, 1, 2);
    }



    /**
     * With panelsOnly on a clean board, only the panels are repainted. With visible on a dirty
     * board, both panels and cells are repainted.
     */
    public final void paintDirty(Graphics g, boolean visible, boolean panelsOnly) {

        if(panelsOnly && !dirty) {
            paintGrid(g, 1);
        }
        else if(visible && dirty) {
            paintGrid(g, 0);
        }
    }

    /**
     * Both operations clip to the board area, draw the background and check the panels. Operation
     * 0 also draws cells: the cursor cell alone when cellDirty is set, or else the whole grid.
     */
    private void paintGrid(Graphics g, int operation) {

        this.dirty = false;
        // Board area runs from y 21 to 137 across the 240-pixel width.
        g.setClip(0, 21, 240, 116);

        if(WoFApp.gameCanvas.gameplay.gameType != 8) {
            g.drawImage(blankImage, 4, 21, 20);
        }

        // Panels are checked in states 0, 7, 9 and 11, and also in state 1, or state 2 on turn 0,
        // unless roundIndex is 4. If either panel reports isClear, both are replaced.
        if(WoFApp.gameCanvas.gameplay.state == 0 || WoFApp.gameCanvas.gameplay.state == 7 || WoFApp.gameCanvas.gameplay.state == 9 || WoFApp.gameCanvas.gameplay.state == 11 ||
            ((((WoFApp.gameCanvas.gameplay.state == 2) && (WoFApp.gameCanvas.gameplay.turnIndex == 0)) || WoFApp.gameCanvas.gameplay.state == 1) &&
            WoFApp.gameCanvas.gameplay.roundIndex != 4)) {

                if(WoFApp.gameCanvas.gameplay.gameType != 8) {
                    boolean clear_top = topPanel.isClear(g);
                    boolean clear_bottom = bottomPanel.isClear(g);
                    if(clear_top || clear_bottom) {
                            resetPanels();
                    }
                }
        }

        // The light path stops here and restores the full clip.
        if(operation ==1) {
            g.setClip(0, 0, 240, 320);
            return;
        }
        if(cellDirty) {
            cellDirty = false;
            // Cells are 12 pixels wide with 3 between them and 16 high with 3 between them; column
            // 13, row 3 lands at (212, 91).
            cursorX = 17 + column * 3 + column * 12;
            cursorY = 34 + row * 3 + row * 16;
            g.setColor(16777215);
            if(puzzle.found[row][column]) {
                g.fillRect(cursorX - 1, cursorY - 1, 12, 16);
            }
            g.setColor(255);
            if(puzzle.visible[row][column]) {
                g.drawImage(highlightImage, cursorX - 1, cursorY - 1, 20);
            }
            if(puzzle.flagged[row][column]) {
                System.out.println("1 " + String.valueOf((char)puzzle.letters[row][column]));
                TextRenderer.drawWrappedText(g, String.valueOf((char)puzzle.letters[row][column]), 12, (cursorX + 6) - TextRenderer.getCharWidth(12, TextRenderer.getCharIndex(puzzle.letters[row][column], 12)) / 2, cursorY, 10, false, false, 0, 0, 0);
            }
            if(guesses[row][column] != 37 && guesses[row][column] != 0 && !puzzle.visible[row][column]) {
                TextRenderer.drawWrappedText(g, String.valueOf((char)guesses[row][column]), 12, (cursorX + 6) - TextRenderer.getCharWidth(12, TextRenderer.getCharIndex(guesses[row][column], 12)) / 2, cursorY, 10, false, false, 0, 0, 0);
            }
        }

        else {

            // Goes column by column over 14 columns, or 11 when gameType is 8. A found cell is
            // filled white. Otherwise a tile image is drawn, except in gameType 8 and in the four
            // corner cells.
            for(int j = 0;j <(WoFApp.gameCanvas.gameplay.gameType != 8 ? 14: 11);j++) {
                for(int i = 0;i < 4;i++) {

                    cursorX = 17 + j * 3 + j * 12;
                    cursorY = 34 + i * 3 + i * 16;
                    g.setColor(16777215);
                    if(puzzle.found[i][j]) {
                        g.fillRect(cursorX - 1, cursorY - 1, 12, 16);
                    }
                    else if(WoFApp.gameCanvas.gameplay.gameType != 8 && (j != 0 || i != 0))
                        if((j != 0 || i != 3) && (j != 13 || i != 0) && (j != 13 || i != 3)) {
                                g.drawImage(tileImage, cursorX -1, cursorY -1, 20);
                        }
                    g.setColor(255);
                    // Visible cells get the highlight. Flagged cells show the puzzle letter, and
                    // other cells show a guess only while not highlighted.
                    if(puzzle.visible[i][j]) {
                        g.drawImage(highlightImage, cursorX - 1, cursorY - 1, 20);
                    }
                    g.setColor(0);
                    if(puzzle.flagged[i][j]) {
                        TextRenderer.drawWrappedText(g, String.valueOf((char)puzzle.letters[i][j]), 12, (cursorX + 6) - TextRenderer.getCharWidth(12, TextRenderer.getCharIndex(puzzle.letters[i][j], 12)) / 2, cursorY, 10, false, false, 0, 0, 0);
                    }
                    if(guesses[i][j] != 37 && guesses[i][j] != 0 && !puzzle.visible[i][j]) {
                        TextRenderer.drawWrappedText(g, String.valueOf((char)guesses[i][j]), 12, (cursorX + 6) - TextRenderer.getCharWidth(12, TextRenderer.getCharIndex(guesses[i][j], 12)) / 2, cursorY, 10, false, false, 0, 0, 0);
                    }
                }

            }

        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Highlights every cell holding letter, marks the letter used and returns the count, telling
     * letterSelector to redraw and hide its selection. A letter in three cells returns 3 and
     * leaves three cells for checkAnswer to flag. letter must be 65 to 90 for the usedLetters
     * index.
     */
    public final int revealLetter(byte letter) {

        int x = 0;
        for(int j = 0;j < 14;j++) {
            for(int i = 0;i < 4;i++) {
                if(puzzle.letters[i][j] == letter) {
                    x++;
                    puzzle.visible[i][j] = true;
                }
            }

        }
        WoFApp.gameCanvas.gameplay.letterSelector.needsRedraw = true;
        WoFApp.gameCanvas.gameplay.letterSelector.selectionHidden = true;
        usedLetters[letter - 65] = true;
        return x;
    }

    /**
     * Turns over one column once more than 60 ms have passed since the last step, and returns true
     * while columns remain. After column 13 it resets revealColumn to 0 and returns false.
     */
    public final boolean advanceReveal() {

        long currentTime;
        if((currentTime = System.currentTimeMillis()) - lastTick > 60L) {
            lastTick = currentTime;
            // Passes the current column, then increments the field.
            revealColumn(revealColumn++);
        }
        if(revealColumn == 14) {
            revealColumn = 0;
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Toggles the cursor cell's highlight after more than 500 ms and sets cellDirty so that only
     * that cell is redrawn.
     */
    public final void blinkCursor() {

        long currentTime;

        if((currentTime = System.currentTimeMillis()) - lastTick > 500L) {
            lastTick = currentTime;
            puzzle.visible[row][column] = !puzzle.visible[row][column];
            cellDirty = true;
            dirty = true;
        }
    }

    /**
     * True when every letter cell holds a matching guess; cells without a letter, such as 37 or
     * punctuation, are ignored. The comparison is exact, so a lowercase letter needs a lowercase
     * guess.
     */
    public final boolean isSolved() {

        for(int i = 0; i < 4; i++) {
            for(int j = 0; j < 14; j++) {
                if(guesses[i][j] != puzzle.letters[i][j] && isLetter(puzzle.letters[i][j])) {
                    return false;
                }
                puzzle.visible[row][column] = false;
            }
        }
        return true;
    }

    /**
     * True once every letter cell is flagged, so every letter is shown.
     */
    public final boolean allLettersGuessed() {

        for(int i = 0;i < 4;i++) {
            for(int j = 0;j < 14;j++) {
                if(!puzzle.flagged[i][j] && isLetter(puzzle.letters[i][j])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Moves one cell forward (flag true) or back in row order, skipping 37 cells and flagged ones,
     * and returns true. At the last cell going forward, or the first going back, it steps once the
     * other way instead and returns false. Going forward from row 0, column 13, the next cell
     * checked is row 1, column 0.
     */
    public final boolean moveCursor(boolean flag) {

        int x = flag ? 1: -1;
        // Clears any blink highlight on the cell being left.
        puzzle.visible[row][column] = false;

        do {
            if(flag && column == 13 && row == 3) {
                moveCursor(false);
                return false;
            }
            if(!flag && column == 0 && row == 0) {
                moveCursor(true);
                return false;
            }
            column += x;
            if(column >= 14) {
                column = 0;
                row++;
            }
            else if(column < 0) {
                column = 13;
                row--;
            }
        } while(puzzle.letters[row][column] == 37 || puzzle.flagged[row][column]);

        dirty = true;
        return true;
    }

    /**
     * Stores letter at the cursor cell; the next paint draws it unless the cell is highlighted.
     */
    public final void setGuess(byte letter) {

        guesses[row][column] = letter;
        dirty = true;
    }

    /**
     * When revealAll is set, clears all entries, flags every non-37 cell at once and returns false.
     * Otherwise, every 750 ms it flags the first highlighted cell and returns true. Once none are
     * left it adds one hit if this run flagged any cell, then returns false. Between ticks it
     * returns true.
     */
    public final boolean checkAnswer(boolean revealAll) {

        long currentTime;

        if((currentTime = System.currentTimeMillis()) - lastTick > 750L || revealAll) {
            lastTick = currentTime;
            if(revealAll) {
                clearGuesses();
            }
            // Scans columns left to right and each column top to bottom, so the leftmost
            // highlighted cell is flagged first; each flag plays sound 4.
            for(int j = 0; j < 14; j++) {
                for(int i = 0; i < 4; i++) {
                    if(puzzle.visible[i][j] || (revealAll && puzzle.letters[i][j] != 37)) {
                        puzzle.visible[i][j] = false;
                        puzzle.flagged[i][j] = true;
                        if(!revealAll) {
                            cellRevealed = true;
                            app.audio.play((byte)4);
                            dirty = true;
                            return true;
                        }
                    }
                }
            }
            dirty = true;
            if(cellRevealed) {
                WoFApp.gameCanvas.gameplay.hitCount++;
            }
            cellRevealed = false;
        }
        else {
            return true;
        }
        return false;
    }

    /**
     * Sets every guess to 0, which paint does not draw.
     */
    private void clearGuesses() {

        for(int i = 0;i < 4;i++) {
            for(int j = 0;j < 14;j++) {
                guesses[i][j] = 0;
            }
        }
    }

    /**
     * Turns over every non-37 cell in column. Cells that are not letters are flagged as well, so
     * punctuation shows at once while letters wait for revealLetter and checkAnswer.
     */
    private void revealColumn(int column) {

        for(int i = 0;i < 4;i++) {

            if(puzzle.letters[i][column] != 37) {
                puzzle.found[i][column] = true;
                if(!isLetter(puzzle.letters[i][column]))
                    puzzle.flagged[i][column] = true;
                dirty = true;
            }
        }
    }

    /**
     * Game types 5 and 7 reuse app.currentTask. Other types fetch the pack for levelIndex and
     * pendingCount, then advance pendingCount, wrapping at 3 in test mode or at
     * bracketLimits[levelIndex]; with a limit of 4, 3 becomes 0. Game type 6 stores the fetched
     * set as currentTask, and settings are saved afterwards.
     */
    public final void loadNextPuzzle() {

        if(WoFApp.gameCanvas.gameplay.gameType == 5 || WoFApp.gameCanvas.gameplay.gameType == 7) {
            puzzleSet = this.app.currentTask;
        }
        else {

            puzzleSet = fetchPuzzleSet(WoFApp.levelIndex, WoFApp.pendingCount);
            if(WoFApp.testMode) {
                WoFApp.pendingCount = (WoFApp.pendingCount + 1) % 3;
            }
            else
            {
                WoFApp.pendingCount = (WoFApp.pendingCount + 1) % WoFApp.bracketLimits[WoFApp.levelIndex];
            }
            }
        if(WoFApp.gameCanvas.gameplay.gameType == 6) {
            this.app.currentTask  = puzzleSet;
        }
        this.app.queue.saveSettings();
    }


    /**
     * Loads the set for index and variant and selects slot i, counting from 1.
     */
    public final void setPuzzle(int index, int variant, int i) {
        puzzleSet = fetchPuzzleSet(index, variant);
        puzzle = puzzleSet.slots[i - 1];
    }

    /**
     * Records index and variant in puzzleIndex and puzzleVariant before loading the pack from the
     * app's queue.
     */
    private SlotGroup fetchPuzzleSet(int index, int variant) {
        puzzleIndex = index;
        puzzleVariant = variant;
        return this.app.queue.loadPack(index, variant);
    }

    /**
     * ASCII letters only, in either case.
     */
    private boolean isLetter(byte letter) {

        if((letter >= 97 && letter <= 122) || (letter >= 65 && letter <= 90)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Counts non-37 cells that are not yet flagged, punctuation included.
     */
    public final int countUnrevealed() {

        int x = 0;
        for(int i = 0;i < 4;i++) {
            for(int j = 0;j < 14;j++) {
                if(!puzzle.flagged[i][j] && puzzle.letters[i][j] != 37)
                    x++;
            }

        }

        return x;
    }

    /**
     * Counts flagged cells that hold a letter, so punctuation flagged by revealColumn is left out.
     */
    public final int countRevealedLetters() {

        int x = 0;
        for(int i = 0;i < 4;i++) {
            for(int j = 0;j < 14;j++) {
                if(puzzle.flagged[i][j] && isLetter(puzzle.letters[i][j])) {
                    x++;
                }
            }
        }
        return x;
    }

}
