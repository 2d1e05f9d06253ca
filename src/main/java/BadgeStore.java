/*
 * Tracks 46 badge unlock flags and 21 stat tallies across three tiers, with display names read
 * from a bundled text file. The constructor parses the names, then load() restores flags and
 * tallies from two record stores. Callers bump a tally with recordStat, then call checkBadges with
 * a tier and badge index; it tests that badge group's thresholds and calls award for each one met.
 * Every recordStat and every new award calls save(), which rewrites both stores in full.
 */
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

//<bloat>
public final class BadgeStore
{
//<statics>
	private static String[] storeNames = {"WoFBadges", "WoFBadgeData"};
	
	/**
	 * Indices 0-14 belong to tier 0, 15-30 to tier 1 and 31-45 to tier 2, matching the cases in
	 * checkBadges.
	 */
	public boolean[] earned = new boolean[46];
	public String[] badgeNames = new String[46];
	public String[] categoryNames = new String[3];
	/**
	 * Seven tallies per game for three games; checkBadges reads slots 0-2, 7-9 and 14-16, and save
	 * writes each one as four bytes at offset i*4.
	 */
	public int[] stats = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	
	/**
	 * Each row gives the group sizes within one tier and sums to that tier's badge count: 5+7+3=15
	 * for badges 0-14, 6+7+3=16 for 15-30 and 5+7+3=15 for 31-45.
	 */
	public static final int[][] tierLimits = {{5,7,3},{6,7,3},{5,7,3}};
	public int newlyEarned = 0;
//</statics>
	
	public BadgeStore()
	{
		for (int i=0; i<46; i++)
			earned[i] = false;
		InputStream is;
		StringBuffer sb;
		int b0 = 0, b1 = 0;
		
		sb = new StringBuffer();
		
		try
		{
			is = this.getClass().getResourceAsStream("/badges.txt");
			// Bytes are read one at a time, and a byte of 10 ends a line. The first three lines
			// become category names, and each later line fills badgeNames from index 0. Any
			// exception, such as a missing file or more than 49 lines, is swallowed and leaves the
			// remaining names null.
			while (b0 != -1)
			{
				b0 = is.read();
				if (b0 == 10) // newline
				{
					if (b1 <= 2)
						categoryNames[b1++] = sb.toString();
					else
						badgeNames[b1++ - 3] = sb.toString();
					sb.delete(0, sb.length());
				}
				else
				{
					sb.append((char)b0);
				}
			}
			is.close();
		} catch (Exception e) {}
		
		load();
	}

//<logic>
	// Check whether specified tier qualifies for a badge
	public final int checkBadges(int tier, int badge, int winnings)
	{
		newlyEarned = 0;
		switch (tier) 
		{
			// TIER 0
			case 0:
				
				switch (badge)
				{
					case 0:
						// Awarded unconditionally once this badge index is reported.
						award(0);
						break;
					case 1:
					case 2:
					case 3:
					case 4:
						// Tallies are compared for equality, so a badge is granted only when the
						// check runs while the tally sits exactly at its threshold; for example,
						// stats[0]=25 awards badge 2 and nothing else.
						if (stats[0] == 5)
							award(1);
						if (stats[0] == 25)
							award(2);
						if (stats[0] == 75)
							award(3);
						if (stats[0] == 150)
							award(4);
						break;
					
					case 5:
					case 6:
					case 7:
					case 8:
						if (stats[1] == 1)
							award(5);
						if (stats[1] == 25)
							award(6);
						if (stats[1] == 75)
							award(7);
						if (stats[1] == 150)
							award(8);
						break;
					
					case 9:
					case 10:
					case 11:
						if (stats[2] == 25)
							award(9);
						if (stats[2] == 75)
							award(10);
						if (stats[2] == 150)
							award(11);
						break;
					
					case 12:
					case 13:
					case 14:
						// Winnings use greater-than tests that stack: winnings of 30000 pass the
						// 4999 and 24999 tests, so badges 12 and 13 can both be awarded in one
						// call, returning up to 2.
						if (winnings > 4999)
							award(12);
						if (winnings > 24999)
							award(13);
						if (winnings > 49999)
							award(14);
						break;
				}
				
				break;
			
			// TIER 1
			case 1:
				
				switch (badge)
				{
					case 15:
						award(15);
						break;
					case 16:
						award(16);
						break;
					case 17:
					case 18:
					case 19:
					case 20:
						if (stats[7] == 5)
							award(17);
						if (stats[7] == 25)
							award(18);
						if (stats[7] == 75)
							award(19);
						if (stats[7] == 150)
							award(20);
						break;
					
					case 21:
					case 22:
					case 23:
					case 24:
						if (stats[8] == 1)
							award(21);
						if (stats[8] == 25)
							award(22);
						if (stats[8] == 75)
							award(23);
						if (stats[8] == 150)
							award(24);
						break;
					
					case 25:
					case 26:
					case 27:
						if (stats[9] == 25)
							award(25);
						if (stats[9] == 75)
							award(26);
						if (stats[9] == 150)
							award(27);
						break;
					
					case 28:
					case 29:
					case 30:
						if (winnings > 4999)
							award(28);
						if (winnings > 24999)
							award(29);
						if (winnings > 49999)
							award(30);
						break;
				}
				
				break;
			
			// TIER 2
			case 2:
				
				switch (badge)
				{
					case 31:
						award(31);
						break;
					case 32:
					case 33:
					case 34:
					case 35:
						if (stats[14] == 5)
							award(32);
						if (stats[14] == 25)
							award(33);
						if (stats[14] == 75)
							award(34);
						if (stats[14] == 150)
							award(35);
						break;
					
					case 36:
					case 37:
					case 38:
					case 39:
						if (stats[15] == 1)
							award(36);
						if (stats[15] == 25)
							award(37);
						if (stats[15] == 75)
							award(38);
						if (stats[15] == 150)
							award(39);
						break;
						
					case 40:
					case 41:
					case 42:
						if (stats[16] == 25)
							award(40);
						if (stats[16] == 75)
							award(41);
						if (stats[16] == 150)
							award(42);
						break;
					
					case 43:
					case 44:
					case 45:
						if (winnings > 4999)
							award(43);
						if (winnings > 24999)
							award(44);
						if (winnings > 49999)
							award(45);
						break;
				}
				
				break;
		}
		// A badge index outside its tier's cases, or a tier other than 0-2, awards nothing and
		// returns 0.
		return newlyEarned;
	}

