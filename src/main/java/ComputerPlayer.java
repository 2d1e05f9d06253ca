/**
 * Drives a computer-controlled contestant: one constructor rolls four skill values from a
 * difficulty level, and the game then asks the player for an action, a wheel landing position and
 * a letter. chooseAction weighs spinning, buying a vowel and solving from the revealed and
 * unrevealed letter counts, the skills and the money held, and sets solveReady, which
 * fallbackLetter reads later, so chooseAction must run before chooseLetter for that flag to match
 * the current board. chooseLetter starts from freshly randomized letter weights, adds 10 per
 * letter for each board pattern it matches, and then takes the best unused letter of the allowed
 * kind. chooseWheelSlot slides a window of consonantSkill slots around the 24-slot wheel, picks
 * the best-valued stretch and misses its centre by a random error that narrows as spinSkill rises.
 */
public final class ComputerPlayer {
    public String playerName;
    public int score;
    public int money;
    /**
     * Only the no-argument constructor sets this, to 5; the difficulty constructor leaves it at 0.
     */
    public byte turnsLeft;
    public int turns;
    public boolean hasMysteryPrize;
    public boolean hasJackpot;
    public boolean hasFreeSpin;
    /**
     * The four skills are set once by the difficulty constructor and stay 0 with the no-argument
     * one; at 0, every "11 - skill" below becomes 11, which gives the widest random spread.
     */
    public byte wordSkill;
    public byte spinSkill;
    public byte consonantSkill;
    public byte vowelSkill;
    public boolean active = true;
    /**
     * Set by chooseAction once the solve priority reaches its threshold; fallbackLetter then reads
     * a consonant straight from the board instead of guessing.
     */
    public boolean solveReady;
    public Cell avatar;

    // Base weight of each letter A..Z when guessing
    private byte[] letterWeights = new byte[]{28, 11, 23, 17, 37, 9, 13, 15, 18, 1, 6, 28, 15, 34, 17, 16, 1, 36, 30, 35, 9, 5, 7, 2, 9, 1};

    /**
     * chooseLetter replaces this array on each call, and boostLetters adds to it, so boosts never
     * carry over from one guess to the next.
     */
    private int[] letterScores = new int[26];

    /**
     * Leaves every skill at 0, so chooseWheelSlot uses a window of zero slots and always gets
     * bestStart 0.
     */
    public ComputerPlayer() {
        money = 0;
        turnsLeft = 5;
        playerName = "";
        avatar = new Cell();
    }

    public ComputerPlayer(int difficulty, int hair, int skin, int clothes, int playerIndex) {
        score = 0;
        money = 0;
        // playerIndex is zero-based, so index 0 appends "1" to the localized prefix.
        playerName = new StringBuffer().append(Localizer.strings[19]).append(playerIndex + 1).toString();
        // Each skill is a base plus a random offset. Difficulty 0 gives low consonant and spin
        // skill but a wordSkill base of 7, difficulty 2 gives consonant and vowel bases of 8 and a
        // wordSkill base of 1, so easier players put more weight on spinning in chooseAction.
        switch (difficulty) {
            case 0:
                consonantSkill = (byte) (1 + FixedMath.randomIndex(4));
                spinSkill = (byte) (1 + FixedMath.randomIndex(4));
                vowelSkill = (byte) (3 + FixedMath.randomIndex(4));
                wordSkill = (byte) (7 + FixedMath.randomIndex(4));
                break;
            case 1:
                consonantSkill = (byte) (4 + FixedMath.randomIndex(4));
                spinSkill = (byte) (3 + FixedMath.randomIndex(4));
                vowelSkill = (byte) (5 + FixedMath.randomIndex(4));
                wordSkill = (byte) (3 + FixedMath.randomIndex(6));
                break;
            case 2:
                consonantSkill = (byte) (8 + FixedMath.randomIndex(3));
                spinSkill = (byte) (5 + FixedMath.randomIndex(5));
                vowelSkill = (byte) (8 + FixedMath.randomIndex(3));
                wordSkill = (byte) (1 + FixedMath.randomIndex(7));
                break;
            // Any other difficulty value leaves all four skills at 0.
            default:
                consonantSkill = 0;
                spinSkill = 0;
                vowelSkill = 0;
                wordSkill = 0;
                break;
        }
        avatar = new Cell(hair, skin, clothes);
    }

