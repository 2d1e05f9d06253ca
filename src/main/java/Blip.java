import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Thirteen characters move as one chain, each with its own position, direction, turn cooldown and
 * index of the last waypoint it turned at.
 */
public final class Blip
{
	
	public int mode;
	
	public Blip(int xPos, int yPos, int direction, int mode)
	{
		// Field initializers run before this body, so the arrays declared below already exist
		// here.
		this.mode = mode;
		// Load image
		try {Image.createImage("/blip4.png");} catch (Exception e) {}
		
		// Initialize positions
		for (int x=0; x<13; x++)
		{
			// Direction 0 moves right, so each later character starts 4 pixels further left: xPos,
			// xPos-4, up to xPos-48. Direction 1 mirrors this to the right.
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
			// Each character is checked before its one-pixel step, so one standing exactly on a
			// waypoint turns before it moves.
			for (int x=0; x<13; x++)
			{
				// Check for waypoints and in the case of waypoints,
				// add cooldowns
				checkWaypoint(x);
				// Move characters
				switch (directions[x])
				{
					// Direction codes: 0 is +x, 1 is -x, 2 is +y, 3 is -y. Any other value leaves
					// the character in place.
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
	public final void checkWaypoint(final int index)
	{
		// Turns trigger only on an exact pixel match. A cooldown of 4 is set only when the
		// direction actually changes.
		final int oldDirection = directions[index];
		
		if (xPositions[index] == waypoints[0][0] &&
		    yPositions[index] == waypoints[0][1])
		{
			// The new direction depends on the arriving one. Here a character heading right turns
			// down, and any other turns left.
			directions[index] = (directions[index] == 0) ? 2 : 1;
			turnIndexes[index] = 0;
		}
		
		else if (xPositions[index] == waypoints[1][0] &&
				 yPositions[index] == waypoints[1][1])
		{
			directions[index] = (directions[index] == 2) ? 0 : 3;
			turnIndexes[index] = 1;
		}
		
		else if (xPositions[index] == waypoints[2][0] &&
				 yPositions[index] == waypoints[2][1])
		{
			directions[index] = (directions[index] == 0) ? 2 : 1;
			turnIndexes[index] = 2;
		}
		
		else if (xPositions[index] == waypoints[3][0] &&
				 yPositions[index] == waypoints[3][1])
		{
			directions[index] = (directions[index] == 2) ? 1 : 3;
			turnIndexes[index] = 3;
		}
		
		else if (xPositions[index] == waypoints[4][0] &&
				 yPositions[index] == waypoints[4][1])
		{
			directions[index] = (directions[index] == 1) ? 2 : 0;
			turnIndexes[index] = 4;
		}
		
		else if (xPositions[index] == waypoints[5][0] &&
				 yPositions[index] == waypoints[5][1])
		{
			directions[index] = (directions[index] == 2) ? 1 : 3;
			turnIndexes[index] = 5;
		}
		
		else if (xPositions[index] == waypoints[6][0] &&
				 yPositions[index] == waypoints[6][1])
		{
			directions[index] = (directions[index] == 1) ? 3 : 0;
			turnIndexes[index] = 6;
		}
		
		else if (xPositions[index] == waypoints[7][0] &&
				 yPositions[index] == waypoints[7][1])
		{
			directions[index] = (directions[index] == 3) ? 1 : 2;
			turnIndexes[index] = 7;
		}
		
		else if (xPositions[index] == waypoints[8][0] &&
				 yPositions[index] == waypoints[8][1])
		{
			directions[index] = (directions[index] == 1) ? 3 : 0;
			turnIndexes[index] = 8;
		}
		
		else if (xPositions[index] == waypoints[9][0] &&
				 yPositions[index] == waypoints[9][1])
		{
			directions[index] = (directions[index] == 3) ? 0 : 2;
			turnIndexes[index] = 9;
		}
		
		else if (xPositions[index] == waypoints[10][0] &&
				 yPositions[index] == waypoints[10][1])
		{
			directions[index] = (directions[index] == 0) ? 3 : 1;
			turnIndexes[index] = 10;
		}
		
		else if (xPositions[index] == waypoints[11][0] &&
				 yPositions[index] == waypoints[11][1])
		{
			directions[index] = (directions[index] == 3) ? 0 : 2;
			turnIndexes[index] = 11;
		}
		
		// Add cooldown
		if (oldDirection != directions[index])
			cooldowns[index] = 4;
	}
//</logic>
	
	// In mode 2, true when every character is in the danger zone on the bottom row
	public final boolean isClear(Graphics g)
	{
		// Score counts characters outside the zone, so true needs all 13 inside. Outside mode 2
		// the score is always 13 and the result is false.
		int score = 0;
		boolean danger = false;
		for (int x=0; x<13; x++)
		{
			if (mode == 2)
			{
				if (directions[x] == 1)
				{
					// The zone is the row at y 89: left-movers below x 85, right-movers above x
					// 87.
					if (xPositions[x] < 85 && yPositions[x] == 89)
						danger = true;
				}
				else if (directions[x] == 0)
				{
					if (xPositions[x] > 87 && yPositions[x] == 89)
						danger = true;
				}
			}
			if (danger == false)	score++;
			danger = false;
		}
		if (score == 0)
			return true;
		return false;
	}
	
}
