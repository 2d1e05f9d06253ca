import javax.microedition.rms.RecordStore;

/**
 * Snapshot of one game in progress, either copied from the live screen for saving or read back
 * from a record store by name. save and the name constructor must list the same fields in the same
 * order and widths, or every later field is read at the wrong offset.
 */
public final class GameSave {
    public String[] playerNames;
    public byte[] playerLetterCount;
    public byte[] playerFlagE;
    public byte[] playerFlagF;
    public byte[] playerFlagG;
    public byte[] playerFlagH;

    public int[] playerCash;
    public int[] playerRoundScore;
    public int[] playerTurnScore;

    public boolean[] playerBankrupt;
    public boolean[] playerFreeTurn;

    public int wheelFirstSpin;
    public int wheelSecondSpin;
    public int wheelFirstOffset;
    public int wheelSecondOffset;
    public int wheelFirstSlice;
    public int wheelSecondSlice;

    public boolean gameFlagX;
    public boolean gameFlagY;
    public boolean gameFlagZ;
    public boolean unusedFlag;
    public boolean gameFlagB;
    public boolean bonusFlagC;
    public boolean bonusFlagD;

    public boolean[][] vowelBoard;
    public boolean[][] consonantBoard;
    public boolean[] letterUsed;

    public byte boardIndex;
    public byte phaseIndex;
    public byte currentPlayer;
    public byte boardFlagE;
    public byte boardFlagF;
    public byte boardFlagG;
    public byte boardFlagH;

    public int targetScore;
    public int roundPrize;
    public int roundTotal;
    public int prizePot;

    /**
     * Copies the three players from screen.players[0..2], then the shared puzzle, screen and wheel
     * state.
     */
    public GameSave(GameScreen screen) {
        this.playerNames = new String[3];
        this.playerLetterCount = new byte[3];
        this.playerFlagE = new byte[3];
        this.playerFlagF = new byte[3];
        this.playerFlagG = new byte[3];
        this.playerFlagH = new byte[3];

        this.playerCash = new int[3];
        this.playerRoundScore = new int[3];
        this.playerTurnScore = new int[3];

        this.playerBankrupt = new boolean[3];
        this.playerFreeTurn = new boolean[3];
        this.letterUsed = new boolean[26];

        this.vowelBoard = new boolean[4][14];
        this.consonantBoard = new boolean[4][14];

        int player = 0;

        // Each pass copies one player. Once player reaches 3, the shared state is copied once and
        // the loop ends.
        while(true) {
            int index;
            if (player >= 3) {
                index = 0;

                while(index < 26) {
                    this.letterUsed[index] = screen.puzzle.usedLetters[index];
                    ++index;
                }

                this.roundPrize = screen.puzzle.puzzleVariant;
                this.roundTotal = screen.puzzle.puzzleIndex;
                this.gameFlagB = screen.soloMode;
                this.boardFlagE = screen.gameType;
                this.boardFlagF = screen.roundIndex;
                this.boardFlagG = screen.turnIndex;
                this.boardFlagH = screen.levelNumber;
                this.prizePot = screen.jackpot;
                this.gameFlagX = screen.noVowelsShown;
                this.gameFlagY = screen.noConsonantsShown;
                this.targetScore = screen.targetScore;
                this.currentPlayer = screen.levelsWon;
                this.boardIndex = screen.state;
                this.phaseIndex = screen.app.phase;

                this.bonusFlagC = screen.wheel.freeSpinOnWheel;
                this.bonusFlagD = screen.wheel.mysteryOnWheel;

                // Avatar values are kept only for players 1 and 2, so screen.players must hold at
                // least three entries.
                this.wheelFirstSpin = screen.players[1].avatar.hair;
                this.wheelFirstOffset = screen.players[1].avatar.skin;
                this.wheelFirstSlice = screen.players[1].avatar.clothes;

                this.wheelSecondSpin = screen.players[2].avatar.hair;
                this.wheelSecondOffset = screen.players[2].avatar.skin;
                this.wheelSecondSlice = screen.players[2].avatar.clothes;

                // Both grids are 4 rows of 14 cells, so the found and flagged arrays of
                // screen.puzzle.puzzle must be at least that size.
                for(index = 0; index < 4; ++index) {
                    for(int column = 0; column < 14; ++column) {
                        this.vowelBoard[index][column] = screen.puzzle.puzzle.found[index][column];
                        this.consonantBoard[index][column] = screen.puzzle.puzzle.flagged[index][column];
                    }
                }
                break;
            }

            this.playerCash[player] = screen.players[player].score;
            this.playerRoundScore[player] = screen.players[player].money;
            this.playerTurnScore[player] = screen.players[player].turns;

            this.playerLetterCount[player] = screen.players[player].turnsLeft;
            this.playerFlagE[player] = screen.players[player].vowelSkill;
            this.playerFlagF[player] = screen.players[player].spinSkill;
            this.playerFlagG[player] = screen.players[player].consonantSkill;
            this.playerFlagH[player] = screen.players[player].wordSkill;

            this.playerBankrupt[player] = screen.players[player].hasJackpot;
            this.playerFreeTurn[player] = screen.players[player].hasFreeSpin;
            this.playerNames[player] = screen.players[player].playerName;

            ++player;
        }

    }