    /**
     * Returns 0 when the spin priority is at least as high as the other two, 2 when the vowel
     * priority wins and no solve is ready, and 1 otherwise. Ties favour 0 because it is tested
     * first, and if every priority stays 0 the result is 0.
     */
    public final byte chooseAction(GameScreen gameScreen) {
        int spinPriority = 0;
        int vowelPriority = 0;
        int solvePriority = 0;
        int revealedCount = gameScreen.puzzle.countRevealedLetters();
        int remainingCount = gameScreen.puzzle.countUnrevealed();

        solveReady = false;

        // The sum test avoids dividing by zero on a board with no letters; noConsonantsShown keeps
        // the spin priority at 0.
        if (!gameScreen.noConsonantsShown && revealedCount + remainingCount != 0) {
            // Example: 6 revealed and 14 unrevealed give 1400 / 20 = 70, and wordSkill 3 with
            // vowelSkill 5 add 18 + 20, for 108.
            spinPriority += (remainingCount * 100) / (revealedCount + remainingCount) + wordSkill * 6 + vowelSkill * 4;
        }

        // A vowel is only considered with at least 250 money, and each full 250 held adds 4 more.
        if (!gameScreen.noVowelsShown && money >= 250) {
            // Dividing by 37, the weight of E, makes an unused E worth 100. With vowelSkill 5 and
            // 500 money: 100 + 20 + 8 = 128, which beats the spin score of 108 above.
            vowelPriority += (bestVowelWeight(gameScreen.puzzle) * 100) / 37
                    + (10 - vowelSkill) * 4
                    + (money / 250) * 4;
        }

        if (revealedCount + remainingCount != 0) {
            solvePriority += (revealedCount * 80) / (revealedCount + remainingCount) + consonantSkill * 2 + vowelSkill;
        }

        randomizeLetterWeights();

        // The threshold falls by 2 per consonantSkill point: 78 at skill 1 and 60 at skill 10.
        if (solvePriority >= -2 * consonantSkill + 80) {
            solveReady = true;
        }

        if (spinPriority >= solvePriority && spinPriority >= vowelPriority) {
            return 0;
        }
        // Even when the vowel score is highest, a ready solve or money under 250 sends the result
        // to 1.
        if (vowelPriority >= solvePriority && vowelPriority >= spinPriority && !solveReady && money >= 250) {
            return 2;
        }
        return 1;
    }

    /**
     * Returns the base weight of the first unused vowel in the order E, A, I, O, U.
     * Returns 0 once all five are used.
     */
    private int bestVowelWeight(PuzzleBoard puzzle) {
        // The weights are E 37, A 28, I 18, O 17 and U 9, so the result falls as the common vowels
        // get used.
        if (!puzzle.usedLetters[letterIndex('E')]) {
            return letterWeights[letterIndex('E')];
        }
        if (!puzzle.usedLetters[letterIndex('A')]) {
            return letterWeights[letterIndex('A')];
        }
        if (!puzzle.usedLetters[letterIndex('I')]) {
            return letterWeights[letterIndex('I')];
        }
        if (!puzzle.usedLetters[letterIndex('O')]) {
            return letterWeights[letterIndex('O')];
        }
        if (!puzzle.usedLetters[letterIndex('U')]) {
            return letterWeights[letterIndex('U')];
        }
        return 0;
    }

    /**
     * Expects an uppercase letter; any other character gives an index outside 0..25.
     */
    private byte letterIndex(char ch) {
        return (byte) (ch - 'A');
    }

