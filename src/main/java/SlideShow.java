import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A timed image sequence drawn over a loading progress bar.
 */
public final class SlideShow
{
	
//<variables>
	// Image and timing buffers
	public Image[] frames;
	public int[] frameDurations;
	
	// State buffers
	public int frameCount, currentFrame;
	public long startTime;
	public boolean advancing = false, finished, started; // advancing lets tick() move on once the current frame's duration has passed
	public boolean needsRedraw = true;
//</variables>
	
	public SlideShow(int frameCount)
	{
		this.frameCount = frameCount;
		frames = new Image[frameCount];
		frameDurations = new int[frameCount];
		currentFrame = 0;
		finished = false;
		started = false;
	}
	
//<methods>
	// Drawing
	public final void paint(Graphics g, int percentLoaded)
	{
		// Move to next frame if timer is up, or mark done if done
		tick();
		
		// Draw progress indicator
		drawProgressBar(g, percentLoaded);
		
		// Check if redraw is needed
		if (!needsRedraw)
			return;
		// Cleared before drawing. Later repaints only refresh the bar until a redraw is requested
		// or the frame advances.
		needsRedraw = false;
		
		// Paint background
		int width = g.getClipWidth(), height = g.getClipHeight();
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
		
		// Each image is drawn once, then dropped. A redraw of the same frame afterwards shows only
		// black.
		if (frames[currentFrame] != null)
		{
			// Draw the image
			g.drawImage(frames[currentFrame], width/2, height/2, Graphics.HCENTER | Graphics.VCENTER);
			// Remove the image from memory
			frames[currentFrame] = null;
		}
		
		
		// Draw the progress indicator
		drawProgressBar(g, percentLoaded);
	}
	
	public final void clearFrames()
	{
		frames = null;
	}
	
	// Flags for redraw
	public final void requestRedraw()
	{
		needsRedraw = true;
	}
	
	// Load one slide at the given index
	public final void loadFrame(String path, int frameIndex, int duration)
	{
		frameDurations[frameIndex] = duration;
		try
		{
			// Only the extension decides the loader. Others, and load failures, leave the frame
			// null.
			if (path.endsWith("png"))
				frames[frameIndex] = Image.createImage(path);
			else if (path.endsWith("raw"))
				frames[frameIndex] = IglImageLoader.loadImage(path, 0);
		}
		catch (Exception e) {}
	}
	
	// Advance frames based on timing
	public final void tick()
	{
		if (!started)
		{
			startTime = System.currentTimeMillis();
			started = true;
		}
		
		// Advances only after advancing is set from outside and the frame's duration in
		// milliseconds has elapsed.
		if (advancing && System.currentTimeMillis() - startTime >= frameDurations[currentFrame])
		{
			currentFrame++;
			advancing = false;
			startTime = System.currentTimeMillis();
			
			// Free the previous frame while the last frame is not yet reached
			if (currentFrame < frameCount-1)
				frames[currentFrame-1] = null;
			
			// Stay on the last frame and mark the sequence finished
			if (currentFrame == frameCount)
			{
				currentFrame = frameCount-1;
				finished = true;
			}
			
			needsRedraw = true;
		}
	}
	
	// Progress bar
	private void drawProgressBar(Graphics g, int percentLoaded)
	{
		// The bar sits at 7/8 height, starting at width/4. With width 240 and 50%, it runs from x
		// 60, is 120 wide, and is 60 filled.
		final int width = g.getClipWidth(), height = g.getClipHeight();
		g.setColor(0xFFFFFF);
		g.fillRect(width/2 - width/4, height*7/8, width/2, 
				2);
		g.setColor(0x5555AA);
		g.fillRect(width/2 - width/4, 
				height*7/8, 
				percentLoaded * (width/2) / 100, 
				2);
	}
//</methods>
	
}
