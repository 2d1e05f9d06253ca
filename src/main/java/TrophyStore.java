/*
 * Tracks 25 trophy unlock flags, loads category names and descriptions from a bundled text file,
 * and keeps the flags in one record store. awardIfComplete checks one trophy against badge flags
 * in the shared BadgeStore or against other trophies. unlock sets and saves a flag and marks
 * changed. Trophies 14-16 depend on 0, 1, 2, 4, 5, 6, 9, 10 and 11, and 18 depends on 14-16, so a
 * dependent trophy unlocks only when checked after its inputs.
 */
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

//<bloat>
public final class TrophyStore
{
	
//<statics>
	private static String storeName = "WoFTrophy";
	
	public boolean[] unlocked = new boolean[25];
	public String[] descriptions = new String[25];
	public String[] categoryNames = new String[4];
	public static final byte[] groupSizes = {4,5,5,6};
	
	/**
	 * True only when the latest awardIfComplete call unlocked its trophy.
	 */
	public boolean changed = false;
	public BadgeStore badgeStore;
//</statics>
	
	public TrophyStore(BadgeStore badgeStore)
	{
		for (int i=0; i<25; i++)
			unlocked[i] = false;
		this.badgeStore = badgeStore;
		InputStream is;
		StringBuffer sb;
		int b0 = 0, b1 = 0;
		
		sb = new StringBuffer();
		
		try
		{
			is = this.getClass().getResourceAsStream("/trophy.txt");
			// Same line splitting as the badge file: the first four lines fill categoryNames,
			// later lines fill descriptions from index 0, and any failure is swallowed.
			while (b0 != -1)
			{
				b0 = is.read();
				if (b0 == 10) // newline
				{
					if (b1 <= 3)
						categoryNames[b1++] = sb.toString();
					else
						descriptions[b1++ - 4] = sb.toString();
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
	public final boolean awardIfComplete(final int trophy)
	{
		changed = false;
		
		// Trophy 0 needs badges 0 to 4, and unlisted trophies return false unchanged.
		switch (trophy)
		{
			// Trophies that need a range of badges
			case 0:
				for (int i=0; i<=4; i++)
					if (badgeStore.earned[i] == false)
						return false;
				unlock(0);
				break;
			
			case 1:
				for (int i=5; i<=11; i++)
					if (badgeStore.earned[i] == false)
						return false;
				unlock(1);
				break;
			
			case 2:
				for (int i=12; i<=14; i++)
					if (badgeStore.earned[i] == false)
						return false;
				unlock(2);
				break;
			
			case 4:
				for (int i=16; i<=20; i++)
					if (badgeStore.earned[i] == false)
						return false;
				unlock(4);
				break;
			
			case 5:
				for (int i=21; i<=27; i++)
					if (badgeStore.earned[i] == false)
						return false;
				unlock(5);
				break;
			
			case 6:
				for (int i=28; i<=30; i++)
					if (badgeStore.earned[i] == false)
						return false;
				unlock(6);
				break;
			
			case 9:
				for (int i=31; i<=35; i++)
					if (badgeStore.earned[i] == false)
						return false;
				unlock(9);
				break;
			
			case 10:
				for (int i=36; i<=42; i++)
					if (badgeStore.earned[i] == false)
						return false;
				unlock(10);
				break;
			
			case 11:
				for (int i=43; i<=45; i++)
					if (badgeStore.earned[i] == false)
						return false;
				unlock(11);
				break;
				
			// Trophies that need three other trophies
			case 14:
				// Reads only the stored trophy flags, without rechecking badges.
				if (unlocked[0] &&
					unlocked[4] &&
					unlocked[9])
					unlock(14);
				break;
				
			case 15:
				if (unlocked[1] &&
					unlocked[5] &&
					unlocked[10])
					unlock(15);
				break;
			
			case 16:
				if (unlocked[2] &&
					unlocked[6] &&
					unlocked[11])
					unlock(16);
				break;
			
			case 18:
				if (unlocked[14] &&
					unlocked[15] &&
					unlocked[16])
					unlock(18);
				break;
		}
		
		// A trophy whose conditions hold but which was already unlocked returns false, since
		// unlock leaves changed false.
		return changed;
	}
//</logic>

//<savemanager>
	// Load from the RMS
	private void load()
	{
		RecordStore rs = null;
		try
		{
			byte[] ba;
			// Opens without creating, so on first run this throws and all flags stay false; the
			// catch's close then throws on the null rs and is ignored.
			ba = (rs = RecordStore.openRecordStore(storeName,false)).getRecord(1);
			rs.closeRecordStore();
			for (int i=0; i<25; i++)
				unlocked[i] = SaveManager.readBool(ba, i);
		} catch(Exception e) {
			try{rs.closeRecordStore();} catch(Exception e2){}
		}
	}
	
	// Save to the RMS
	public final void save()
	{
		try
		{
			RecordStore rs;
			byte[] ba;
			
			//Write unlock flags to data array
			ba = new byte[25];
			for (int i=0; i<25; i++)
				SaveManager.writeBool(ba, i, unlocked[i]);
					
			//Write array to record store
			rs = RecordStore.openRecordStore(storeName, true);
			try
			{
				// The first save adds record 1 and later saves overwrite it; if that throws, a
				// record is appended instead.
				if (rs.getNumRecords() == 0)
					rs.addRecord(ba, 0, ba.length);
				else
					rs.setRecord(1, ba, 0, ba.length);
			}
			catch (Exception e)
			{
				try{rs.addRecord(ba, 0, ba.length);} catch(Exception e2){}
			}
			rs.closeRecordStore();
		} catch(Exception e) {}
	}
//</savemanager>

//<misc>
	// Unlocks a specified trophy, returns true if trophy was previously locked
	public final boolean unlock(int trophy)
	{
		if (unlocked[trophy] == false)
		{
			unlocked[trophy] = true;
			save();
			changed = true;
			return true;
		}
		return false;
	}
	
	// Count how many trophies have been collected
	public final int countUnlocked()
	{
		int earned = 0;
		for (int i=0; i<unlocked.length; i++)
			if (unlocked[i])
				earned++;
		return earned;
	}
	
	public final void reset()
	{
		try
		{
			// Flags are cleared before the delete, so they end up false even if the store does not
			// exist; save then recreates it with all-false flags.
			for (int i=0; i<25; i++)
				unlocked[i] = false;
			RecordStore.deleteRecordStore(storeName);
		}
		catch (Exception e) {}
				
		save();
	}
//</misc>
	
}
//</bloat>
