import javax.microedition.rms.RecordStore;

// This class writes and reads save files stored using the RMS.

public final class SaveManager {
  // The app.
  private WoFApp app;

  // Stores for badges.
  public BadgeStore progress = new BadgeStore();

  // Stores for trophies.
  public TrophyStore history = new TrophyStore(progress);

  // Stores for score/time.
  public PerformanceStore tracker;

  // The game save.
  public GameSave game = null;

  // This constructs a save manager object.
  public SaveManager(WoFApp app) {
    this.app = app;
    // This is built here because it needs app, while history was already built from progress since
    // initializers run in declaration order.
    tracker = new PerformanceStore(app);
  }

///////////
// Local //
///////////

  // This method loads the settings from the disk.
  public final void loadSettings() {
    RecordStore recordstore;
    byte _settings[] = null;
    int i = 0, tracker = 0, slot;

    // Get the data.
    try {
      // Opening with false fails when the store does not exist, and the catch then leaves
      // _settings null.
      recordstore = RecordStore.openRecordStore("WoFSettings", false);
      _settings = recordstore.getRecord(1);
      recordstore.closeRecordStore();
    } catch (Exception _e) {
    }
    // With no stored data, every field keeps its current value.
    if (_settings == null) return;

    // There is data.
    try {
      // Read the app variables.
      slot = readInt(_settings, tracker);
      tracker += 4;
      // Fields are read in exactly the order saveSettings writes them. A short record throws
      // partway and the catch ends loading quietly, so fields read before that point keep their
      // new values.
      app.serialNumber = "";
      for (i = 0; i < slot; i++) {
        // Each stored byte becomes one char with sign extension, so only chars 0 to 127 read back
        // as written.
        app.serialNumber = (new StringBuffer()).append(app.serialNumber)
            .append((char)readByte(_settings, tracker++)).toString();
      }
      slot = readInt(_settings, tracker);
      tracker += 4;
      WoFApp.gameCanvas.gameplay.players[0].playerName = "";
      for (i = 0; i < slot; i++) {
        WoFApp.gameCanvas.gameplay.players[0].playerName =
            (new StringBuffer()).append(WoFApp.gameCanvas.gameplay.players[0].playerName).
            append((char)readByte(_settings, tracker++)).toString();
      }
      for (i = 0; i < 6; ++i) {
        WoFApp.transactionIds[i] = readInt(_settings, tracker);
        tracker += 4;
        WoFApp.counters[i] = readInt(_settings, tracker);
        tracker += 4;
        WoFApp.randomValues[i] = readInt(_settings, tracker);
        tracker += 4;
      }
      WoFApp.mode = readInt(_settings, tracker);
      tracker += 4;
      // Both arrays are sized from the stored count before filling, so after a full load their
      // length matches mode.
      WoFApp.extraFlags = new boolean[WoFApp.mode];
      WoFApp.bracketLimits = new int[WoFApp.mode];
      for (i = 0; i < WoFApp.mode; ++i) {
        WoFApp.extraFlags[i] = readBool(_settings, tracker++);
      }
      for (i = 0; i < WoFApp.mode; ++i) {
        WoFApp.bracketLimits[i] = readInt(_settings, tracker);
        tracker += 4;
      }
      WoFApp.levelIndex = readInt(_settings, tracker);
      tracker += 4;
      WoFApp.pendingCount = readInt(_settings, tracker);
      tracker += 4;
      WoFApp.startTime = readInt(_settings, tracker);
      // The time is stored in whole seconds, so 1234567 ms saves as 1234 and reads back as
      // 1234000.
      WoFApp.startTime = WoFApp.startTime * 1000L;
      tracker += 4;
      slot = readInt(_settings, tracker);
      tracker += 4;
      WoFApp.statusMessage = "";
      for (i = 0; i < slot; ++i) {
        WoFApp.statusMessage = (new StringBuffer()).append(WoFApp.statusMessage)
            .append((char)readByte(_settings, tracker++)).toString();
      }
      WoFApp.subscriptionExpiry = readInt(_settings, tracker);
      WoFApp.subscriptionExpiry = WoFApp.subscriptionExpiry * 1000L;
      tracker += 4;
      MusicPlayer.enabled = readBool(_settings, tracker++);

      // Read the game variables.
      WoFApp.sessionState = readByte(_settings, tracker++);
      WoFApp.tripIndex = readInt(_settings, tracker);
      tracker += 4;
      for (i = 0; i < app.slotIds.length; ++i) {
        app.slotIds[i] = readInt(_settings, tracker);
        tracker += 4;
      }
      WoFApp.bracket = readInt(_settings, tracker);
      tracker += 4;
      WoFApp.retries = readInt(_settings, tracker);
      tracker += 4;
      WoFApp.bonusGranted = readBool(_settings, tracker++);
      WoFApp.started = readBool(_settings, tracker++);
      WoFApp.active = readBool(_settings, tracker++);
      for (i = 0; i < WoFApp.resolved.length; ++i) {
        WoFApp.resolved[i] = readBool(_settings, tracker++);
      }
      slot = readInt(_settings, tracker);
      tracker += 4;
      // Each entry is three ints, appended to the vector's current contents.
      for (i = 0; i < slot; ++i) {
        int buy[] = new int[3];
        for (int j = 0; j < 3; ++j) {
          buy[j] = readInt(_settings, tracker);
          tracker += 4;
        }
        app.transactions.addElement(buy);
      }
      WoFApp.gameCanvas.gameplay.players[0].active = readBool(_settings, tracker++);
      WoFApp.gameCanvas.gameplay.players[0].avatar.hair = readByte(_settings, tracker++);
      WoFApp.gameCanvas.gameplay.players[0].avatar.skin = readByte(_settings, tracker++);
      // This is the last byte, so the index is not advanced.
      WoFApp.gameCanvas.gameplay.players[0].avatar.clothes = readByte(_settings, tracker);
    } catch (Exception _e) {
    }
  }

