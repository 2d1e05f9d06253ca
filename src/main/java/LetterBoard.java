import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LetterBoard {

    /**
     * The owning screen; its state, letterMode, blinkFrame, needsRedraw and puzzle.usedLetters are
     * read or set here.
     */
    public GameScreen screen;
    public Image arrowHighlightImage;
    /**
     * One image whose left half is shown beside the left end of the bonus text and whose right
     * half is shown beside the right end, each through a clip.
     */
    public Image arrowImage;

    /**
     * Font code per key, one inner array per letter row. It is rebuilt on each full paint and
     * reused by the light path: 8 and 7 mark used vowel and consonant keys, 6 and 5 unused ones,
     * and 4 the selected key.
     */
    public int[][] keyFonts;

    /**
     * Y of the first letter row; row r is drawn at top + r * rowHeight, and the bonus row near top
     * + 3 * rowHeight.
     */
    public int top;
    public int rowHeight;
    /**
     * Rows 0 to 2 are letter rows; row 3 is the bonus row, reachable only while hasBonus is set.
     */
    public int cursorRow;
    /**
     * Valid range differs per row as given by minColumns and maxColumns; row 1 starts at 0, the
     * other rows at 1.
     */
    public int cursorCol;
    /**
     * Horizontal nudge for the selection box: -3 on a row's first key, 5 on other letter keys and
     * 6 on the bonus row.
     */
    public int cursorOffset;

    /**
     * True after a row move and false after a column move; it decides whether clampCursor clamps
     * or wraps and how skipUsedKeys searches.
     */
    public boolean rowMoved;
    /**
     * Refreshed on every paint from screen.state == 8; clampCursor uses it to make row 3 the last
     * row instead of row 2.
     */
    public boolean hasBonus;
    /**
     * When set, the selected key loses its font-4 mark, except in state 8.
     */
    public boolean selectionHidden;
    public boolean needsRedraw;

    public static final String[] letterRows = {
        "A B C D E F G H", "I J K L M N O P Q R", "S T U V W X Y Z"
    };

    /**
     * Lowest cursorCol per row, indexed by cursorRow 0 to 3.
     */
    public static final byte[] minColumns = {
        1, 0, 1, 1
    };

    /**
     * One past the highest cursorCol per row: row 1 spans 0 to 9 for its ten keys, and rows 0, 2
     * and 3 span 1 to 8.
     */
    public static final byte[] maxColumns = {
        9, 10, 9, 9
    };


    public LetterBoard(GameScreen screen) {

        this.top = 181;
        // Each row takes four fifths of the height of font 0, kept in a byte.
        this.rowHeight = (byte)(TextRenderer.iglTextHeights[0] * 4 / 5);
        this.selectionHidden = false;
        this.cursorRow = 0;
        // Row 0, column 1 is the key 'A'.
        this.cursorCol = 1;
        this.cursorOffset = 0;
        // Starts true so the first paint takes the full path and builds keyFonts.
        this.needsRedraw = true;
        this.screen = screen;

    // Load errors are swallowed, so either image can stay null.
    try {
        arrowImage = Image.createImage("/letterboardarrows.png");
        arrowHighlightImage = Image.createImage("/letterboardarrows_h.png");
        }
        catch(Exception e)  {
        }

    }

    /**
     * Draws nothing unless flag is set. Without needsRedraw, only the letter rows are redrawn from
     * the cached fonts.
     */
    public final void paint(Graphics g, boolean flag) {

        if(!flag) {
            return;
        }
        if(!needsRedraw) {
            paintBoard(g, 1);
        }
        else {
            paintBoard(g, 0);
        }
    }

    /**
     * Operation 1 redraws only the letter rows and bonus text from cached keyFonts. Operation 0
     * rebuilds keyFonts, marks the selected key and draws the rows, the selection box, the bonus
     * text and its arrows, then resets the clip.
     */
    private void paintBoard(Graphics g, int operation) {

        String bonusText = "";
        int[] colors = new int[0];
        // Because hasBonus is refreshed here, clampCursor works from the value set by the most
        // recent paint.
        hasBonus = screen.state == 8;
        if(hasBonus) {
            bonusText = Localizer.strings[110];
            colors = new int[bonusText.length()];
            for(int i = 0; i < bonusText.length(); i++) {
                // Every character of the bonus text gets color 4 while the cursor is on the text
                // zone, columns 3 to 6 of row 3, and color 5 otherwise.
                if(cursorRow == 3 && (cursorCol == 3 || cursorCol == 4 || cursorCol == 5 || cursorCol == 6)) {
                    colors[i] = 4;
                }
                else {
                    colors[i] = 5;
                }
            }

        }
        // This light path reuses keyFonts from the last full paint, so a full paint must have run
        // first.
        if(operation == 1) {
            for(int i = 0; i < letterRows.length; i++) {
                TextRenderer.drawText(g, letterRows[i], 0, -1, top + i * rowHeight, false, i == cursorRow, keyFonts[i], 0, 0, screen.blinkFrame);
            }

            if(hasBonus) {
                TextRenderer.drawText(g, "     " + bonusText + "       ", 7, -1, (top + 3 * rowHeight) - 1, false, 3 == cursorRow, colors, 0, 0, screen.blinkFrame);
            }
            return;
        }
        // Cleared before drawing, so later paints take the light path until clampCursor sets it
        // again.
        needsRedraw = false;

        // Sets a font per key, 8 or 7 for used letters. The row lengths must match letterRows: 8,
        // 10 and 8.
        keyFonts = new int [][] {
            {
                screen.puzzle.usedLetters[0] ? 8 : 6, screen.puzzle.usedLetters[1] ? 7 : 5, screen.puzzle.usedLetters[2] ? 7 : 5, screen.puzzle.usedLetters[3] ? 7 : 5, screen.puzzle.usedLetters[4] ? 8 : 6, screen.puzzle.usedLetters[5] ? 7 : 5, screen.puzzle.usedLetters[6] ? 7 : 5, screen.puzzle.usedLetters[7] ? 7 : 
                5
            }
            , {
                screen.puzzle.usedLetters[8] ? 8 : 6, screen.puzzle.usedLetters[9] ? 7 : 5, screen.puzzle.usedLetters[10] ? 7 : 5, screen.puzzle.usedLetters[11] ? 7 : 5, screen.puzzle.usedLetters[12] ? 7 : 5, screen.puzzle.usedLetters[13] ? 7 : 5, screen.puzzle.usedLetters[14] ? 8 : 6, screen.puzzle.usedLetters[15] ? 7 : 5, 
                screen.puzzle.usedLetters[16] ? 7 : 5, screen.puzzle.usedLetters[17] ? 7 : 5
            }
            , {
                screen.puzzle.usedLetters[18] ? 7 : 5, screen.puzzle.usedLetters[19] ? 7 : 5, screen.puzzle.usedLetters[20] ? 8 : 6, screen.puzzle.usedLetters[21] ? 7 : 5, screen.puzzle.usedLetters[22] ? 7 : 5, screen.puzzle.usedLetters[23] ? 7 : 5, screen.puzzle.usedLetters[24] ? 7 : 5, screen.puzzle.usedLetters[25] ? 7 : 
                5
            }
        };
        // Outside state 8, letterMode overrides the usedLetters marks: mode 2 gives every vowel
        // key font 8, and mode 1 gives every consonant key, Y included, font 7.
        if(screen.state != 8) {
            if(screen.letterMode == 2) {
                keyFonts[0][4] = keyFonts[0][0] = 8;
                keyFonts[1][6] = keyFonts[1][0] = 8;
                keyFonts[2][2] = 8;
            }
            else if(screen.letterMode == 1) {
                keyFonts[0][7] = keyFonts[0][6] = keyFonts[0][5] = keyFonts[0][3] = keyFonts[0][2] = keyFonts[0][1] = 7;
                keyFonts[1][9] = keyFonts[1][8] = keyFonts[1][7] = keyFonts[1][5] = keyFonts[1][4] = keyFonts[1][3] = keyFonts[1][2] = keyFonts[1][1] = 7;
                keyFonts[2][7] = keyFonts[2][6] = keyFonts[2][5] = keyFonts[2][4] = keyFonts[2][3] = keyFonts[2][1] = keyFonts[2][0] = 7;
            }
        }
        // The bonus row gets no key mark; its text is colored by the colors array instead. For
        // example, row 2 with cursorCol 1 marks keyFonts[2][0], the key 'S'.
        if(cursorRow != 3 && (!selectionHidden || screen.state == 8)) {
            // Gives the selected key font 4. Row 1 keys are indexed by cursorCol directly; the
            // other rows use cursorCol - 1.
            keyFonts[cursorRow][cursorRow != 1 ? cursorCol - 1 : cursorCol] = 4;
        }
        for(int i = 0; i < letterRows.length; i++) {
            TextRenderer.drawText(g, letterRows[i], 0, -1, top + i * rowHeight, false, i == cursorRow, keyFonts[i], 0, 0, screen.blinkFrame);
        }

        // Green outline for the selection box.
        g.setColor(65280);

        if(cursorRow == 0 && cursorCol == 1) {
            cursorOffset = -3;
        }
        else if(cursorRow == 1 && cursorCol == 0) {
            cursorOffset = -3;
        }
        else if(cursorRow == 2 && cursorCol == 1) {
            cursorOffset = -3;
        }
        else if(cursorRow == 0) {
            cursorOffset = 5;
        }
        else if(cursorRow == 1) {
            cursorOffset = 5;
        }
        else if(cursorRow == 2) {
            cursorOffset = 5;
        }
        else {
            cursorOffset = 6;
        }

        // Box x is 120 minus half the row width, plus the width of the text before the key, plus
        // cursorOffset. In row 0 with cursorCol 3 the prefix is substring(0, 4), "A B ", so the
        // box moves right by the width of A and B with their spaces. Row 1 uses cursorCol * 2
        // because its columns start at 0.
        switch(cursorRow) {
            case 0:
            case 2:
                g.drawRect((120 - TextRenderer.getTextWidth(letterRows[cursorRow], 0) / 2 + TextRenderer.getTextWidth(letterRows[cursorRow].substring(0, (cursorCol - 1) * 2), 0)) + cursorOffset, -7 + top + rowHeight * cursorRow + 1, TextRenderer.getTextWidth("" + (char)currentLetter(), 0) + 1 + 4, (rowHeight - 1) + 3);
                break;
    
            case 1:
                g.drawRect((120 - TextRenderer.getTextWidth(letterRows[cursorRow], 0) / 2 + TextRenderer.getTextWidth(letterRows[cursorRow].substring(0, cursorCol * 2), 0)) + cursorOffset, -7 + top + rowHeight * cursorRow + 1, TextRenderer.getTextWidth("" + (char)currentLetter(), 0) + 1 + 4, (rowHeight - 1) + 3);
                break;
    
            case 3:
                // On the bonus row the box surrounds the left arrow for columns 0 to 2, the text
                // for columns 3 to 6 and the right arrow for any higher column.
                switch(cursorCol) {
                    case 0:
                    case 1:
                    case 2:
                        g.drawRect((115 - TextRenderer.getTextWidth(bonusText, 0) / 2) - arrowImage.getWidth() / 2 - 1, top + 3 * rowHeight - 1, arrowImage.getWidth() / 2 + 1, arrowImage.getHeight() + 1);
                        break;
        
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        g.drawRect((120 - TextRenderer.getTextWidth(bonusText, 0) / 2) - 2 - 1, (-7 + ((top + 3 * rowHeight) - 1)) + 2, TextRenderer.getTextWidth(bonusText, 0) + 3 + 1, TextRenderer.getLineHeight(0) - 5);
                        break;
        
                    default:
                        g.drawRect((124 + TextRenderer.getTextWidth(bonusText, 0) / 2 + arrowImage.getWidth() / 2) - arrowImage.getWidth() / 2, top + 3 * rowHeight - 1, arrowImage.getWidth() / 2 + 1, arrowImage.getHeight() + 1);
                        break;
                }
                break;
        }

        // The arrows image is clipped to half its width each time: the left half shows left of the
        // text, and with anchor 24 (TOP | RIGHT) the right half shows right of it. Each half uses
        // the highlight image while the cursor is in that arrow's zone.
        if(hasBonus) {
            TextRenderer.drawText(g, "     " + bonusText + "       ", 7, -1, (top + 3 * rowHeight) - 1, false, 3 == cursorRow, colors, 0, 0, screen.blinkFrame);
            g.setClip((115 - TextRenderer.getTextWidth(bonusText, 0) / 2) - arrowImage.getWidth() / 2, top + 3 * rowHeight, arrowImage.getWidth() / 2, arrowImage.getHeight());
            if(cursorRow == 3 && (cursorCol == 0 || cursorCol == 1 || cursorCol == 2)) {
                g.drawImage(arrowHighlightImage, (120 - TextRenderer.getTextWidth(bonusText, 0) / 2 - arrowImage.getWidth() / 2) - 5, top + 3 * rowHeight, 20);
            }
            else {
                g.drawImage(arrowImage, (120 - TextRenderer.getTextWidth(bonusText, 0) / 2 - arrowImage.getWidth() / 2) - 5, top + 3 * rowHeight, 20);
            }
            g.setClip((125 + TextRenderer.getTextWidth(bonusText, 0) / 2 + arrowImage.getWidth() / 2) - arrowImage.getWidth() / 2, top + 3 * rowHeight, arrowImage.getWidth() / 2, arrowImage.getHeight());
            if(cursorRow == 3 && (cursorCol == 7 || cursorCol == 8 || cursorCol == 9)) {
                g.drawImage(arrowHighlightImage, (120 + TextRenderer.getTextWidth(bonusText, 0) / 2 + arrowImage.getWidth() / 2) + 5, top + 3 * rowHeight, 24);
            }
            else {
                g.drawImage(arrowImage, (120 + TextRenderer.getTextWidth(bonusText, 0) / 2 + arrowImage.getWidth() / 2) + 5, top + 3 * rowHeight, 24);
            }
        }
        // Restores the full 240 by 320 clip that the arrow drawing narrowed.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * A row move sets rowMoved, which lets skipUsedKeys search along the new row and then into
     * other rows.
     */
    public final void moveRow(boolean flag, byte type) {

        // True moves down a row and false moves up; clampCursor wraps a row that goes past either
        // end.
        int i = flag ? 1 : -1;
        cursorRow += i;
        rowMoved = true;
        clampCursor(flag, type);
    }

    /**
     * Moves one key right when flag is true and left otherwise. On the bonus row it instead jumps
     * between three zones, left arrow, text and right arrow, wrapping at the ends: from the text,
     * right gives 7 and left gives 2.
     */
    public final void moveColumn(boolean flag, byte type) {

        int i = flag ? 1 : -1;
        if(cursorRow == 3) {
            switch(cursorCol) {
                case 0:
                case 1:
                case 2:
                    cursorCol = i != 1 ? 7 : 4;
                    break;
    
                case 3:
                case 4:
                case 5:
                case 6:
                    cursorCol = i != 1 ? 2 : 7;
                    break;
    
                default:
                    cursorCol = i != 1 ? 4 : 2;
                    break;
            }
        }
        else {
            cursorCol += i;
        }
        rowMoved = false;
        clampCursor(flag, type);
    }

    /**
     * Wraps the row between 0 and the last row, or else brings cursorCol back into range, with
     * only one of these fixes per call. It then moves off unusable keys and flags this board and
     * the screen for redraw.
     */
    private void clampCursor(boolean flag, byte type) {

        // Last row index: 2 normally, 3 while the bonus row is shown.
        int l = !hasBonus ? 2 : 3;
        if (cursorRow < 0) {
            cursorRow = l;
        }
        else if (cursorRow > l) {
            cursorRow = 0;
        }
        else if (cursorCol < minColumns[cursorRow]) {
            // Below the range, a row move clamps to the first column and a column move wraps to
            // the last: moving left from 'A' (cursorCol 1 to 0) gives cursorCol 8, which is 'H'.
            cursorCol = rowMoved ? minColumns[cursorRow] : maxColumns[cursorRow] - 1;
        }
        else if (cursorCol >= maxColumns[cursorRow]) {
            // Past the range, a row move clamps to the last column and a column move wraps to the
            // first. Going up from 'R' (row 1, cursorCol 9) leaves 9 on row 0, which becomes 8,
            // 'H'.
            cursorCol = rowMoved ? maxColumns[cursorRow] - 1 : minColumns[cursorRow];
        }
        // currentLetter returns negative codes on the bonus row, so skipUsedKeys is not run there.
        if(hasBonus && cursorRow == 3) {
            //skip
        }
        else {
            skipUsedKeys(flag, type);
        }
        needsRedraw = true;
        screen.needsRedraw = true;
    }


    /**
     * Walks the cursor until it rests on an unused letter that type allows: type 2 excludes vowels
     * and type 1 excludes consonants. Column moves keep the move's direction. Row moves scan right
     * first and use v, the vertical direction, when changing rows.
     */
    private void skipUsedKeys(boolean flag, byte type) {

        int v = 1;
        // Starting column, restored when a search after a row move changes rows.
        int i = cursorCol;

        int col_offset = flag ? 1: -1;
        if(rowMoved) {
            col_offset = 1;
            v = flag != true ? -1 : 1;
        }

        // usedLetters is indexed by letter code minus 65, so 0 is 'A' and 25 is 'Z'.
        while(screen.puzzle.usedLetters[currentLetter() - 65] ||
                isVowel(currentLetter()) && type == 2 ||
                !isVowel(currentLetter()) && type == 1)
            {
            cursorCol += col_offset;
            // After a row move the search turns left at the right end. On column moves it wraps to
            // the start of the row.
            if(cursorCol >= maxColumns[cursorRow]) {
                if(rowMoved) {
                    col_offset = -col_offset;
                    cursorCol += col_offset;
                }
                else {
                    cursorCol = minColumns[cursorRow];
                }
            }
            else if(cursorCol < minColumns[cursorRow]) {
                // After a row move, passing the left end moves the search to the next row in v's
                // direction, restarting at the original column. Rows wrap within 0..2.
                if(rowMoved) {
                    cursorCol = i;
                    cursorRow += v;
                    col_offset = 1;
                }
                else {
                    cursorCol = maxColumns[cursorRow] - 1;
                }
                if(cursorRow > 2) {
                    cursorRow = 0;
                }
                else if(cursorRow < 0) {
                    cursorRow = 2;
                }
            }
        }
    }

    /**
     * Letter rows add the key counts of earlier rows, (length + 1) / 2 each, to cursorCol, minus
     * one outside row 1, since those rows start at column 1. Row 2 with cursorCol 1 gives 8 + 10 +
     * 1 - 1 = 18, and 18 + 65 = 83, 'S'. The bonus row returns -2 for the left arrow zone, -10 for
     * the text and -3 for the right arrow.
     */
    public final byte currentLetter() {

        byte x = 0;

        if(cursorRow == 3) {
            switch(cursorCol) {
                case 0:
                case 1:
                case 2:
                    return -2;
    
                case 3:
                case 4:
                case 5:
                case 6:
                    return -10;
            }
            return -3;
        }
        for(int i = 0; i < cursorRow; i++) {
            x += (letterRows[i].length() + 1) / 2;
        }

        byte j = (byte)(x + cursorCol);
        if(cursorRow != 1) {
            j--;
        }
        j += 65;
        return j;
    }

    /**
     * Marks the letter under the cursor as used and returns true, or returns false if it was
     * already used. The cursor must be on a letter row, since bonus-row codes are negative.
     */
    public final boolean claimLetter() {

        if(!screen.puzzle.usedLetters[currentLetter() - 65]) {
            screen.puzzle.usedLetters[currentLetter() - 65] = true;
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Only uppercase A, E, I, O and U count; Y and lowercase codes return false.
     */
    public static final boolean isVowel(byte letter) {
        switch(letter) {
            case 65: // 'A'
            case 69: // 'E'
            case 73: // 'I'
            case 79: // 'O'
            case 85: // 'U'
                return true;

        }
        return false;
    }


    /**
     * Inverse of currentLetter for codes 65 to 90. Index 18 and up goes to row 2 at index - 17, 8
     * and up to row 1 at index - 8, and the rest to row 0 at index + 1. 'K' (index 10) gives row
     * 1, cursorCol 2.
     */
    public final void setCursorForLetter(byte letter) {

        if(letter - 65 >= 18) {
            cursorRow = 2;
            cursorCol = (letter - 65) - 17;
        }
        else if(letter - 65 >= 8) {
            cursorRow = 1;
            cursorCol = (letter - 65) - 8;
        }
        else {
            cursorRow = 0;
            cursorCol = (letter - 65) + 1;
        }
    }


}
