/*
 * Animated bar along the bottom of the 240x320 screen. start sets animating, and each step call
 * moves position by velocity and reflects it off minX and maxX. finish stops it and turns the
 * stopping position into progress. paint draws the filled part up to position and a row of
 * chevrons, redrawing only after a step has flagged needsPaint.
 */
import javax.microedition.lcdui.Graphics;

public final class Slider {

	public int clipX;
	public int minX, maxX;
	public int position, progress;

    public int trackY;
	public int velocity;
	/**
	 * Fixed at class load from GameScreen.barHeight.
	 */
	public static final int trackHeight;

    public boolean animating, needsPaint;

    // Static Class Initializer

    static {
		trackHeight = GameScreen.barHeight;
	}

    // Constructors & Destructors

    public Slider(int width, int height) {
		try {
			// Get member variables initialized
			this.clipX = 0;
			// The track occupies the bottom trackHeight rows of the screen.
			this.trackY = 320 - trackHeight;
			//Calculate some things off those guys
			minX = this.clipX;
			// With clipX 0 the travel range is 0 to 182.
			maxX = this.clipX + 240 - 58;
			//Inititalize final state vars
			progress = 24;
			position = minX;
			//test mode?
			if (WoFApp.testMode) {
				// Test mode moves 3 pixels per step instead of 9, in both directions.
				velocity = 3;
			}
			else {
				velocity = 9;
			}
		}
		catch (Exception e) {
			return;
		}
	}

	// Public Methods

    public final void start() {
		animating = true;
	}

	public final int finish() {
		animating = false;
		// Maps position linearly: minX gives 24 and maxX 182 gives 24 + 60 = 84.
		progress = 24 + (position - minX) / 3;
		return progress;
	}

	public final void paint(Graphics g, boolean visible) {
        if (!visible || !needsPaint) {
			return;
        }
		drawTrack(g);
	}

	private void drawTrack(Graphics g) {
        needsPaint = false;
		// Clip
		g.setClip(clipX, trackY - 1, maxX, 320 - trackY + 1);
		// Restore black
        g.setColor(0x00000000);
        g.fillRect(minX, trackY, maxX, 320 - trackY - 1);
		// Draw the graphbar
        g.setColor(0x000A87D7);
        g.fillRect(minX, trackY + 1, position - minX, trackHeight);
        g.setColor(0x0050D6F3);
        g.fillRect(minX, trackY + 4, position - minX, trackHeight - 6);
		// Draw the slider extent (top)
        g.drawLine(minX, trackY - 1, position - 1, trackY - 1);
        // Draw the slider extend (bottom)
        g.drawLine(minX, 319, position - 1, 319);
		// Draw the slider (chevrons)
        g.setColor(0x005CE9FF);
        for (int i = minX; i < maxX; i += 5) {
            // Once a chevron lies at or past the fill end, the colour stays grey for all remaining
            // chevrons.
            if (i >= position - minX) {
                g.setColor(0x005A535A);
            }
            g.fillRect(i, trackY + 2, 2, trackHeight - 2);
        }
		// Restores the full-screen clip so later drawing is not confined to the track.
		g.setClip(0, 0, 240, 320);
	}

    public final void step() {
        if (animating) {
            position += velocity;
            // Bounds checking
            if (position <= minX) {
                // Overshoot is reflected. For example, position 5 with velocity -9 reaches -4,
                // becomes 4, and then moves right.
                position = minX + (minX - position);
                if (WoFApp.testMode) {
                    velocity = 3;
                }
                else {
                    velocity = 9;
                }
            }
            if (position >= maxX) {
                // For example, position 180 with velocity 9 reaches 189 and is reflected to 175,
                // moving left.
                position = maxX - (position - maxX);
                if (WoFApp.testMode) {
                    velocity = -3;
                }
                else {
                    velocity = -9;
                }
            }
        }
        // Set on every step, even while not animating, so paint redraws after each tick.
        needsPaint = true;
    }
}
