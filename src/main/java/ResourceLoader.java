import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Loads resources from record stores or from indexed .pak bundles.
 */
public final class ResourceLoader {

    //the last data read from a pakfile
    private static byte[] lastData = null;
    //hash key compared against the requested pakfile
    private static int loadedKey;
    //the in-memory resource index
    private static Hashtable index;


	//load the resource already downloaded or packaged
    public static final byte[] loadFromRecordStore(String pakname, String name) {

		// Record 1 of the store named by the entry is read first. Only a missing store falls back
		// to the pak; other errors return null.
		byte[] data = null;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, false);
			byte[] compresseddata = store.getRecord(1);
            data = Inflater.inflate(compresseddata, compresseddata.length);
			store.closeRecordStore();
		}
		catch (RecordStoreNotFoundException e) {
			loadIndex(pakname);
			data = lastData = readEntry(pakname, name);
		}
		catch (Exception e) {
			try {
				store.closeRecordStore();
			}
			catch (Exception e2) {
			}
		}
		return data;
	}

	//public entry point for resource requests
    public static final byte[] loadResource(String name) {
        // "gfx/logo.png" maps to pak "/gfx.pak" and entry "logo.png". A name with no slash, or a
        // leading one, goes to ResourceReader.
        String pakName = buildPakPath(name);
		String resName = entryName(name);
        
        if (pakName != null) {
            return loadFromRecordStore(pakName, resName);
        }
        else {
            ResourceReader reader = new ResourceReader(name);
            return reader.data;
        }
    }

    // Utility Methods

    //find the name of the pakfile for the given resource name
    private static String buildPakPath(String name) {
		int index = name.indexOf('/');
		if (index > 0) {
			return "/" + name.substring(0, index) + ".pak";
        }
		else {
			return null;
        }
	}
    
	//find the resource name without the pakfile prepended
	private static String entryName(String resname) {
		int index = resname.indexOf('/');
		if (index > -1) {
			return resname.substring(index + 1).trim();
        }
		else {
			return null;
        }
	}

	/**
	 * Returns length, or -1 if the copy throws.
	 */
	public static final int copyBytes(byte[] dest, final int offset, final byte[] src, final int srcOffset, final int length) {
        try {
            System.arraycopy(src, srcOffset, dest, offset, length);
            return length;
        }
        catch(Exception e) {
            return -1;
        }
	}

    // convenient wrappers
    public static final byte readByte(final byte[] array, final int index) {
		return array[index];
	}
	
	/**
	 * Big-endian.
	 */
	public static final short readShort(final byte[] array, final int index) {
		return (short)(((array[index] & 0xff) << 8) + (array[index + 1] & 0xff));
	}

    /**
     * Big-endian; returns the number of bytes written.
     */
    public static final int writeInt(final int v, byte[] dest, final int idx) {
        dest[idx] = (byte)((v >> 24) & 0xff);
        dest[idx + 1] = (byte)((v >> 16) & 0xff);
        dest[idx + 2] = (byte)((v >> 8) & 0xff);
        dest[idx + 3] = (byte)(v & 0xff);
        return 4;
    }


	//load the index for the last pakfile opened
    private static boolean loadIndex(String pakname) {
		
		int pakHash = StringHash.hash(pakname);
		if (loadedKey == pakHash) {
			return true;
        }
		clearIndex();
		// Header: "IGL", major 1, minor 1, one skipped byte, then a big-endian short count. Each
		// entry is a length byte, the name bytes and a big-endian int offset.
		InputStream stream = pakname.getClass().getResourceAsStream(pakname);
		if (stream == null) {
			return false;
        }
		byte[] name;
		byte namelen;
		short numentries = 0;
		int offset;
		try {
			// [byte] characters I, then G, then L
			if (((char)stream.read()) != 'I' || ((char)stream.read()) != 'G' || ((char)stream.read()) != 'L') {
				stream.close();
				return false;
            }
			// [byte] major version number
			if ((stream.read()) != 1) {
				stream.close();
				return false;
            }
			// [byte] minor version
			if ((stream.read()) != 1) {
				stream.close();
				return false;
            }
			// [byte] skipped
			stream.read();
			// [short] number of resources in bundle
			numentries = (short)(((stream.read() & 0xff) << 8) + (stream.read() & 0xff));
			index = new Hashtable(numentries);

			//now we have map of entries - read until we know all of them
			for (short entry = 0; entry < numentries; entry++ ) {

				namelen = (byte)stream.read();
				name = new byte[namelen];
				new DataInputStream(stream).readFully(name);
				
				offset = ((stream.read() & 0xff) << 24) + ((stream.read() & 0xff) << 16) + ((stream.read() & 0xff) << 8) + (stream.read() & 0xff);
                // Note that the key for the offset
                // table is a filename WITHOUT the PAKFile prefix or leading '/'
				index.put(new Integer(StringHash.hash(new String(name))), new Integer(offset));
			}
			stream.close();
			
		}
		catch (Exception e) {
			try {
				stream.close();
			}
			catch (IOException e2) {
			}
		}
		// A read error partway still returns true.
		return true;
	}

	private static void clearIndex() {
		if (index != null) {
			index.clear();
			index = null;
		}
	}
	
	private static byte[] readEntry(String pakname, String resname) {
		InputStream stream = resname.getClass().getResourceAsStream(pakname);
		if (stream == null) {
			return null;
        }
		int hash = StringHash.hash(resname);
		byte[] result = null;
		Integer offsetr = (Integer)index.get(new Integer(hash));
		if (offsetr == null) {
			try {
				stream.close();
			}
			catch (IOException e) {
			}
			return null;
		}
		
		try {
			int len = 0, clen = 0;
			int offset = offsetr.intValue();
			// The offset counts from the pak's start and is skipped one byte at a time. An entry
			// is int clen, int ulen, then the data.
			while (len < offset) {
				stream.read();
				len++;
			}
			//[int] length of compressed resource data
			clen = ((stream.read() & 0xff) << 24) + ((stream.read() & 0xff) << 16) + ((stream.read() & 0xff) << 8) + (stream.read() & 0xff);
			//[int] length of uncompressed resource data
			int ulen = ((stream.read() & 0xff) << 24) + ((stream.read() & 0xff) << 16) + ((stream.read() & 0xff) << 8) + (stream.read() & 0xff);
			//[clen bytes] resource data
			byte[] data = new byte[clen];
			new DataInputStream(stream).readFully(data);
			// Equal lengths mean stored data; any other entry is inflated.
			result = ulen == clen ? data : Inflater.inflate(data, ulen);
			data = null;
		}
		catch (IllegalArgumentException e1) {
		}
		catch (IOException e2) {
		}
		finally {
			try {
				stream.close();
			}
			catch (IOException e) {
			}
		}
		return result;
	}
}
