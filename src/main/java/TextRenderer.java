import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {

    // Font images indexed by font index; several indices share the same image.
    private static Image[] iglTextFont = new Image[13];

    // Packed glyph table. Three rows, one per glyph group:
    //   row 0 = caps fonts (default)
    //   row 1 = text fonts (indices 9-11)
    //   row 2 = puzzle font (index 12)
    //
    // Each int encodes (MSB -> LSB):
    //   [31-24] source X      — x of the glyph on the font image
    //   [23-15] source Y      — y of the glyph on the font image
    //   [14-10] draw Y offset — added to the line's y when drawing
    //   [ 9- 5] glyph width   — source region width, also the advance width
    //   [ 4- 0] glyph height  — source region height
    private static final int[][] iglTextChars = {
        { // Row 0: caps fonts
            1012875522, 387254449, 241107174, 471140849, 503316853, 625510960, 722798033,
            358547590, 247, 117440759, 910723600, 1230508460, 157235367, 694100260, 610220197, 957679921, 1108673937,
            1310000369, 1967505, 203294097, 404620721, 622724497, 824051089, 1025377681, 1226704273, 2524561, 811076781,
            1179159727, 894963021, 6232360, 1062735181, 203851153, 405178001, 740722065, 942048657, 1143375249, 3081617,
            204408177, 388957553, 573506961, 774833553, 976159985, 1093600625, 3638705, 221742449, 406291953, 657950097,
            859276721, 1077380497, 4195793, 239076753, 440403313, 624952689, 809502097, 1010828657, 1195378161, 4752753,
            189302129, 373851473, 687867125, 805307765, 989857013, 425657702, 845105476, 1263047022, 671842674, 5312846,
            856392050, 173085038, 1040941330, 1191186803, 1175159154, 541623473, 754931, 1376594, 169148594, 357634542,
            609292654, 793842030, 118198643, 302748019, 978391310, 1112609102, 253034770, 1280381294, 5771630,
            190321134, 441979246, 487297395, 626528622, 234882327, 1107298485, 369100055, 1147100193, 1163877409,
            1180654625
        },
        { // Row 1: text fonts
            1680489698, 1006636174, 740953319, 1073745230, 587204944, 1241517518, 1476398446, 858393735, 3281,
            100666577, 925502695, 2760010, 1042953350, 1412049091, 1277834372, 1660947694, 1778389326, 561390,
            118001998, 285774158, 453546318, 621318478, 789090638, 956862766, 1107857742, 1275629902, 170531978,
            1830657164, 237641034, 1110058310, 405413194, 1443401006, 1594396142, 1020270, 185569582, 336564526,
            487559502, 655331598, 789549326, 923767118, 1091539246, 1242534030, 1309643022, 1443860814, 1611632910,
            1745850766, 1478990, 169251118, 320246062, 855642415, 471241006, 622235950, 773230926, 941003054,
            1091998062, 1276547534, 1511428462, 1695977806, 1937710, 201328817, 152930542, 285214897, 573180234,
            1512717635, 2399499, 270373166, 136617227, 421368078, 270834955, 555585742, 656252174, 790466830, 924684430,
            754979024, 991793454, 1142788238, 405052811, 606379275, 740597003, 1209900334, 1360895278, 874814667,
            975478059, 1511887054, 1126472971, 1260690699, 1394908587, 1613012267, 1612553518, 1764007211, 369102033,
            1763544206, 469765361, 1797936161, 1344944260, 1814713377
        },
        { // Row 2: puzzle font
            924595233, 822086728, 521931908, 855641288, 2218, 452988169, 330984, 589040708, 83889258, 134220906,
            622595236, 857019590, 706487364, 840703074, 891036738, 117771400, 184880296, 268766344, 335875272,
            436538536, 520424648, 621087912, 704973992, 788860072, 872746152, 593096, 1643590, 101258312, 35198150,
            740038852, 135861446, 134810792, 218696968, 352914632, 453577928, 554241224, 654904520, 755567784,
            839453864, 855240, 101518504, 185404488, 218959016, 302845128, 403508392, 487394536, 604834984, 688721096,
            789384392, 587205833, 1117384, 101780680, 202443976, 303107240, 386993352, 487656680, 605097160, 705760456,
            806423720, 184552554, 687869065, 234884202, 438045861, 2044097, 236524742, 1379496, 337188006, 85265576,
            421074086, 754976905, 169153704, 253037736, 336923720, 285215850, 370478280, 471141448, 504960262,
            639177894, 723063974, 504698024, 588584104, 806950022, 874058918, 672468104, 1840262, 68949158, 152835334,
            287052966, 739579048, 370939014, 335547530, 823462984, 402656362, 102708257, 119485473, 136262689,
            153039905, 169817121, 186594337, 203371553, 220148769, 236925985, 253703201, 270480417, 287257633,
            304034849, 320812065, 337589281, 354366497, 371143713, 387920929, 404698145, 421475361, 438252577,
            455029793, 471807009, 488584225, 505361441, 522138657, 538915873, 555693089, 572470305, 589247521,
            606024737, 622801953, 639579169, 656356385, 673133601, 689910817, 706688033, 723465249, 740242465,
            757019681, 773796897, 790574113, 807351329, 824128545, 840905761, 857682977, 874460193, 891237409,
            908014625, 924791841, 941569057, 2077729, 18854945, 35632161, 52409377, 69186593, 85963809, 102741025,
            119518241, 136295457, 153072673, 169849889, 186627105, 203404321, 220181537, 236958753, 253735969,
            270513185, 287290401
        }
    };

    // -- Font metrics -------------------------------------------------------

    // Line-height tables, one entry per glyph group:
    //   [0] caps fonts   [1] text fonts   [2] puzzle font
    public static byte[] iglTextHeights = { 30, 21, 13 };
    private static byte[] iglTextHeightsOld = { 22, 15, 10 };

    // Per-glyph width table, indexed [glyphGroup][glyphIndex]. Only the
    // length of row 0 is read, as the upper bound for valid glyph indices;
    // advance widths come from iglTextChars.
    private static byte[][] iglTextWidths = {
        {
            3, 4, 7, 10, 10, 10, 14, 4, 6, 6, 7, 10, 4, 6, 4, 7, 10, 7, 10, 10, 10, 10, 10, 9, 10,
            10, 4, 4, 10, 10, 10, 9, 15, 11, 9, 9, 10, 8, 8, 10, 9, 4, 8, 10, 8, 12, 10, 9, 9, 9, 9, 9, 10, 9, 11, 14,
            11, 10, 9, 5, 7, 5, 10, 10, 8, 9, 8, 8, 8, 6, 8, 8, 4, 6, 9, 4, 12, 8, 8, 9, 9, 6, 9, 6, 8, 8, 13, 9, 9, 9,
            6, 4, 7, 4, 8, 9, 15, 15, 9, 11, 11, 11, 11, 11, 11, 13, 9, 8, 8, 8, 8, 5, 5, 6, 7, 10, 9, 9, 9, 9, 9, 9, 9,
            9, 9, 9, 10, 9, 8, 12, 12, 12, 12, 12, 12, 13, 9, 9, 9, 9, 9, 5, 5, 6, 7, 9, 8, 9, 9, 9, 9, 9, 8, 8, 8, 8,
            9, 8, 9, 8, 15
        },
        {
            3, 2, 4, 7, 6, 10, 7, 2, 3, 3, 5, 6, 2, 4, 2, 5, 5, 4, 5, 5, 5, 5, 6, 6, 6, 6, 2, 2, 7, 7, 7, 5, 10, 7, 6,
            6, 6, 5, 5, 6, 6, 2, 5, 6, 5, 8, 6, 6, 6, 6, 6, 6, 6, 6, 7, 10, 7, 6, 6, 3, 5, 3, 7, 7, 6, 5, 5, 5, 5, 4, 5,
            5, 2, 3, 6, 2, 8, 5, 5, 5, 5, 4, 6, 4, 5, 6, 9, 6, 6, 5, 4, 2, 4, 2, 6, 5, 10, 10, 5, 7, 7, 7, 7, 7, 7, 9,
            6, 5, 5, 5, 5, 3, 3, 4, 4, 7, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 5, 6, 6, 6, 6, 6, 6, 8, 5, 5, 5, 5, 5, 3,
            3, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 5, 6, 5, 9
        },
        {
            3, 2, 4, 6, 5, 8, 7, 2, 3, 3, 5, 6, 2, 3, 2, 4, 5, 4, 6, 5, 6, 5, 5, 5, 5, 6, 2, 2, 6, 6, 6, 5, 8, 6, 6, 6,
            6, 5, 5, 6, 5, 2, 5, 6, 5, 7, 5, 6, 6, 6, 6, 6, 6, 5, 6, 7, 6, 6, 5, 3, 4, 3, 5, 6, 6, 5, 5, 5, 5, 4, 5, 5,
            2, 3, 6, 2, 8, 5, 5, 5, 5, 4, 5, 4, 5, 5, 8, 5, 5, 4, 4, 2, 3, 6, 5, 6, 8, 8, 5, 6, 6, 6, 6, 6, 6, 8, 5, 5,
            5, 5, 5, 3, 2, 2, 4, 6, 6, 5, 6, 6, 6, 5, 5, 5, 5, 5, 6, 5, 5, 5, 5, 5, 5, 5, 5, 7, 5, 5, 5, 5, 5, 3, 2, 3,
            3, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 4, 5, 5, 5, 4, 8
        }
    };

    private static String szCurrentText;
    private static String[] szCurrentTextLines = null;
    private static int    nCurrentTextOffset  = 0;
    private static int    nDisplayTextLines    = 7;
    private static Image  highlightLeft;
    private static Image  highlightRight;
    private static Image  particlesLeft;
    private static Image  particlesRight;

    // Cached height (pixels) of the menu particle strip images.
    private static int    particleHeight;

    // Scratch buffer of line-boundary pairs [startChar, endChar, ...] used by
    // wrapText().  Sized for 256 lines (512 ints).
    private static int[]  lineBounds = new int[512];

    /**
     * Maps a Unicode codepoint to a glyph index.  Returns 0 for unsupported
     * codepoints.  The caps and text fonts have glyphs up to 95 only, so for
     * them the codepoints from 0xA3 on are unsupported.
     *
     * Codepoint ranges and their glyph-index offsets:
     * <ul>
     *   <li>0x21 - 0x5F : subtract 32</li>
     *   <li>0x61 - 0x7D : subtract 33</li>
     *   <li>0x7E        : returns 94</li>
     *   <li>0x95        : subtract 56</li>
     *   <li>0x99        : subtract 60</li>
     *   <li>0xA0 - 0xA3 : subtract 67</li>
     *   <li>0xA9        : subtract 73</li>
     *   <li>0xAE        : subtract 77</li>
     *   <li>0xBF - 0xD6 : subtract 93</li>
     *   <li>0xD9 - 0xF6 : subtract 96</li>
     *   <li>0xF9 - 0xFF : subtract 99</li>
     * </ul>
     */
    public static final int getCharIndex(int codepoint, int fontIndex) {
        // Space (32) and every codepoint outside these ranges, such as '`' (96), give glyph 0 and
        // draw and advance as glyph 0. Examples: 'A' (65) gives 33 and 'a' (97) gives 64. Ranges
        // can land on the same index: 149, 153 and 160 all give 93, and 161 gives 94 like '~'.
        if (codepoint >= 163 && getGlyphGroup(fontIndex) != 2) {
            return 0;
        }
        if (codepoint >= 33 && codepoint <= 95) {
            return codepoint - 32;
        } else if (codepoint >= 97 && codepoint <= 125) {
            return codepoint - 33;
        } else if (codepoint == 126) {
            return 94;
        } else if (codepoint == 149) {
            return codepoint - 56;
        } else if (codepoint == 153) {
            return codepoint - 60;
        } else if (codepoint >= 160 && codepoint <= 163) {
            return codepoint - 67;
        } else if (codepoint == 169) {
            return codepoint - 73;
        } else if (codepoint == 174) {
            return codepoint - 77;
        } else if (codepoint >= 191 && codepoint <= 214) {
            return codepoint - 93;
        } else if (codepoint >= 217 && codepoint <= 246) {
            return codepoint - 96;
        } else if (codepoint >= 249 && codepoint <= 255) {
            return codepoint - 99;
        }
        return 0;
    }

    /**
     * Loads the menu highlight images and all font images.
     *
     * The recoloured caps fonts are produced by remapping palette entries of
     * /font_helvetica_caps_.png and baking a new image after each step.
     *
     * Font index to image mapping:
     * <pre>
     *  0, 5          - /font_helvetica_caps_.png
     *  1, 3, 4       - recoloured caps font
     *  2, 6          - recoloured caps font
     *  7, 8          - recoloured caps font
     *  9, 10, 11     - /font_helvetica_text.png
     * 12             - /font_puzzle_text.png
     * </pre>
     */
    public static final void loadAssets(int screenWidth, int screenHeight) {

        // Everything loads inside one try, so the first exception skips the rest of this block.
        try {
            highlightLeft   = IglImageLoader.loadImage("/menuHighlight.raw", 0);
            highlightRight  = IglImageLoader.loadImage("/menuHighlight.raw", 1);
            particlesLeft   = IglImageLoader.loadImage("/menuParticles.raw", 0);
            particlesRight  = IglImageLoader.loadImage("/menuParticles.raw", 1);
            // Must follow the particle load; drawText uses this height for the particle clip.
            particleHeight  = particlesRight.getHeight();

            // -- Primary caps font ---------------------------------------
            iglTextFont[0] = Image.createImage("/font_helvetica_caps_.png");

            // -- Secondary text font -------------------------------------
            iglTextFont[9] = Image.createImage("/font_helvetica_text.png");

            // -- Puzzle font ---------------------------------------------
            iglTextFont[12] = Image.createImage("/font_puzzle_text.png");

            PngSprite ext     = new PngSprite();

            // Load caps font as the PngSprite source for recolouring.
            ext.loadResource(1, "/font_helvetica_caps_.png");

            // Each later call takes as its first three arguments a colour that an earlier call
            // gave as its last three. These calls build on each other and must stay in this order.
            ext.updateEntry(102, 204, 255, 253, 142,  82);
            ext.updateEntry(  0,  51, 102, 109,   0,  47);

            // An image is baked only at these createImage calls. Fonts 2, 1 and 7 each capture
            // every updateEntry made before them, so font 7 reflects all nine.
            ext.createImage();
            iglTextFont[2] = Image.createImage(ext.image);

            ext.updateEntry(253, 142,  82, 255, 255, 254);
            ext.updateEntry(109,   0,  47, 172,  28,   1);

            ext.createImage();
            iglTextFont[1] = Image.createImage(ext.image);

            // From here fonts 4 and 6 only reuse images already baked for fonts 1 and 2, so the
            // edits that follow reach font 7 alone.
            ext.updateEntry(172,  28,   1, 230,  38,   0);
            iglTextFont[4] = iglTextFont[1];
            ext.updateEntry(255, 255, 254, 253, 142,  82);
            ext.updateEntry(230,  38,   0,  87,  14,   0);

            iglTextFont[6] = iglTextFont[2];

            ext.updateEntry(253, 142,  82,  90,  90,  90);
            ext.updateEntry( 87,  14,   0,   7,  14,  25);

            ext.createImage();
            iglTextFont[7] = Image.createImage(ext.image);
            iglTextFont[8] = iglTextFont[7];

            // Resolve aliases: each alias shares the same Image as its source.
            iglTextFont[5] = iglTextFont[0];
            // These aliases are set last, so a failure anywhere above leaves them null even when
            // fonts 0 and 9 loaded.
            iglTextFont[3] = iglTextFont[1];
            iglTextFont[10] = iglTextFont[9];
            iglTextFont[11] = iglTextFont[9];

        } catch (Exception exception) {
            // Loading failures are ignored; images not loaded stay null.
        }
    }

    /** Returns the glyph table row (0-2) used by a font index. */
    public static final byte getGlyphGroup(int fontIndex) {
        switch (fontIndex) {
            case 9:
            case 10:
            case 11:
                return 1;
            case 12:
                return 2;
            default:
                return 0;
        }
    }

    /** Returns the advance width in pixels for the requested glyph. */
    public static final byte getCharWidth(int fontIndex, int glyphIndex) {
        switch (fontIndex) {
            case 9:
            case 10:
            case 11:
                // Bits 9-5 hold the width. >> binds tighter than &, so this is (value >> 5) & 31,
                // at most 31 pixels.
                return (byte) (iglTextChars[1][glyphIndex] >> 5 & 0x1f);
            case 12:
                // The puzzle font gets two extra pixels of spacing.
                return (byte) ((iglTextChars[2][glyphIndex] >> 5 & 0x1f) + 2);
            default:
                return (byte) (iglTextChars[0][glyphIndex] >> 5 & 0x1f);
        }
    }

    /** Returns the line height for the requested font index. */
    public static final byte getLineHeight(int fontIndex) {
        switch (fontIndex) {
            case 9:
            case 10:
            case 11:
                return iglTextHeights[1];
            case 12:
                return iglTextHeights[2];
            default:
                return iglTextHeights[0];
        }
    }

    /**
     * Returns the total pixel width of {@code str} rendered with {@code fontIndex}.
     * Characters 0xFFFF and 0xA0 and a leading or trailing space are not counted.
     */
    public static final int getTextWidth(String str, int fontIndex) {
        int width = 0;
        int len   = str.length();

        for (int i = 0; i < len; i++) {
            char ch = str.charAt(i);

            // Characters 0xFFFF and 0xA0 add nothing, and a space adds nothing only as the first
            // or last character, so " AB " measures just A and B. drawText still advances for all
            // of these.
            if (ch != 65535 && ch != 160 && (!((i == 0 || i == len - 1) && ch == ' '))) {
                width += getCharWidth(fontIndex, getCharIndex(ch, fontIndex));
            }
        }

        return width;
    }

    /**
     * Wraps {@code text} to {@code maxWidth} and draws the visible lines,
     * starting at the current scroll offset.  Up to nDisplayTextLines lines are
     * shown; when the text has more lines, arrows mark that it can be scrolled.
     *
     * Parameters:
     *   text            - the text to wrap and draw; nothing is drawn if null
     *   fontIndex       - font index (index into iglTextFont)
     *   x               - x pos of each line (centred if -1)
     *   y               - y pos of the first line (block centred vertically if -1)
     *   maxWidth        - maximum line width in pixels
     *   reverse         - draws each line right to left from x
     *   flash           - draws the menu highlight around each line
     *   translationX    - horizontal display offset
     *   translationY    - vertical display offset
     *   tick            - animation counter for the highlight particles
     */
    public static final void drawWrappedText(Graphics graphics, String text, int fontIndex, int x, int y, int maxWidth, boolean reverse, boolean flash, int translationX, int translationY, int tick) {
        if (text == null) {
            return;
        }
        szCurrentText = text;
        int lineY = getTextY(y, fontIndex);
        szCurrentTextLines = wrapText(szCurrentText, maxWidth, fontIndex);
        int visibleLines;
        if (szCurrentTextLines.length > nDisplayTextLines) {
            visibleLines = nDisplayTextLines;
        } else {
            visibleLines = szCurrentTextLines.length;
        }
        if (lineY == -1) {
            // Centres the visible block around y 160. Half the line height is rounded down before
            // multiplying: for font 9, 21 / 2 = 10, times 7 lines gives lineY 90.
            lineY = 160 - getLineHeight(fontIndex) / 2 * visibleLines;
        }

        // Up arrow when scrolled down.
        if (szCurrentTextLines.length > nDisplayTextLines) {
            // 16777215 is 0xFFFFFF, white.
            graphics.setColor(16777215);
            if (nCurrentTextOffset > 0) {
                // The arrow is centred on x 120 and points up from the first line's y. It appears
                // only once the view is scrolled down.
                graphics.fillTriangle(116, lineY, 124, lineY, 120, lineY - 4);
            }
        }
        // Requires nCurrentTextOffset + visibleLines to stay within the line count. The offset
        // persists across calls, so it must be reset when shorter text is shown.
        for (int line = 0 + nCurrentTextOffset; line < visibleLines + nCurrentTextOffset; line++) {
            drawText(graphics, szCurrentTextLines[line], fontIndex, x, lineY, reverse, flash, null, translationX, translationY, tick);
            // Stops before a line would start lower than one line height above 320. lineY is left
            // just below the last drawn line, where the down arrow goes.
            if ((lineY += getLineHeight(fontIndex)) > 320 - getLineHeight(fontIndex)) {
                break;
            }
        }

        // Down arrow when more lines follow.
        if (szCurrentTextLines.length > nDisplayTextLines) {
            graphics.setColor(16777215);
            if (nCurrentTextOffset + nDisplayTextLines < szCurrentTextLines.length) {
                graphics.fillTriangle(116, lineY, 124, lineY, 120, lineY + 4);
            }
        }
    }

    /**
     * Returns the draw y for a font index: -1 stays -1, fonts 0-8 are moved
     * up by two pixels.
     */
    public static final int getTextY(int y, int fontIndex) {
        // -1 passes through unchanged so callers can still detect the centring request.
        if (y == -1) {
            return -1;
        }
        switch (fontIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return y - 2;
            default:
                return y;
        }
    }

    /**
     * Draws a single line of text.
     *
     * Parameters:
     *   str             - the string to draw
     *   fontIndex       - font index (index into iglTextFont)
     *   x               - x pos (centred if -1); right edge when reverse is set
     *   y               - y pos (160 if -1)
     *   reverse         - draws the string right to left from x
     *   flash           - draws the menu highlight around the string
     *   colorSeq        - optional font index for each drawn character
     *   translationX    - horizontal display offset
     *   translationY    - vertical display offset
     *   tick            - animation counter for the highlight particles
     */
    public static final void drawText(Graphics graphics, String str, int fontIndex, int x, int y, boolean reverse, boolean flash, int[] colorSeq, int translationX, int translationY, int tick) {
        int offsetY = 0;
        int imageIndex = 0;
        // Kept so the font passed in can be restored after each colorSeq override.
        final int origImageIndex = fontIndex;

        // y goes through getTextY here too, so a caps-font line from drawWrappedText with an
        // explicit y ends up 4 pixels above that y. When y is -1, the line sits at 160, half of
        // the 320-pixel height, without the 2-pixel lift.
        if ((y = getTextY(y, fontIndex)) != -1) {
            offsetY = y;
        } else {
            offsetY = 160;
        }

        int cx;
        if (x == -1) {
            int len = getTextWidth(str, fontIndex);

            // For odd widths the spare pixel goes to the left. A 21-pixel line starts at 120 - 10
            // - 1 = 109, a 20-pixel line at 110.
            cx = 120 - (len >> 1) - (len % 2 == 1 ? 1 : 0);
        } else {
            cx = x;
        }

        if (flash) {
            int len = getTextWidth(str, fontIndex);
            graphics.setClip(0, 0, 240, 320);
            // Vertical placement uses the caps line height for every font: 30 / 2 - 11 puts the
            // highlight 4 pixels below offsetY. The two images sit 6 pixels outside each end of
            // the text.
            graphics.drawImage(highlightRight, cx - 6, offsetY + iglTextHeights[0] / 2 - 11, Graphics.TOP | Graphics.RIGHT);
            graphics.drawImage(highlightLeft, (cx + len) + 6, offsetY + iglTextHeights[0] / 2 - 11, Graphics.TOP | Graphics.LEFT);
            // The clip keeps the particles in the band left of cx - 6, so they never cross the
            // text. particleHeight, set in loadAssets, gives the band its height.
            graphics.setClip(0, offsetY + iglTextHeights[0] / 2 - 6, cx - 6, particleHeight);
            // Two copies half a cycle apart (tick and tick + 50) move outward from x 120 and
            // repeat every 100 ticks. At tick 30 their right edges sit 36 and 86 pixels left of
            // centre.
            graphics.drawImage(particlesRight, 120 - tick % 100 - 6, offsetY + iglTextHeights[0] / 2 - 8, Graphics.TOP | Graphics.RIGHT);
            graphics.drawImage(particlesRight, 120 - (tick + 50) % 100 - 6, offsetY + iglTextHeights[0] / 2 - 8, Graphics.TOP | Graphics.RIGHT);
            graphics.setClip((cx + len) + 6, offsetY + 4, cx - 1, particleHeight);
            graphics.drawImage(particlesLeft, 120 + tick % 100 + 6, offsetY + iglTextHeights[0] / 2 - 8, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(particlesLeft, 120 + (tick + 50) % 100 + 6, offsetY + iglTextHeights[0] / 2 - 8, Graphics.TOP | Graphics.LEFT);
        }

        // Resets the clip to the full 240 x 320 area on every call, so glyphs are not cut by the
        // particle clip; any clip the caller set is replaced.
        graphics.setClip(0, 0, 240, 320);

        int size        = str.length();
        byte fontGrpIdx = getGlyphGroup(fontIndex);
        if (!reverse) {
            for (int i = 0; i < size; i++) {
                int idx = getCharIndex(str.charAt(i), fontIndex);
                byte w = getCharWidth(fontIndex, idx);

                if (idx > -1 && idx < iglTextWidths[0].length) {
                    // colorSeq entries are used only for characters whose glyph index is not 0, so
                    // spaces and unsupported characters take none; the array needs one entry per
                    // other character. An entry swaps only the image. Width and source region
                    // still come from the original font's group, so entries must be font indices
                    // of that group (0-8 for caps fonts).
                    if (colorSeq != null && idx != 0) {
                        fontIndex = colorSeq[imageIndex++];
                    }

                    // Glyphs entirely outside the 240-pixel width are skipped but still advance
                    // cx, so later glyphs keep their place.
                    if (cx + translationX < 240 && cx + translationX + w > 0) {
                        int region = iglTextChars[fontGrpIdx][idx];
                        // Fields unpack as in the iglTextChars layout: 8 bits of source x, 9 bits
                        // of source y (up to 511), and 5 bits each for y offset, width and height
                        // (up to 31). Transform 0 draws the region unrotated, and anchor 0 is
                        // treated as TOP|LEFT.
                        graphics.drawRegion(iglTextFont[fontIndex], (region >> 24) & 255, (region >> 15) & 511, (region >> 5) & 31, region & 31, 0, cx + translationX, ((offsetY + translationY) + ((region >> 10) & 31)), 0);
                    }
                    cx += w;
                    // Restores the font passed in, so a colorSeq entry affects just one character.
                    fontIndex = origImageIndex;
                }
            }
        } else {
            for (int i = size - 1; i > -1; i--) {
                int idx = getCharIndex(str.charAt(i), fontIndex);
                byte w = getCharWidth(fontIndex, idx);
                // The reverse path moves cx left by the glyph width before drawing, so x is the
                // right edge of the text, and cx moves even when the glyph is culled. Here
                // translation is used only for culling, not when drawing, and colorSeq is not
                // read.
                if (idx > -1 && idx < iglTextWidths[0].length && (cx -= w) + translationX < 240 && cx + translationX + w > 0) {
                    int region = iglTextChars[fontGrpIdx][idx];
                    graphics.drawRegion(iglTextFont[fontIndex], (region >> 24) & 255, (region >> 15) & 511, (region >> 5) & 31, region & 31, 0, cx, (offsetY + ((region >> 10) & 31)), 0);
                }
            }
        }
    }

    /**
     * Breaks a multi-line string into individual lines that each fit within
     * {@code maxWidth} pixels when rendered with {@code fontIndex}.
     *
     * <p>Word-wrap rules:
     * <ul>
     *   <li>A newline ('\n') character forces an immediate line break.</li>
     *   <li>A line that reaches the width limit is broken at its last space,
     *       or before the last measured character when it has no space.</li>
     *   <li>The internal storage buffer ({@code lineBounds}) holds at most
     *       256 lines; further text is dropped.</li>
     * </ul>
     *
     * @param str       source string, may contain newline characters
     * @param maxWidth  maximum permitted pixel width per output line
     * @param fontIndex text font index used for width measurement
     * @return array of broken line strings; never null but may be empty if
     *         {@code str} is null
     */
    public static final String[] wrapText(String str, int maxWidth, int fontIndex) {
        // Null guard: callers expect a valid (possibly empty) array.
        if (str == null) {
            return new String[0];
        }

        int lineCursor = 0;  // index of the first character of the current line
        int pairCount  = 0;  // next free slot in lineBounds

        // An empty string skips this loop and yields a zero-length array, which drawWrappedText
        // draws as nothing.
        while (lineCursor < str.length()) {
            int scanIndex   = lineCursor; // index of the next character to measure
            int breakReason = -2;         // -2 = overflowed, -1 = newline or end, >=0 = space index
            int pixelWidth  = 0;          // accumulated pixel width of current line

            // The character that brings pixelWidth to maxWidth or more is measured before the loop
            // ends, so on overflow scanIndex already points one past it. Example: with glyphs 4
            // pixels wide and maxWidth 10, the loop stops after three characters at 12 pixels.
            for (; pixelWidth < maxWidth; scanIndex++) {
                if (scanIndex == str.length()) {
                    breakReason = -1;  // end-of-string
                    break;
                }

                char current = str.charAt(scanIndex);

                if (current == '\n') {
                    breakReason = -1;  // explicit newline
                    break;
                }

                if (current == ' ') {
                    breakReason = scanIndex;  // remember most-recent space position
                }

                int glyphIndex = getCharIndex(current, fontIndex);
                pixelWidth += getCharWidth(fontIndex, glyphIndex);
            }

            int trimIndex;

            // A space seen before the limit wins over a forced break, but reaching the end or a
            // newline sets breakReason to -1, so a final line that fits keeps its spaces.
            // Continuing the example, a forced break keeps two characters (8 pixels) and the third
            // starts the next line.
            if (breakReason > -1) {
                // Break at the last space to avoid splitting a word.
                trimIndex = breakReason;
            } else if (breakReason == -2) {
                // Forced break before the character that overflowed the line.
                trimIndex = scanIndex - 1;
            } else {
                // breakReason == -1: end-of-string or newline.
                trimIndex = scanIndex;
            }

            // lineBounds is one static buffer, so wrapText must not run on two threads at once.
            lineBounds[pairCount++] = lineCursor;
            lineBounds[pairCount++] = trimIndex;

            // Guard against overflowing the 256-line storage array
            // (each line occupies two slots: start + end).
            if (((pairCount / 2) + 1) > (lineBounds.length / 2)) {
                break;
            }

            // A forced break resumes at the cut character; otherwise the
            // space or newline is skipped.
            if (breakReason == -2) {
                // Precondition: maxWidth must be larger than any single glyph. If the first
                // character alone reaches maxWidth, trimIndex equals lineCursor, the line is empty
                // and the cursor does not move, so empty lines repeat until the 256-line limit.
                lineCursor = trimIndex;
            } else {
                // Skipping one character drops the space or newline at the break. Text ending in
                // '\n' therefore gets no trailing empty line, while "\n\n" gives two empty lines.
                lineCursor = trimIndex + 1;
            }
        }

        // Materialise substrings from the recorded start/end index pairs.
        String[] brokenLines = new String[pairCount / 2];

        for (int lineIdx = 0; lineIdx < (pairCount / 2); lineIdx++) {
            brokenLines[lineIdx] = str.substring(
                lineBounds[lineIdx * 2],
                lineBounds[(lineIdx * 2) + 1]);
        }

        return brokenLines;
    }

    /** Scrolls the wrapped text up by one line. */
    public static final void scrollTextUp() {
        // Pre-decrement then clamp keeps the offset at 0 or above.
        if (--nCurrentTextOffset < 0) {
            nCurrentTextOffset = 0;
        }
    }

    /** Scrolls the wrapped text down by one line, if it has more lines than are shown. */
    public static final void scrollTextDown() {
        // The && keeps the offset from growing when every line fits. The offset is clamped to the
        // last full page: 10 lines with 7 shown allows offsets 0-3. szCurrentTextLines is null
        // until drawWrappedText has run.
        if (szCurrentTextLines.length > nDisplayTextLines && ++nCurrentTextOffset > szCurrentTextLines.length - nDisplayTextLines) {
            nCurrentTextOffset = szCurrentTextLines.length - nDisplayTextLines;
        }
    }

    /** Resets the scroll offset and the number of displayed lines. */
    public static final void resetTextScroll() {
        nCurrentTextOffset = 0;
        nDisplayTextLines = 7;
    }
}