    /**
     * Writes the snapshot as record 1 of the named store, creating the store when it does not
     * exist.
     */
    public final boolean save(String name) {
        // The fixed fields take 252 bytes: 20 per player, 26 letter flags, 54 for the round and
        // avatar fields, and 112 for the two grids. That leaves 31 bytes for the three names
        // together. The record always has the full 283 bytes.
        byte[] buffer = new byte[283];

        try {
            int offset = 0;

            int index;
            for(index = 0; index < 3; ++index) {
                SaveManager.writeInt(buffer, offset, this.playerCash[index]);
                offset += 4;
                SaveManager.writeInt(buffer, offset, this.playerRoundScore[index]);
                offset += 4;
                SaveManager.writeInt(buffer, offset, this.playerTurnScore[index]);
                offset += 4;
                SaveManager.writeBool(buffer, offset++, this.playerBankrupt[index]);
                SaveManager.writeBool(buffer, offset++, this.playerFreeTurn[index]);
                SaveManager.writeByte(buffer, offset++, this.playerLetterCount[index]);
                SaveManager.writeByte(buffer, offset++, this.playerFlagE[index]);
                SaveManager.writeByte(buffer, offset++, this.playerFlagF[index]);
                SaveManager.writeByte(buffer, offset++, this.playerFlagG[index]);
                SaveManager.writeByte(buffer, offset++, this.playerFlagH[index]);
                // A name is stored as a one-byte length followed by one byte per character. Only
                // the low 8 bits of each char are kept.
                SaveManager.writeByte(buffer, offset++, (byte)this.playerNames[index].length());

                for(int charIndex = 0; charIndex < this.playerNames[index].length(); ++charIndex) {
                    SaveManager.writeByte(buffer, offset++, (byte)this.playerNames[index].charAt(charIndex));
                }
            }

            for(index = 0; index < 26; ++index) {
                SaveManager.writeBool(buffer, offset++, this.letterUsed[index]);
            }

            SaveManager.writeByte(buffer, offset++, this.boardIndex);
            SaveManager.writeInt(buffer, offset, this.targetScore);
            offset += 4;
            SaveManager.writeInt(buffer, offset, this.roundPrize);
            offset += 4;
            SaveManager.writeInt(buffer, offset, this.roundTotal);
            offset += 4;
            SaveManager.writeInt(buffer, offset, this.prizePot);
            offset += 4;
            SaveManager.writeBool(buffer, offset++, this.gameFlagX);
            SaveManager.writeBool(buffer, offset++, this.gameFlagY);
            SaveManager.writeBool(buffer, offset++, this.gameFlagZ);
            SaveManager.writeBool(buffer, offset++, this.unusedFlag);
            SaveManager.writeByte(buffer, offset++, this.boardFlagE);
            SaveManager.writeByte(buffer, offset++, this.boardFlagF);
            SaveManager.writeByte(buffer, offset++, this.boardFlagG);
            SaveManager.writeByte(buffer, offset++, this.boardFlagH);
            SaveManager.writeBool(buffer, offset++, this.gameFlagB);
            SaveManager.writeByte(buffer, offset++, this.currentPlayer);
            SaveManager.writeByte(buffer, offset++, this.phaseIndex);

            SaveManager.writeBool(buffer, offset++, this.bonusFlagC);
            SaveManager.writeBool(buffer, offset++, this.bonusFlagD);

            SaveManager.writeInt(buffer, offset, this.wheelFirstSpin);
            offset += 4;
            SaveManager.writeInt(buffer, offset, this.wheelFirstOffset);
            offset += 4;
            SaveManager.writeInt(buffer, offset, this.wheelFirstSlice);
            offset += 4;
            SaveManager.writeInt(buffer, offset, this.wheelSecondSpin);
            offset += 4;
            SaveManager.writeInt(buffer, offset, this.wheelSecondOffset);
            offset += 4;
            SaveManager.writeInt(buffer, offset, this.wheelSecondSlice);
            offset += 4;

            for(index = 0; index < 4; ++index) {
                for(int column = 0; column < 14; ++column) {
                    SaveManager.writeBool(buffer, offset++, this.vowelBoard[index][column]);
                    SaveManager.writeBool(buffer, offset++, this.consonantBoard[index][column]);
                }
            }

            // With create set to true, a missing store is created rather than raising an
            // exception.
            RecordStore store = RecordStore.openRecordStore(name, true);

            try {
                // A new, empty store gets its first record, which becomes record 1. An existing
                // store has record 1 overwritten.
                if (store.getNumRecords() == 0) {
                    store.addRecord(buffer, 0, buffer.length);
                } else {
                    store.setRecord(1, buffer, 0, buffer.length);
                }
            } catch (Exception e) {
                // If overwriting fails, the snapshot is appended as a new record instead, but the
                // name constructor still reads only record 1.
                try {
                    store.addRecord(buffer, 0, buffer.length);
                } catch (Exception e1) {
                }
            }

            store.closeRecordStore();
        } catch (Exception e) {
            // The store could not be opened or closed, or the buffer not written.
            return false;
        }

        return true;
    }