  // This method saves the settings to the disk.
  public final void saveSettings() {
    RecordStore recordstore = null;
    // The size must count every byte written below, in the same order. A field added to the layout
    // without being counted here makes a write run past the end, and nothing in this method
    // catches that. Each mode takes 5 bytes (one flag and one int), and each transaction takes 12
    // bytes (three ints).
    byte _settings[] = new byte[132 + (5 * WoFApp.mode) + WoFApp.statusMessage.length() +
                                app.serialNumber.length() +
                                WoFApp.gameCanvas.gameplay.players[0].playerName.length() +
                                (12 * app.transactions.size()) + (4 * app.slotIds.length) + 1 + 1 + 1 + 1 + 1 + 1 +
                                WoFApp.resolved.length + 1 + 1 + 1];
    int i = 0, tracker = 0, j;

    // Get the data.
    writeInt(_settings, tracker, app.serialNumber.length());
    tracker += 4;
    for (i = 0; i < app.serialNumber.length(); ++i) {
      // Only the low 8 bits of each char are kept.
      writeByte(_settings, tracker++, (byte)app.serialNumber.charAt(i));
    }
    writeInt(_settings, tracker, WoFApp.gameCanvas.gameplay.players[0].playerName.length());
    tracker += 4;
    for (i = 0; i < WoFApp.gameCanvas.gameplay.players[0].playerName.length(); ++i) {
      writeByte(_settings, tracker++, (byte)WoFApp.gameCanvas.gameplay.players[0].playerName.charAt(i));
    }
    for (i = 0; i < 6; ++i) {
      writeInt(_settings, tracker, WoFApp.transactionIds[i]);
      tracker += 4;
      writeInt(_settings, tracker, WoFApp.counters[i]);
      tracker += 4;
      writeInt(_settings, tracker, WoFApp.randomValues[i]);
      tracker += 4;
    }
    writeInt(_settings, tracker, WoFApp.mode);
    tracker += 4;
    for (i = 0; i < WoFApp.mode; ++i) {
      writeBool(_settings, tracker++, WoFApp.extraFlags[i]);
    }
    for (i = 0; i < WoFApp.mode; ++i) {
      writeInt(_settings, tracker, WoFApp.bracketLimits[i]);
      tracker += 4;
    }
    writeInt(_settings, tracker, WoFApp.levelIndex);
    tracker += 4;
    writeInt(_settings, tracker, WoFApp.pendingCount);
    tracker += 4;
    // Milliseconds are cut to seconds so the value fits an int field, and the loader multiplies
    // back by 1000.
    writeInt(_settings, tracker, (int)(WoFApp.startTime / 1000L));
    tracker += 4;
    writeInt(_settings, tracker, WoFApp.statusMessage.length());
    tracker += 4;
    for (i = 0; i < WoFApp.statusMessage.length(); ++i) {
      writeByte(_settings, tracker++, (byte)WoFApp.statusMessage.charAt(i));
    }
    writeInt(_settings, tracker, (int)(WoFApp.subscriptionExpiry / 1000L));
    tracker += 4;
    writeBool(_settings, tracker++, MusicPlayer.enabled);

    // This is for the game record.
    writeByte(_settings, tracker++, WoFApp.sessionState);
    writeInt(_settings, tracker, WoFApp.tripIndex);
    tracker += 4;
    for (i = 0; i < app.slotIds.length; ++i) {
      writeInt(_settings, tracker, app.slotIds[i]);
      tracker += 4;
    }
    writeInt(_settings, tracker, WoFApp.bracket);
    tracker += 4;
    writeInt(_settings, tracker, WoFApp.retries);
    tracker += 4;
    writeBool(_settings, tracker++, WoFApp.bonusGranted);
    writeBool(_settings, tracker++, WoFApp.started);
    writeBool(_settings, tracker++, WoFApp.active);
    for (i = 0; i < WoFApp.resolved.length; ++i) {
      writeBool(_settings, tracker++, WoFApp.resolved[i]);
    }
    writeInt(_settings, tracker, app.transactions.size());
    tracker += 4;
    for (i = 0; i < app.transactions.size(); ++i) {
      for (j = 0; j < 3; ++j) {
        writeInt(_settings, tracker, ((int[])app.transactions.elementAt(i))[j]);
        tracker += 4;
      }
    }
    writeBool(_settings, tracker++, WoFApp.gameCanvas.gameplay.players[0].active);
    writeByte(_settings, tracker++, WoFApp.gameCanvas.gameplay.players[0].avatar.hair);
    writeByte(_settings, tracker++, WoFApp.gameCanvas.gameplay.players[0].avatar.skin);
    writeByte(_settings, tracker, WoFApp.gameCanvas.gameplay.players[0].avatar.clothes);

    // Write the record.
    try {
      // If opening fails, recordstore stays null and the calls below throw into their catches, so
      // nothing is written.
      recordstore = RecordStore.openRecordStore("WoFSettings", true);
    } catch (Exception _e) {
    }
    try {
      // An empty store gets the record through addRecord, which gives it ID 1; otherwise record 1
      // is overwritten. If overwriting fails, a new record is added.
      if (recordstore.getNumRecords() == 0) {
        recordstore.addRecord(_settings, 0, _settings.length);
      } else {
        recordstore.setRecord(1, _settings, 0, _settings.length);
      }
    } catch (Exception _e) {
      try {
        recordstore.addRecord(_settings, 0, _settings.length);
      } catch (Exception __e) {
      }
    }
    try {
      recordstore.closeRecordStore();
    } catch (Exception _e) {
    }
  }