    /**
     * The returned value is 28 minus the landing index. Example: bestStart 10 with a window of 5
     * aims at slot 12, an error of +3 lands on 15, and the result is 24 - 15 + 4 = 13. When the
     * subtraction leaves the index negative, Java's % keeps the sign and the result goes above 28.
     */
    public final int chooseWheelSlot(Wheel wheel) {
        int bestScore = 0;
        int bestStart = 0;
        byte windowSize = consonantSkill;
        int windowScore = 0;
        for (int i = 0; i < 24; i++) {
            windowScore = 0;
            for (int j = 0; j < windowSize; j++) {
                // The negative codes and 0 get fixed scores; any other slot value adds itself to
                // the window score.
                switch (wheel.slotValues[(i + j) % 24]) {
                    case -1:
                        windowScore -= 5000;
                        break;
                    case -2:
                        windowScore += 1000;
                        break;
                    case -3:
                        windowScore -= 2000;
                        break;
                    case -4:
                        windowScore += 500;
                        break;
                    case 0:
                        windowScore += 5000;
                        break;
                    default:
                        windowScore += wheel.slotValues[(i + j) % 24];
                        break;
                }
            }
            // bestScore starts at 0 and the test is strict, so only a positive window is recorded
            // and ties keep the earliest start; with no positive window the aim stays at slot 0.
            if (windowScore > bestScore) {
                bestScore = windowScore;
                bestStart = i;
            }
        }
        int landingIndex;
        // Chooses whether the miss error is added to the aim or subtracted from it; a higher
        // spinSkill narrows the range passed to randomIndex.
        if (1 + FixedMath.randomIndex(10) > 5) {
            landingIndex = (bestStart + windowSize / 2 + FixedMath.randomIndex(11 - spinSkill)) % 24;
        } else {
            landingIndex = (bestStart + windowSize / 2 - FixedMath.randomIndex(11 - spinSkill)) % 24;
        }
        return 24 - landingIndex + 4;
    }