    /**
     * Reads record 1 of an existing store. With create set to false, a missing store throws, and
     * every field keeps its default: zero, false, or null names. A failure part way through leaves
     * the fields read so far set.
     */
    public GameSave(String name) {
        this.playerNames = new String[3];
        this.playerLetterCount = new byte[3];
        this.playerFlagE = new byte[3];
        this.playerFlagF = new byte[3];
        this.playerFlagG = new byte[3];
        this.playerFlagH = new byte[3];
        this.playerCash = new int[3];
        this.playerRoundScore = new int[3];
        this.playerTurnScore = new int[3];
        this.playerBankrupt = new boolean[3];
        this.playerFreeTurn = new boolean[3];
        this.letterUsed = new boolean[26];
        this.vowelBoard = new boolean[4][14];
        this.consonantBoard = new boolean[4][14];

        RecordStore store = null;
        try {
            int offset = 0;
            store = RecordStore.openRecordStore(name, false);
            byte[] record = store.getRecord(1);

            int n;
            for(int player = 0; player < 3; ++player) {
                this.playerCash[player] = SaveManager.readInt(record, offset);
                offset += 4;
                this.playerRoundScore[player] = SaveManager.readInt(record, offset);
                offset += 4;
                this.playerTurnScore[player] = SaveManager.readInt(record, offset);
                offset += 4;
                this.playerBankrupt[player] = SaveManager.readBool(record, offset++);
                this.playerFreeTurn[player] = SaveManager.readBool(record, offset++);
                this.playerLetterCount[player] = SaveManager.readByte(record, offset++);
                this.playerFlagE[player] = SaveManager.readByte(record, offset++);
                this.playerFlagF[player] = SaveManager.readByte(record, offset++);
                this.playerFlagG[player] = SaveManager.readByte(record, offset++);
                this.playerFlagH[player] = SaveManager.readByte(record, offset++);
                // Length byte of the name. n is reused below as a plain loop counter.
                n = SaveManager.readByte(record, offset++);
                // Starts from an empty string so the characters can be appended one at a time.
                this.playerNames[player] = "";

                for(int charIndex = 0; charIndex < n; ++charIndex) {
                    this.playerNames[player] = this.playerNames[player] + (char)(SaveManager.readByte(record, offset++) & 0xff);
                }
            }

            for(n = 0; n < 26; ++n) {
                this.letterUsed[n] = SaveManager.readBool(record, offset++);
            }

            this.boardIndex = SaveManager.readByte(record, offset++);
            this.targetScore = SaveManager.readInt(record, offset);
            offset += 4;
            this.roundPrize = SaveManager.readInt(record, offset);
            offset += 4;
            this.roundTotal = SaveManager.readInt(record, offset);
            offset += 4;
            this.prizePot = SaveManager.readInt(record, offset);
            offset += 4;
            this.gameFlagX = SaveManager.readBool(record, offset++);
            this.gameFlagY = SaveManager.readBool(record, offset++);
            this.gameFlagZ = SaveManager.readBool(record, offset++);
            this.unusedFlag = SaveManager.readBool(record, offset++);
            this.boardFlagE = SaveManager.readByte(record, offset++);
            this.boardFlagF = SaveManager.readByte(record, offset++);
            this.boardFlagG = SaveManager.readByte(record, offset++);
            this.boardFlagH = SaveManager.readByte(record, offset++);
            this.gameFlagB = SaveManager.readBool(record, offset++);
            this.currentPlayer = SaveManager.readByte(record, offset++);
            this.phaseIndex = SaveManager.readByte(record, offset++);

            this.bonusFlagC = SaveManager.readBool(record, offset++);
            this.bonusFlagD = SaveManager.readBool(record, offset++);

            this.wheelFirstSpin = SaveManager.readInt(record, offset);
            offset += 4;
            this.wheelFirstOffset = SaveManager.readInt(record, offset);
            offset += 4;
            this.wheelFirstSlice = SaveManager.readInt(record, offset);
            offset += 4;
            this.wheelSecondSpin = SaveManager.readInt(record, offset);
            offset += 4;
            this.wheelSecondOffset = SaveManager.readInt(record, offset);
            offset += 4;
            this.wheelSecondSlice = SaveManager.readInt(record, offset);
            offset += 4;

            for(n = 0; n < 4; ++n) {
                for(int column = 0; column < 14; ++column) {
                    this.vowelBoard[n][column] = SaveManager.readBool(record, offset++);
                    this.consonantBoard[n][column] = SaveManager.readBool(record, offset++);
                }
            }

            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            try {
                store.closeRecordStore();
            } catch (Exception e1) {
            }
        }

    }
}