	// Award specified badge if not already earned, returns true
	// if the badge was previously locked
	public final boolean award (int badge)
	{
		if (earned[badge] == false)
		{
			earned[badge] = true;
			save();
			newlyEarned++;
			return true;
		}
		return false;
	}
	
	// Increase stat tallies for badge checks
	public final void recordStat(int game, int index)
	{
		// Each game has seven tallies: the slot is game*7+index, so game 2 with index 5 gives stat
		// 19. Game 0 callers pass the absolute slot.
		stats[game*7+index]++;
		// Saves after each increment; a slot past 20 throws on the increment above, so nothing is
		// saved.
		save();
	}
//</logic>
	
//<savemanager>
	// Load from the RMS
	private void load()
	{
		RecordStore rs;
		byte[] ba;
		try
		{
			// Opens without creating, so on first run this throws, the catch ignores it, and the
			// constructor's defaults remain; if the flag store fails, the tally store is not read.
			rs = RecordStore.openRecordStore(storeNames[0],false);
			ba = rs.getRecord(1);
			for (int i=0; i<46; i++)
				earned[i] = SaveManager.readBool(ba, i);
			if (rs != null)
				rs.closeRecordStore();
			
			rs = RecordStore.openRecordStore(storeNames[1],false);
			ba = rs.getRecord(1);
			for (int i=0; i<stats.length; i++)
				stats[i] = SaveManager.readInt(ba, i*4);
			if (rs != null)
				rs.closeRecordStore();
		} catch(Exception e) {}
	}
	
	// Save to the RMS
	private void save()
	{
		RecordStore rs;
		// Sized for the 21 four-byte tallies, so 84 bytes; the flag record is written from this
		// buffer before the tallies are packed into it, and both records are 84 bytes long.
		byte[] ba = new byte[4 * stats.length];
		try
		{
			// Write unlock flags to data array
			for (int i=0; i<46; i++)
				SaveManager.writeBool(ba, i, earned[i]);

			// Write array to record store
			rs = RecordStore.openRecordStore(storeNames[0], true);
			try
			{
				// An empty store gets its first record, which the store numbers 1, while a
				// populated store has record 1 overwritten; if either call throws, a new record is
				// appended instead and a further failure is ignored.
				if (rs.getNumRecords() == 0)
					rs.addRecord(ba, 0, ba.length);
				else
					rs.setRecord(1, ba, 0, ba.length);
			}
			catch (Exception e)
			{
				try {rs.addRecord(ba, 0, ba.length);} catch(Exception e2){}
			}
			rs.closeRecordStore();
			
			// Write stats tallies to data array
			for (int i=0; i<stats.length; i++)
				SaveManager.writeInt(ba, i*4, stats[i]);

			// Write array to record store
			rs = RecordStore.openRecordStore(storeNames[1], true);
			try
			{
				if (rs.getNumRecords() == 0)
					rs.addRecord(ba, 0, ba.length);
				else
					rs.setRecord(1, ba, 0, ba.length);
			}
			catch (Exception e)
			{
				try {rs.addRecord(ba, 0, ba.length);} catch(Exception e2){}
			}
			rs.closeRecordStore();
		} catch(Exception e) {;}
	}
//</savemanager>
	
//<misc>
	public final void reset()
	{
		try
		{
			// The arrays are zeroed only after both deletions return without throwing.
			RecordStore.deleteRecordStore(storeNames[0]);			
			RecordStore.deleteRecordStore(storeNames[1]);
			for (int i=0; i<46; i++)
				earned[i] = false;
			for (int i=0; i<stats.length; i++)
				stats[i] = 0;
		}
		catch (Exception e) {}
		
		// Recreates both stores from the current in-memory flags and tallies.
		save();
	}
//</misc>
	
}
//</bloat>