    /**
     * forcedType 1 allows only vowels and forcedType 2 only consonants (see fallbackLetter); any
     * other value allows both.
     */
    public final byte chooseLetter(PuzzleBoard puzzle, byte forcedType) {
        letterScores = randomizeLetterWeights();

        // A skilled player takes an unused S at once when the puzzle title ends in S, unless only
        // vowels are allowed.
        if (puzzle.puzzle.title.endsWith("S") && consonantSkill > 5 && !puzzle.usedLetters[letterIndex('S')] && forcedType != 1) {
            return (byte) 'S';
        }
        // The tiers add up: with consonantSkill 9 or more every pattern list below is checked.
        // "IN" appears in two lists, so it can be boosted twice.
        if (consonantSkill > 8) {
            boostLetters(puzzle, "IES", (byte) 3);
            boostLetters(puzzle, "VES", (byte) 3);
            boostLetters(puzzle, "GING", (byte) 3);
            boostLetters(puzzle, "CHES", (byte) 3);
            boostLetters(puzzle, "IEVE", (byte) 3);
        }
        if (consonantSkill > 7) {
            boostLetters(puzzle, "CHR", (byte) 3);
            boostLetters(puzzle, "OUGH", (byte) 3);
            boostLetters(puzzle, "OUND", (byte) 3);
            boostLetters(puzzle, "OULD", (byte) 3);
            boostLetters(puzzle, "IGHT", (byte) 3);
        }
        if (consonantSkill > 6) {
            boostLetters(puzzle, "ING", (byte) 2);
            boostLetters(puzzle, "ATE", (byte) 2);
            boostLetters(puzzle, "FY", (byte) 2);
            boostLetters(puzzle, "EN", (byte) 2);
            boostLetters(puzzle, "ENT", (byte) 2);
            boostLetters(puzzle, "ITY", (byte) 2);
            boostLetters(puzzle, "ER", (byte) 2);
            boostLetters(puzzle, "OR", (byte) 2);
            boostLetters(puzzle, "AL", (byte) 2);
            boostLetters(puzzle, "ISE", (byte) 2);
            boostLetters(puzzle, "OUS", (byte) 2);
            boostLetters(puzzle, "FUL", (byte) 2);
            boostLetters(puzzle, "NCE", (byte) 2);
            boostLetters(puzzle, "NESS", (byte) 2);
            boostLetters(puzzle, "ABLE", (byte) 2);
            boostLetters(puzzle, "TION", (byte) 2);
            boostLetters(puzzle, "ARY", (byte) 2);
            boostLetters(puzzle, "DOM", (byte) 2);
            boostLetters(puzzle, "SHIP", (byte) 2);
            boostLetters(puzzle, "BILE", (byte) 2);
            boostLetters(puzzle, "CIAN", (byte) 2);
            boostLetters(puzzle, "SION", (byte) 2);
        }
        if (consonantSkill > 5) {
            boostLetters(puzzle, "SUB", (byte) 1);
            boostLetters(puzzle, "INTER", (byte) 1);
            boostLetters(puzzle, "DE", (byte) 1);
            boostLetters(puzzle, "CO", (byte) 1);
            boostLetters(puzzle, "BE", (byte) 1);
            boostLetters(puzzle, "OUT", (byte) 1);
            boostLetters(puzzle, "OVER", (byte) 1);
            boostLetters(puzzle, "UNDER", (byte) 1);
            boostLetters(puzzle, "RE", (byte) 1);
            boostLetters(puzzle, "TRI", (byte) 1);
            boostLetters(puzzle, "MIS", (byte) 1);
            boostLetters(puzzle, "PRE", (byte) 1);
            boostLetters(puzzle, "IN", (byte) 1);
            boostLetters(puzzle, "UN", (byte) 1);
            boostLetters(puzzle, "DIS", (byte) 1);
            boostLetters(puzzle, "TRANS", (byte) 1);
        }
        if (consonantSkill > 4) {
            boostLetters(puzzle, "OF", (byte) 0);
            boostLetters(puzzle, "THE", (byte) 0);
            boostLetters(puzzle, "AND", (byte) 0);
            boostLetters(puzzle, "AN", (byte) 0);
            boostLetters(puzzle, "IN", (byte) 0);
            boostLetters(puzzle, "ON", (byte) 0);
            boostLetters(puzzle, "TO", (byte) 0);
            boostLetters(puzzle, "FOR", (byte) 0);
            boostLetters(puzzle, "AS", (byte) 0);
            boostLetters(puzzle, "THAT", (byte) 0);
            boostLetters(puzzle, "WHO", (byte) 0);
        }
        // If no letter qualifies, fallbackLetter returns index 0, so the result is 'A'.
        return (byte) (fallbackLetter(puzzle, forcedType) + 'A');
    }

