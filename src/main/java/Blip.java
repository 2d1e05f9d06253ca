/*
 * Moves a chain of 13 characters around a closed track of twelve corner waypoints, one pixel at a
 * time. The constructor lines the characters up four pixels apart behind the first. advance steps
 * every character six pixels and calls checkWaypoint before each pixel, so a character on a corner
 * turns onto the next edge and gets a cooldown. isClear inspects the resulting positions on the
 * bottom edge.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Blip
{
	
	public int mode;
	
	/**
	 * The arrays declared below are already allocated here, because instance field initializers
	 * run before the constructor body.
	 */
	public Blip(int xPos, int yPos, int direction, int mode)
	{
		this.mode = mode;
		// Load image
		try {Image.createImage("/blip4.png");} catch (Exception e) {}
		
		// Initialize positions
		for (int x=0; x<13; x++)
		{
			// Direction 0 moves right, so trailing characters start to its left, and direction 1
			// the reverse; for example, xPos 100 heading right gives 100, 96, 92 and so on down to
			// 52.
			if (direction == 0)
				xPositions[x] = (xPos - (x*4));
			else if (direction == 1)
				xPositions[x] = (xPos + (x*4));
			yPositions[x] = yPos;
			directions[x] = direction;
		}
	}
	
//<statics>
	// Store positions
	public int[] xPositions = new int[13];
	public int[] yPositions = new int[13];
	public int[] directions = new int[13];
	/**
	 * Set to 4 on a turn and decremented once per pixel step, so it reaches 0 four pixels after
	 * the corner.
	 */
	public int[] cooldowns = new int[13];
	public int[] turnIndexes = new int[13];
	
	// Path mapping for turns, as {x, y}
	public static final int[][] waypoints =
	{{161,13},{161,29},{174,29},{174,72},{161,72},{161,89},{9,89},{9,72},{-2,72},{-2,29},{9,29},{9,13}};
//</statics>
	
//<logic>
	// Move all BLIP characters six pixels
	public final void advance()
	{
		// Move one pixel at a time so that no waypoint is skipped
		for (int i=0; i<6; i++)
		{
			for (int x=0; x<13; x++)
			{
				// Check for waypoints and in the case of waypoints,
				// add cooldowns
				checkWaypoint(x);
				// Move characters
				switch (directions[x])
				{
					// Direction codes: 0 is +x, 1 is -x, 2 is +y and 3 is -y.
					case 0:
						xPositions[x]++;
						break;
					case 1:
						xPositions[x]--;
						break;
					case 2:
						yPositions[x]++;
						break;
					case 3:
						yPositions[x]--;
						break;
					default:
						break;
				}
				// Countdown active cooldowns
				if (cooldowns[x] > 0)
					cooldowns[x]--;
			}
		}
	}
	
	// Detect turns and add cooldown
	public final void checkWaypoint(final int lag)
	{
		// In array order the corners trace a clockwise loop: right along y=13, a notch out to
		// x=174, left along y=89 and a notch out to x=-2. Each branch turns the clockwise arrival
		// direction onto the next edge and any other direction onto the reverse edge; for example,
		// heading right into (161,13) gives down, and heading up into it gives left.
		final int oldDirection = directions[lag];
		
		if (xPositions[lag] == waypoints[0][0] &&
		    yPositions[lag] == waypoints[0][1])
		{
			directions[lag] = (directions[lag] == 0) ? 2 : 1;
			turnIndexes[lag] = 0;
		}
		
		else if (xPositions[lag] == waypoints[1][0] &&
				 yPositions[lag] == waypoints[1][1])
		{
			directions[lag] = (directions[lag] == 2) ? 0 : 3;
			turnIndexes[lag] = 1;
		}
		
		else if (xPositions[lag] == waypoints[2][0] &&
				 yPositions[lag] == waypoints[2][1])
		{
			directions[lag] = (directions[lag] == 0) ? 2 : 1;
			turnIndexes[lag] = 2;
		}
		
		else if (xPositions[lag] == waypoints[3][0] &&
				 yPositions[lag] == waypoints[3][1])
		{
			directions[lag] = (directions[lag] == 2) ? 1 : 3;
			turnIndexes[lag] = 3;
		}
		
		else if (xPositions[lag] == waypoints[4][0] &&
				 yPositions[lag] == waypoints[4][1])
		{
			directions[lag] = (directions[lag] == 1) ? 2 : 0;
			turnIndexes[lag] = 4;
		}
		
		else if (xPositions[lag] == waypoints[5][0] &&
				 yPositions[lag] == waypoints[5][1])
		{
			directions[lag] = (directions[lag] == 2) ? 1 : 3;
			turnIndexes[lag] = 5;
		}
		
		else if (xPositions[lag] == waypoints[6][0] &&
				 yPositions[lag] == waypoints[6][1])
		{
			directions[lag] = (directions[lag] == 1) ? 3 : 0;
			turnIndexes[lag] = 6;
		}
		
		else if (xPositions[lag] == waypoints[7][0] &&
				 yPositions[lag] == waypoints[7][1])
		{
			directions[lag] = (directions[lag] == 3) ? 1 : 2;
			turnIndexes[lag] = 7;
		}
		
		else if (xPositions[lag] == waypoints[8][0] &&
				 yPositions[lag] == waypoints[8][1])
		{
			directions[lag] = (directions[lag] == 1) ? 3 : 0;
			turnIndexes[lag] = 8;
		}
		
		else if (xPositions[lag] == waypoints[9][0] &&
				 yPositions[lag] == waypoints[9][1])
		{
			directions[lag] = (directions[lag] == 3) ? 0 : 2;
			turnIndexes[lag] = 9;
		}
		
		else if (xPositions[lag] == waypoints[10][0] &&
				 yPositions[lag] == waypoints[10][1])
		{
			directions[lag] = (directions[lag] == 0) ? 3 : 1;
			turnIndexes[lag] = 10;
		}
		
		else if (xPositions[lag] == waypoints[11][0] &&
				 yPositions[lag] == waypoints[11][1])
		{
			directions[lag] = (directions[lag] == 3) ? 0 : 2;
			turnIndexes[lag] = 11;
		}
		
		// Add cooldown
		if (oldDirection != directions[lag])
			cooldowns[lag] = 4;
	}
//</logic>
	
	// In mode 2, true when every character is in the danger zone on the bottom row
	public final boolean isClear(Graphics g)
	{
		int score = 0;
		boolean danger = false;
		for (int x=0; x<13; x++)
		{
			if (mode == 2)
			{
				// A character heading left counts as in danger left of x=85, and one heading right
				// beyond x=87, so x from 85 to 87 never counts.
				if (directions[x] == 1)
				{
					if (xPositions[x] < 85 && yPositions[x] == 89)
						danger = true;
				}
				else if (directions[x] == 0)
				{
					if (xPositions[x] > 87 && yPositions[x] == 89)
						danger = true;
				}
			}
			// Counts characters outside the danger zone; the result is true only when that count
			// is 0, so outside mode 2 it is always false.
			if (danger == false)	score++;
			danger = false;
		}
		if (score == 0)
			return true;
		return false;
	}
	
}
