/*
 * Captures a game in progress as plain fields and moves that snapshot to and from one record in a
 * named MIDP record store. One constructor copies the values out of a GameScreen, its puzzle,
 * wheel, app and players. save packs them into a 283-byte buffer, and the other constructor reads
 * that record back and unpacks the same fields. Nothing in the record marks where a field begins,
 * so writer and reader must list fields in the same order with the same widths.
 */
import javax.microedition.rms.RecordStore;

public final class GameSave {
    /**
     * Each per-player array has three slots, indexed the same way as screen.players, and both
     * constructors allocate them before filling them.
     */
    public String[] playerNames;
    public byte[] playerTurnsLeft;
    public byte[] playerVowelSkill;
    public byte[] playerSpinSkill;
    public byte[] playerConsonantSkill;
    public byte[] playerWordSkill;

    /**
     * playerCash takes each player's score, playerRoundScore takes its money and playerTurnScore
     * takes its turns; each is saved as a four-byte int.
     */
    public int[] playerCash;
    public int[] playerRoundScore;
    public int[] playerTurnScore;

    public boolean[] playerHasJackpot;
    public boolean[] playerFreeTurn;

    /**
     * Avatar settings are held only for players 1 and 2; player 0 has no entries here.
     */
    public int player1Hair;
    public int player2Hair;
    public int player1Skin;
    public int player2Skin;
    public int player1Clothes;
    public int player2Clothes;

    public boolean noVowelsShown;
    public boolean noConsonantsShown;
    /**
     * The screen constructor never sets finalRound or unusedFlag, so a snapshot taken from a
     * screen always saves both as false; the loader still reads them back.
     */
    public boolean finalRound;
    public boolean unusedFlag;
    public boolean soloMode;
    public boolean freeSpinOnWheel;
    public boolean mysteryOnWheel;

    /**
     * Both grids have four rows of fourteen cells, matching the puzzle grid's found and flagged
     * arrays.
     */
    public boolean[][] foundCells;
    public boolean[][] flaggedCells;
    public boolean[] letterUsed;

    public byte state;
    public byte phaseIndex;
    public byte levelsWon;
    public byte gameType;
    public byte roundIndex;
    public byte turnIndex;
    public byte levelNumber;

    public int targetScore;
    public int puzzleVariant;
    public int puzzleIndex;
    public int prizePot;