  // This method saves a puzzle pack.
  public final void savePack(SlotGroup pack) {
    savePackRecords(pack, false, (byte)0);
  }

  // This method saves a puzzle pack, either to its own store or to the play-once store.
  public final void savePackRecords(SlotGroup pack, boolean playOnce, byte playOnceIndex) {
    RecordStore recordstore = null;
    int size = 0, slot, tracker;
    byte _pack[];

    // Get the data.
    for (slot = 0; slot < pack.slots.length; ++slot) {
      // Each slot takes a 4-byte title length, the title, 4 rows of 14 letters and 3 space
      // separators, so a 3-char title gives 4+3+56+3 = 66 bytes.
      size += 4 + pack.slots[slot].title.length() + (4 * 14) + (3 * 1);
    }
    _pack = new byte[size];
    tracker = 0;
    for (slot = 0; slot < pack.slots.length; ++slot) {
      int l, c, r;
      writeInt(_pack, tracker, pack.slots[slot].title.length());
      tracker += 4;
      for (l = 0; l < pack.slots[slot].title.length(); ++l) {
        writeByte(_pack, tracker++, (byte)pack.slots[slot].title.charAt(l));
      }
      for (r = 0; r < 4; ++r) {
        for (c = 0; c < 14; ++c) {
          writeByte(_pack, tracker++, pack.slots[slot].letters[r][c]);
        }
        if (r != 3) {
          writeByte(_pack, tracker++, (byte)' ');
        }
      }
    }

    // Write the record.
    try {
      if (playOnce) {
        recordstore = RecordStore.openRecordStore("WoFPlayOnce", true);
      } else {
        recordstore = RecordStore.openRecordStore(
            (new StringBuffer()).append("WoFPPack").append(pack.packNumber).toString(),
            true);
      }
    } catch (Exception _e) {
    }
    try {
      if (playOnce) {
        // Puzzle n lives in record n+1. When the store holds exactly n records, adding appends it
        // as the next record; otherwise that record is overwritten.
        if (recordstore.getNumRecords() == playOnceIndex) {
          recordstore.addRecord(_pack, 0, _pack.length);
        } else {
          recordstore.setRecord(playOnceIndex + 1, _pack, 0, _pack.length);
        }
      } else {
        if (recordstore.getNumRecords() == pack.position) {
          recordstore.addRecord(_pack, 0, _pack.length);
        } else {
          recordstore.setRecord(pack.position + 1, _pack, 0, _pack.length);
        }
      }
    } catch (Exception _e) {
      try {
        // Empty records pad the store up to playOnceIndex entries (play-once) or position entries
        // (a pack's own store) so the added record can take ID playOnceIndex+1 or position+1.
        while (recordstore.getNumRecords() < (playOnce ? playOnceIndex : pack.position)) {
          recordstore.addRecord(null, 0, 0);
        }
        recordstore.addRecord(_pack, 0, _pack.length);
      } catch (Exception __e) {
      }
    }
    try {
      recordstore.closeRecordStore();
    } catch (Exception _e) {
    }
  }

