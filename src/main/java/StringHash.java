/**
 * Hashes a non-null string, throwing IllegalArgumentException on null, by XORing the running int
 * with itself shifted left six and each character.
 */
public final class StringHash
{
	private StringHash() {}
	
	public static final int hash(String origStr) 
		throws IllegalArgumentException
	{
		if (origStr == null) throw new IllegalArgumentException("");

		StringBuffer strBuf = new StringBuffer(origStr);
		int result = 0;
		int len = strBuf.length();
		for (int i=0; i<len; ++i)
		{
			result = result & 0xFFFFFFFF;
			result ^= (result << 6) ^ strBuf.charAt(i);
		}

		return result;
	}

}