    /**
     * Allocates every array, then copies the state out of the screen. Nothing here catches
     * exceptions, so a null screen, puzzle, wheel, app or player makes a NullPointerException
     * escape to the caller.
     */
    public GameSave(GameScreen screen) {
        this.playerNames = new String[3];
        this.playerTurnsLeft = new byte[3];
        this.playerVowelSkill = new byte[3];
        this.playerSpinSkill = new byte[3];
        this.playerConsonantSkill = new byte[3];
        this.playerWordSkill = new byte[3];

        this.playerCash = new int[3];
        this.playerRoundScore = new int[3];
        this.playerTurnScore = new int[3];

        this.playerHasJackpot = new boolean[3];
        this.playerFreeTurn = new boolean[3];
        this.letterUsed = new boolean[26];

        this.foundCells = new boolean[4][14];
        this.flaggedCells = new boolean[4][14];

        // The loop runs the per-player copy at the bottom for players 0, 1 and 2. On the pass
        // where player reaches 3 it copies the shared fields instead and breaks, so it always
        // makes exactly four passes.
        int player = 0;

        while(true) {
            int index;
            if (player >= 3) {
                index = 0;

                // The 26 used-letter flags are copied into this object's own array, so later
                // guesses on the puzzle do not change the snapshot.
                while(index < 26) {
                    this.letterUsed[index] = screen.puzzle.usedLetters[index];
                    ++index;
                }

                this.puzzleVariant = screen.puzzle.puzzleVariant;
                this.puzzleIndex = screen.puzzle.puzzleIndex;
                this.soloMode = screen.soloMode;
                this.gameType = screen.gameType;
                this.roundIndex = screen.roundIndex;
                this.turnIndex = screen.turnIndex;
                this.levelNumber = screen.levelNumber;
                this.prizePot = screen.jackpot;
                this.noVowelsShown = screen.noVowelsShown;
                this.noConsonantsShown = screen.noConsonantsShown;
                this.targetScore = screen.targetScore;
                this.levelsWon = screen.levelsWon;
                this.state = screen.state;
                // phaseIndex comes from the app that owns the screen, not from the screen itself.
                this.phaseIndex = screen.app.phase;

                this.freeSpinOnWheel = screen.wheel.freeSpinOnWheel;
                this.mysteryOnWheel = screen.wheel.mysteryOnWheel;

                // Avatar values are kept only for players 1 and 2, so screen.players must hold at
                // least three entries.
                this.player1Hair = screen.players[1].avatar.hair;
                this.player1Skin = screen.players[1].avatar.skin;
                this.player1Clothes = screen.players[1].avatar.clothes;

                this.player2Hair = screen.players[2].avatar.hair;
                this.player2Skin = screen.players[2].avatar.skin;
                this.player2Clothes = screen.players[2].avatar.clothes;

                // index is reused here as the row counter; the puzzle grid must be at least 4 by
                // 14 or this copy throws.
                for(index = 0; index < 4; ++index) {
                    for(int column = 0; column < 14; ++column) {
                        this.foundCells[index][column] = screen.puzzle.puzzle.found[index][column];
                        this.flaggedCells[index][column] = screen.puzzle.puzzle.flagged[index][column];
                    }
                }
                break;
            }

            this.playerCash[player] = screen.players[player].score;
            this.playerRoundScore[player] = screen.players[player].money;
            this.playerTurnScore[player] = screen.players[player].turns;

            this.playerTurnsLeft[player] = screen.players[player].turnsLeft;
            this.playerVowelSkill[player] = screen.players[player].vowelSkill;
            this.playerSpinSkill[player] = screen.players[player].spinSkill;
            this.playerConsonantSkill[player] = screen.players[player].consonantSkill;
            this.playerWordSkill[player] = screen.players[player].wordSkill;

            this.playerHasJackpot[player] = screen.players[player].hasJackpot;
            this.playerFreeTurn[player] = screen.players[player].hasFreeSpin;
            // Names are kept by reference; save later calls length() on each, so none may be null.
            this.playerNames[player] = screen.players[player].playerName;

            ++player;
        }

    }