  // This method loads a puzzle pack.
  public final SlotGroup loadPack(int number, int position) {
    RecordStore recordstore = null;
    int tracker = 0, slot, length = 0;
    // Letters include the 3 row separators written by savePackRecords, giving 4*14+3 = 59 bytes.
    byte _pack[], _title[] = null, _letters[] = new byte[4 * 14 + (3 * 1)];

    // Get the data.
    Puzzle slots[] = new Puzzle[4];
    try {
      // A number of -1 selects the play-once store, indexed by app.phase instead of position.
      if (number == -1) {
        recordstore = RecordStore.openRecordStore("WoFPlayOnce", false);
        _pack = recordstore.getRecord(app.phase + 1);
      } else {
        recordstore = RecordStore.openRecordStore(
            (new StringBuffer()).append("WoFPPack").append(number).toString(),
            false);
        _pack = recordstore.getRecord(position + 1);
      }
      recordstore.closeRecordStore();
    } catch (Exception _e) {
      // A missing store or record returns null instead of a pack.
      try {
        recordstore.closeRecordStore();
      } catch (Exception __e) {
      }
      return null;
    }
    // Exactly four slots are read, so the record must hold four.
    for (slot = 0; slot < 4; ++slot) {
      int l, t;
      length = readInt(_pack, tracker);
      tracker += 4;
      _title = new byte[length];
      for (l = 0; l < length; ++l) {
        _title[l] = readByte(_pack, tracker++);
      }
      for (t = 0; t < _letters.length; ++t) {
        _letters[t] = readByte(_pack, tracker++);
      }
      slots[slot] = new Puzzle(new String(_title), _letters);
    }
    return new SlotGroup(number, position, slots);
  }

  // This method loads the game save of a store.
  public final void loadGame(int store) {
    game = new GameSave(storeNames[store]);
  }

  // This method saves a game.
  public final void saveGame(int mode) {
    int i;
    if ((i = storeIndex(mode)) != -1) {
      game = new GameSave(WoFApp.gameCanvas.gameplay);
      game.save(storeNames[i]);
      pushRecent(i);
    }
  }

  // This method pushes a save to the top of the recent list.
  private void pushRecent(int store) {
    // Remove the entry.
    for (int i = 0; i < app.slotIds.length; ++i) {
      // An existing entry is removed first so a store never appears twice.
      if (app.slotIds[i] == store) {
        removeRecent(i, store);
        break;
      }
    }

    // Shift down.
    for (int i = 11; i > 0; --i) {
      app.slotIds[i] = app.slotIds[i - 1];
    }

    // Add the new entry.
    app.slotIds[0] = store;
  }

  // This method removes a save from the recent list.
  private void removeRecent(int offset, int store) {
    boolean found = false;
    // Shift up.
    for (int i = offset; i < app.slotIds.length; ++i) {
      if (found) {
        app.slotIds[i - 1] = app.slotIds[i];
      } else {
        if (store == app.slotIds[i]) {
          app.slotIds[i] = -1;
          found = true;
        }
      }
    }

    // Exile the last from the list.
    app.slotIds[app.slotIds.length - 1] = -1;
  }

  // This method deletes a saved game.
  public final void deleteStore(int mode) {
    int i = storeIndex(mode);

    // Delete the store.
    try {
      RecordStore.deleteRecordStore(storeNames[i]);
    } catch (Exception _e) {
    }

    // Remove the entry.
    removeRecent(0, i);
  }