    // placement: 0 = whole word, 1 = prefix, 2 = suffix, 3 = anywhere
    private void boostLetters(PuzzleBoard puzzle, String letters, byte placement) {
        // Scans every start cell of the 4 by 14 board and reads the pattern forward, wrapping onto
        // the next row past column 13. A flagged cell must hold the pattern letter, a flagged cell
        // with another letter or any cell holding 37 ends the match, and an unflagged cell matches
        // anything, so a match needs at least one flagged cell that agrees.
        byte occurrences = 0;

        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 14; col++) {
                boolean found = false;
                for (int k = 0; k < letters.length(); k++) {
                    int r = row + (col + k) / 14;
                    int c = (col + k) % 14;
                    // A pattern that would run past the last row cannot match.
                    if (r >= 4) {
                        found = false;
                        break;
                    }
                    if (puzzle.puzzle.letters[r][c] == letters.charAt(k) && puzzle.puzzle.flagged[r][c]) {
                        found = true;
                    } else if ((puzzle.puzzle.letters[r][c] != 37 && puzzle.puzzle.flagged[r][c]) || puzzle.puzzle.letters[r][c] == 37) {
                        found = false;
                        break;
                    }
                }
                if (found) {
                    // When the match fits inside one row and an unflagged cell would need a letter
                    // that is already used, the method returns at once and adds no boost at all,
                    // not even for matches counted earlier.
                    if (col + letters.length() <= 14) {
                        for (int k = 0; k < letters.length(); k++) {
                            if (!puzzle.puzzle.flagged[row][col + k] && puzzle.usedLetters[letterIndex(letters.charAt(k))]) {
                                return;
                            }
                        }
                    }
                    // Earlier tests in each condition keep the neighbour reads inside the row.
                    // Whole words count at either row edge, on a wrapped match or with 37 on both
                    // sides; prefixes need 37 before and a letter after; suffixes need a letter
                    // before and 37 after.
                    switch (placement) {
                        case 0:
                            if (col == 0 || col + letters.length() == 14 || col <= 0 || col + letters.length() - 1 >= 14 || (puzzle.puzzle.letters[row][col - 1] == 37 && puzzle.puzzle.letters[row][col + letters.length()] == 37)) {
                                occurrences++;
                            }
                            break;
                        case 1:
                            if (col == 0 || col <= 0 || col + letters.length() - 1 >= 14 || (col + letters.length() < 14 && puzzle.puzzle.letters[row][col - 1] == 37 && puzzle.puzzle.letters[row][col + letters.length()] != 37)) {
                                occurrences++;
                            }
                            break;
                        case 2:
                            if (col + letters.length() == 14 || col <= 0 || col + letters.length() - 1 >= 14 || (puzzle.puzzle.letters[row][col - 1] != 37 && puzzle.puzzle.letters[row][col + letters.length()] == 37)) {
                                occurrences++;
                            }
                            break;
                        case 3:
                            occurrences++;
                            break;
                    }
                }
            }
        }

        // Each counted match adds 10 to every letter of the pattern, repeats included: two "NESS"
        // matches give N +20, E +20 and S +40.
        for (int i = 0; i < occurrences; i++) {
            for (int j = 0; j < letters.length(); j++) {
                letterScores[letterIndex(letters.charAt(j))] += 10;
            }
        }
    }

    private int fallbackLetter(PuzzleBoard puzzle, byte forcedType) {
        int bestWeight = 0;
        int bestIndex = 0;
        // When a solve is ready, returns the letter in the first unflagged non-vowel cell,
        // scanning row by row, without checking forcedType or usedLetters.
        if (solveReady) {
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 14; col++) {
                    if (!puzzle.puzzle.flagged[row][col] && !LetterBoard.isVowel(puzzle.puzzle.letters[row][col]) && puzzle.puzzle.letters[row][col] != 37) {
                        return letterIndex((char) puzzle.puzzle.letters[row][col]);
                    }
                }
            }
        }
        // The test is strict and bestWeight starts at 0, so ties go to the earlier letter and a
        // letter scored 0 is never chosen.
        for (int i = 0; i < letterScores.length; i++) {
            if (letterScores[i] > bestWeight && !puzzle.usedLetters[i] && ((forcedType != 2 && LetterBoard.isVowel((byte) (i + 'A'))) || (forcedType != 1 && !LetterBoard.isVowel((byte) (i + 'A'))))) {
                bestWeight = letterScores[i];
                bestIndex = i;
            }
        }
        return bestIndex;
    }

    private int[] randomizeLetterWeights() {
        int[] result = new int[26];
        for (int i = 0; i < 26; i++) {
            // Noise grows as consonantSkill falls. Example with skill 8: E's 37, with draws of 1
            // and 2, becomes 37 - (1 + 1) * 2 + 3 = 36; results never drop below 0.
            result[i] = Math.max(0, letterWeights[i] - (1 + FixedMath.randomIndex(11 - consonantSkill)) * FixedMath.randomIndex(5) + (11 - consonantSkill));
        }
        return result;
    }
}