    /**
     * Packs every field into the buffer in the reader's order and stores it as record 1 of the
     * store called name, creating the store if it is absent. It returns false when packing,
     * opening or closing throws. A failed record write on its own does not make it return false.
     */
    public final boolean save(String name) {
        // The fixed fields take 252 bytes: 20 per player, 26 letter flags, 54 for the round and
        // avatar fields, and 112 for the two grids. That leaves 31 bytes for the three names
        // together. The record always has the full 283 bytes.
        byte[] buffer = new byte[283];

        try {
            // offset walks forward through the buffer: each int moves it by 4, and each bool or
            // byte by 1.
            int offset = 0;

            int index;
            for(index = 0; index < 3; ++index) {
                SaveManager.writeInt(buffer, offset, this.playerCash[index]);
                offset += 4;
                SaveManager.writeInt(buffer, offset, this.playerRoundScore[index]);
                offset += 4;
                SaveManager.writeInt(buffer, offset, this.playerTurnScore[index]);
                offset += 4;
                SaveManager.writeBool(buffer, offset++, this.playerHasJackpot[index]);
                SaveManager.writeBool(buffer, offset++, this.playerFreeTurn[index]);
                SaveManager.writeByte(buffer, offset++, this.playerTurnsLeft[index]);
                SaveManager.writeByte(buffer, offset++, this.playerVowelSkill[index]);
                SaveManager.writeByte(buffer, offset++, this.playerSpinSkill[index]);
                SaveManager.writeByte(buffer, offset++, this.playerConsonantSkill[index]);
                SaveManager.writeByte(buffer, offset++, this.playerWordSkill[index]);
                // The name length takes one byte, followed by one byte per character that keeps
                // only the low eight bits. For example, with the names "Ann", "Bo" and "Cy",
                // player 0's characters start at offset 20, player 1's block at 23, player 2's
                // block at 45, and the letter flags at 67.
                SaveManager.writeByte(buffer, offset++, (byte)this.playerNames[index].length());

                // If the three names together need more than the space left, a write past index
                // 282 throws, and save returns false before the store is opened.
                for(int charIndex = 0; charIndex < this.playerNames[index].length(); ++charIndex) {
                    SaveManager.writeByte(buffer, offset++, (byte)this.playerNames[index].charAt(charIndex));
                }
            }

            for(index = 0; index < 26; ++index) {
                SaveManager.writeBool(buffer, offset++, this.letterUsed[index]);
            }

            SaveManager.writeByte(buffer, offset++, this.state);
            SaveManager.writeInt(buffer, offset, this.targetScore);
            offset += 4;
            SaveManager.writeInt(buffer, offset, this.puzzleVariant);
            offset += 4;
            SaveManager.writeInt(buffer, offset, this.puzzleIndex);
            offset += 4;
            SaveManager.writeInt(buffer, offset, this.prizePot);
            offset += 4;
            SaveManager.writeBool(buffer, offset++, this.noVowelsShown);
            SaveManager.writeBool(buffer, offset++, this.noConsonantsShown);
            SaveManager.writeBool(buffer, offset++, this.finalRound);
            SaveManager.writeBool(buffer, offset++, this.unusedFlag);
            SaveManager.writeByte(buffer, offset++, this.gameType);
            SaveManager.writeByte(buffer, offset++, this.roundIndex);
            SaveManager.writeByte(buffer, offset++, this.turnIndex);
            SaveManager.writeByte(buffer, offset++, this.levelNumber);
            SaveManager.writeBool(buffer, offset++, this.soloMode);
            SaveManager.writeByte(buffer, offset++, this.levelsWon);
            SaveManager.writeByte(buffer, offset++, this.phaseIndex);

            SaveManager.writeBool(buffer, offset++, this.freeSpinOnWheel);
            SaveManager.writeBool(buffer, offset++, this.mysteryOnWheel);

            SaveManager.writeInt(buffer, offset, this.player1Hair);
            offset += 4;
            SaveManager.writeInt(buffer, offset, this.player1Skin);
            offset += 4;
            SaveManager.writeInt(buffer, offset, this.player1Clothes);
            offset += 4;
            SaveManager.writeInt(buffer, offset, this.player2Hair);
            offset += 4;
            SaveManager.writeInt(buffer, offset, this.player2Skin);
            offset += 4;
            SaveManager.writeInt(buffer, offset, this.player2Clothes);
            offset += 4;

            // Found and flagged flags alternate cell by cell, row by row, filling the last 112
            // bytes of the fixed layout.
            for(index = 0; index < 4; ++index) {
                for(int column = 0; column < 14; ++column) {
                    SaveManager.writeBool(buffer, offset++, this.foundCells[index][column]);
                    SaveManager.writeBool(buffer, offset++, this.flaggedCells[index][column]);
                }
            }

            // The true argument creates the store if it does not exist yet.
            RecordStore store = RecordStore.openRecordStore(name, true);

            try {
                // An empty store gets the buffer added as a new record; in a newly created store
                // that record receives ID 1, which is the ID the loader reads. Otherwise record 1
                // is overwritten in place.
                if (store.getNumRecords() == 0) {
                    store.addRecord(buffer, 0, buffer.length);
                } else {
                    store.setRecord(1, buffer, 0, buffer.length);
                }
            } catch (Exception e) {
                // If the overwrite throws, the buffer is appended as a new record instead, and any
                // error from that is dropped.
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
     * Rebuilds a snapshot from record 1 of the store called name, reading fields in exactly the
     * order save wrote them. If the store is missing or the record ends early, the exception is
     * caught. Fields read before the failure keep their values and the rest stay at their
     * defaults: zero, false or null names.
     */
    public GameSave(String name) {
        this.playerNames = new String[3];
        this.playerTurnsLeft = new byte[3];
        this.playerVowelSkill = new byte[3];
        this.playerSpinSkill = new byte[3];
        this.playerConsonantSkill = new byte[3];
        this.playerWordSkill = new byte[3];
        this.playerCash = new int[3];
        this.playerRoundScore = new int[3];
        this.playerTurnScore = new int[3];
        this.playerHasJackpot = new boolean[3];
        this.playerFreeTurn = new boolean[3];
        this.letterUsed = new boolean[26];
        this.foundCells = new boolean[4][14];
        this.flaggedCells = new boolean[4][14];

        RecordStore store = null;
        try {
            int offset = 0;
            // The false argument makes opening throw when the store does not exist, rather than
            // creating an empty one.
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
                this.playerHasJackpot[player] = SaveManager.readBool(record, offset++);
                this.playerFreeTurn[player] = SaveManager.readBool(record, offset++);
                this.playerTurnsLeft[player] = SaveManager.readByte(record, offset++);
                this.playerVowelSkill[player] = SaveManager.readByte(record, offset++);
                this.playerSpinSkill[player] = SaveManager.readByte(record, offset++);
                this.playerConsonantSkill[player] = SaveManager.readByte(record, offset++);
                this.playerWordSkill[player] = SaveManager.readByte(record, offset++);
                // Reading the length byte also advances offset, so the characters begin right
                // after it. A length byte above 127 reads as negative, and the loop then adds no
                // characters.
                n = SaveManager.readByte(record, offset++);
                this.playerNames[player] = "";

                for(int charIndex = 0; charIndex < n; ++charIndex) {
                    // The & 0xff mask turns stored bytes 128 to 255 back into chars 128 to 255
                    // instead of negative values, undoing the low-eight-bit write in save.
                    this.playerNames[player] = this.playerNames[player] + (char)(SaveManager.readByte(record, offset++) & 0xff);
                }
            }

            // n is reused as the letter counter once the names are read.
            for(n = 0; n < 26; ++n) {
                this.letterUsed[n] = SaveManager.readBool(record, offset++);
            }

            this.state = SaveManager.readByte(record, offset++);
            this.targetScore = SaveManager.readInt(record, offset);
            offset += 4;
            this.puzzleVariant = SaveManager.readInt(record, offset);
            offset += 4;
            this.puzzleIndex = SaveManager.readInt(record, offset);
            offset += 4;
            this.prizePot = SaveManager.readInt(record, offset);
            offset += 4;
            this.noVowelsShown = SaveManager.readBool(record, offset++);
            this.noConsonantsShown = SaveManager.readBool(record, offset++);
            this.finalRound = SaveManager.readBool(record, offset++);
            this.unusedFlag = SaveManager.readBool(record, offset++);
            this.gameType = SaveManager.readByte(record, offset++);
            this.roundIndex = SaveManager.readByte(record, offset++);
            this.turnIndex = SaveManager.readByte(record, offset++);
            this.levelNumber = SaveManager.readByte(record, offset++);
            this.soloMode = SaveManager.readBool(record, offset++);
            this.levelsWon = SaveManager.readByte(record, offset++);
            this.phaseIndex = SaveManager.readByte(record, offset++);

            this.freeSpinOnWheel = SaveManager.readBool(record, offset++);
            this.mysteryOnWheel = SaveManager.readBool(record, offset++);

            this.player1Hair = SaveManager.readInt(record, offset);
            offset += 4;
            this.player1Skin = SaveManager.readInt(record, offset);
            offset += 4;
            this.player1Clothes = SaveManager.readInt(record, offset);
            offset += 4;
            this.player2Hair = SaveManager.readInt(record, offset);
            offset += 4;
            this.player2Skin = SaveManager.readInt(record, offset);
            offset += 4;
            this.player2Clothes = SaveManager.readInt(record, offset);
            offset += 4;

            for(n = 0; n < 4; ++n) {
                for(int column = 0; column < 14; ++column) {
                    this.foundCells[n][column] = SaveManager.readBool(record, offset++);
                    this.flaggedCells[n][column] = SaveManager.readBool(record, offset++);
                }
            }

            // Closing inside the try means a close failure also lands in the catch below.
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            // When opening failed, store is still null, so this close throws a
            // NullPointerException that the empty catch absorbs.
            try {
                store.closeRecordStore();
            } catch (Exception e1) {
            }
        }

    }
}