  // This method returns true if the store exists.
  public final boolean storeExists(int store) {
    RecordStore recordstore;

    // Try opening the store.
    try {
      recordstore = RecordStore.openRecordStore(storeNames[store], false);
      recordstore.closeRecordStore();
      return true;
    } catch (Exception _e) {
      return false;
    }
  }

  // This method returns the store that corresponds to the mode.
  private int storeIndex(int mode) {
    // Determine the data store.
    switch (mode) {
      // Modes 0 to 3 share the solo store, and modes 5 and 6 map to indexes 3 and 2, crossing the
      // order of storeNames.
      case 0:
      case 1:
      case 2:
      case 3:
        // Solo save
        return 0;
      case 4:
        // Career save
        return 1;
      case 5:
        // Puzzle of the day save
        return 3;
      case 6:
        // Challenge save
        return 2;
      case 7:
        // Store picked by the current phase
        return app.phase;
      // Unmapped modes give -1, and saveGame then saves nothing.
      default:
        return -1;
    }
  }

///////////////////
// Serial Output //
///////////////////

  // This method writes a boolean to the serial stream.
  public static final void writeBool(byte _stream[], int offset, boolean value) {
    if (value) {
      _stream[offset] = 1;
    } else {
      _stream[offset] = 0;
    }
  }

  // This method writes a byte to the serial stream.
  public static final void writeByte(byte _stream[], int offset, byte value) {
    _stream[offset] = value;
  }

  // This method writes an integer to the serial stream.
  public static final void writeInt(byte _stream[], int offset, int value) {
    for (int j = 0; j < 4; ++j) {
      // Ints are stored little-endian, so 0x01020304 is written as 04 03 02 01.
      _stream[offset + j] = (byte)((value >> (8 * j)) & 0xff);
    }
  }

//////////////////
// Serial Input //
//////////////////

  // This method reads a boolean from the serial stream.
  public static final boolean readBool(byte _stream[], int offset) {
    // Only the byte 1 reads true, and any other value reads false.
    return (_stream[offset] == 1);
  }

  // This method reads a byte from the serial stream.
  public static final byte readByte(byte _stream[], int offset) {
    return _stream[offset];
  }

  // This method reads an integer from the serial stream.
  public static final int readInt(byte _stream[], int offset) {
    int r;
    r = 0;
    for (int j = 0; j < 4; ++j) {
      // Masking with 0xFF stops sign extension; without it a byte of 0x80 or more would subtract.
      r += (_stream[offset + j] & 0xFF) << (8 * j);
    }
    return r;
  }

///////////
// Tools //
///////////

  // This method resets all the saves.
  public final void resetAll() {
    // Delete the stores.
    for (int i = 0; i < storeNames.length; ++i) {
      try {
        RecordStore.deleteRecordStore(storeNames[i]);
      } catch (Exception _e) {
      }
    }

    // Clear out the recent.
    for (int i = 0; i < app.slotIds.length; ++i) {
      app.slotIds[i] = -1;
    }

    // Reset the triggered slot states.
    for (int i = 0; i < app.slotStates.length; ++i) {
      // Slots in state 32 go back to 16, and other states are kept.
      if (app.slotStates[i] == 32) {
        app.slotStates[i] = 16;
      }
    }

    // Reset the game session.
    WoFApp.sessionState = -1;

    // Reset the flags.
    try {
      // Read the default sound setting.
      MusicPlayer.enabled = "on".equals(app.getAppProperty("Default-Sound").toLowerCase());
    } catch (Exception _e) {
    }

    // Reset the game session.
    WoFApp.gameCanvas.gameplay.levelNumber = 1;
    WoFApp.gameCanvas.gameplay.players[0].playerName = "";
    WoFApp.gameCanvas.gameplay.players[0].active = true;
    WoFApp.gameCanvas.gameplay.players[0].avatar.hair = 0;
    WoFApp.gameCanvas.gameplay.players[0].avatar.skin = 0;
    WoFApp.gameCanvas.gameplay.players[0].avatar.clothes = 0;

    // Rewrite the settings.
    saveSettings();
  }

//////////
// Data //
//////////

  // This array holds the names of the game stores.
  public static final String[] storeNames = {
      "WoFSoloSave", "WoFCareerSave", "WoFChallenge", "WoFPotdSave",
      "WoFTournament1", "WoFTournament2", "WoFTournament3", "WoFWeekly", "WoFMonthly", "WoFQuarterly"
  };

}
