/**
 * Builds a 4-by-14 letter grid from 59 bytes of puzzle data, with byte 32 starting the next row.
 * found, flagged and visible are parallel grids that are left false here.
 */
public final class Puzzle
{
	//<variables>
	
	public byte[][] letters = new byte[4][14];
	public boolean[][] found = new boolean[4][14];
	public boolean[][] flagged = new boolean[4][14];
	public boolean[][] visible = new boolean[4][14];
	public String title;
	
	//</variables>
	
	public Puzzle(byte[] title, byte[] data)
	{
		int row = 0, col = 0, i = 0;
		
		// The byte title must contain a zero byte; the bytes before it become the title.
		while (title[i] != 0)
			i++;
		this.title = new String(title, 0, i);
		
		for (i=0; i<59; i++)
		{
			if (data[i] == 32) // space starts the next row
			{
				row++;
				col = 0;
			}
			else
				letters[row][col++] = data[i];
		}
	}

	public Puzzle(String title, byte[] data)
	{
		int row = 0, col = 0, i = 0;

		this.title = new String(title);

		for (i=0; i<59; i++)
		{
			if (data[i] == 32) // space starts the next row
			{
				row++;
				col = 0;
			}
			else
				letters[row][col++] = data[i];
		}
	}
	
}
