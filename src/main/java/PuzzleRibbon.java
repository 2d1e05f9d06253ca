import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Browser for earned ribbons (category 0) or trophies (category 1). Items are
 * arranged in groups; the selected item is shown large in the centre with its
 * caption, the items of the current group are shown as a row of small images
 * along the bottom, and arrows show where further groups and items exist.
 */
public final class PuzzleRibbon {
	/** The parent game application instance for accessing menu data and resources */
	private WoFApp game;

	/** Index of the current group */
	private int slotIndex;

	/** Current highlighted position within the current group's items (for small ribbon row) */
	private int scrollPos;

	/** Current absolute offset into the flat item array for the selected item */
	private int scrollOffset;

	/** Large image for an earned item (ribbon or trophy graphic) */
	private Image ribbonImage;
	/** Arrow shown when there is a previous group */
	private Image arrowVImage;
	/** Arrow shown when there is a next group */
	private Image arrowVImageAlt;
	/** Small image for earned items in the bottom row */
	private Image smallRibbonsImage;
	/** Highlight drawn over the current selection in the bottom row */
	private Image smallRibbonHighlight;
	/** Arrow shown when there is a previous item in the group */
	private Image arrowHImage;
	/** Arrow shown when there is a next item in the group */
	private Image arrowHImageAlt;
	/** Small image for items not yet earned in the bottom row */
	private Image smallRibbonGreen;
	/** Large image shown when the selected item is not earned */
	private Image ribbonBlankImage;
	/** Trophy image used for group 0 */
	private Image trophyImage;
	/** Trophy image used for group 2 */
	private Image trophyPairImage;

	/** Builds the extra trophy images from {@code /trophy.png} */
	private PngSprite shapeBuilder = new PngSprite();

	/** Number of groups in the current category */
	private static int slotCount = 4;

	/**
	 * Number of items in the current group (taken from
	 * {@link BadgeStore#tierLimits} or {@link TrophyStore#groupSizes})
	 */
	private static int slotSpan = 12;

	/** Flag indicating that the background needs to be redrawn */
	public boolean repaintNeeded;

	/** Display category: {@code 0 = ribbons}, {@code 1 = trophies} */
	public int category;

	/** Row of {@link BadgeStore#tierLimits} used for the ribbon groups */
	public int roundIndex;

	/** Input state flags for directional arrow press visual feedback */
	public boolean upPressed = false;
	public boolean downPressed = false;
	public boolean leftPressed = false;
	public boolean rightPressed = false;

	/**
	 * Loads the artwork for the given category.
	 *
	 * @param game parent game app
	 * @param category category
	 * @param roundIndex round
	 */
	public PuzzleRibbon(WoFApp game, int category, int roundIndex) {
		// slotCount and slotSpan are static, so this constructor resets them for every browser.
		this.category = category;
		this.roundIndex = roundIndex;
		this.slotIndex = 0;
		this.scrollPos = 0;
		this.scrollOffset = 0;

		this.game = game;

		switch (this.category) {
		case 0:
			slotCount = BadgeStore.tierLimits[this.roundIndex].length;
			slotSpan = BadgeStore.tierLimits[this.roundIndex][this.slotIndex];

			int group;
			// Skips every item of the rows before roundIndex, so scrollOffset starts at the first
			// item of this row. Each row is counted with as many groups as row 0. With four groups
			// of 12 per row, roundIndex 2 starts at offset 96.
			for (int round = 0; round < roundIndex; ++round)
				for (group = 0; group < BadgeStore.tierLimits[0].length; ++group)
					this.scrollOffset += BadgeStore.tierLimits[round][group];

			try {
				ribbonImage = Image.createImage("/ribbon.png");
				ribbonBlankImage = Image.createImage("/ribbon_blank.png");
				smallRibbonsImage = Image.createImage("/smallribbons.png");
				smallRibbonHighlight = Image.createImage("/smallribbon_h.png");
				smallRibbonGreen = Image.createImage("/smallribbon_g.png");
			} catch (Exception e) {
			}
			break;

		case 1:
			slotCount = TrophyStore.groupSizes.length;
			slotSpan = TrophyStore.groupSizes[this.slotIndex];

			try {
				ribbonImage = Image.createImage("/trophy.png");
				ribbonBlankImage = Image.createImage("/trophy_blank.png");
				smallRibbonsImage = Image.createImage("/smalltrophies.png");
				smallRibbonHighlight = Image.createImage("/smalltrophy_h.png");
				smallRibbonGreen = Image.createImage("/smalltrophy_g.png");

				// prepare the trophy image for group 2
				shapeBuilder.loadResource(1, "/trophy.png");
				shapeBuilder.updateEntry(63, 62, 60, 124, 92, 4);
				shapeBuilder.updateEntry(136, 137, 137, 184, 163, 45);
				shapeBuilder.updateEntry(173, 174, 175, 208, 193, 89);
				shapeBuilder.updateEntry(206, 208, 209, 228, 220, 146);
				shapeBuilder.updateEntry(105, 102, 100, 173, 149, 26);

				// compile images
				shapeBuilder.createImage();
				// The first three arguments of each call in the next pass repeat the last three of
				// a call above. The two passes must therefore run in this order, and this image
				// must be built between them.
				trophyPairImage = Image.createImage(shapeBuilder.image);

				// prepare the trophy image for group 0
				shapeBuilder.updateEntry(124, 92, 4, 127, 37, 14);
				shapeBuilder.updateEntry(184, 163, 45, 186, 109, 74);
				shapeBuilder.updateEntry(208, 193, 89, 210, 151, 120);
				shapeBuilder.updateEntry(228, 220, 146, 229, 193, 171);
				shapeBuilder.updateEntry(173, 149, 26, 176, 74, 51);

				// compile images
				shapeBuilder.createImage();
				trophyImage = Image.createImage(shapeBuilder.image);
			} catch (Exception e) {
			}
		}

		try {
			arrowHImage = IglImageLoader.loadImage("/arrowH.raw", 0);
			arrowHImageAlt = IglImageLoader.loadImage("/arrowH.raw", 1);
			arrowVImage = IglImageLoader.loadImage("/arrowV.raw", 0);
			arrowVImageAlt = IglImageLoader.loadImage("/arrowV.raw", 2);
		} catch (Exception e) {
		}

	}

	/**
	 * Draws the browser. The background is cleared only when a repaint is
	 * flagged.
	 *
	 * @param graphics graphics to paint
	 */
	public final void paint(Graphics graphics) {
		// The whole 240x320 screen is cleared only after a key press has set repaintNeeded.
		// Otherwise the frame is drawn over the previous one.
		if (this.repaintNeeded) {
			this.repaintNeeded = false;
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			// Anchor 36 is BOTTOM|LEFT. Below, 17 is TOP|HCENTER, 20 is TOP|LEFT and 24 is
			// TOP|RIGHT.
			graphics.drawImage(WoFApp.gameCanvas.gameplay.bottomImage, 0, 320, 36);
			graphics.fillRect(0, 295, 240, 25);
			graphics.setColor(2834344);
			graphics.drawLine(0, 294, 240, 294);
			graphics.setColor(353245);
			graphics.drawLine(0, 293, 240, 293);
			graphics.setColor(16777215);
		}

		int captionStyle;
		int headingStyle;
		if (!this.upPressed && !this.downPressed)
			headingStyle = 0;
		else
			headingStyle = 2;

		if (!this.leftPressed && !this.rightPressed)
			captionStyle = 0;
		else
			captionStyle = 1;

		// the group heading changes style while a group arrow is held, the item
		// caption while an item arrow is held

		if (this.category == 0)
			TextRenderer.drawWrappedText(graphics, this.game.queue.progress.categoryNames[this.slotIndex], headingStyle, -1,
					287 - TextRenderer.getLineHeight(headingStyle), 240, false, false, 0, 0, 0);
		else if (this.category == 1)
			TextRenderer.drawWrappedText(graphics, this.game.queue.history.categoryNames[this.slotIndex], headingStyle, -1,
					287 - TextRenderer.getLineHeight(headingStyle), 240, false, false, 0, 0, 0);

		// group navigation arrows

		if (this.slotIndex > 0) {
			// The arrow image holds two frames side by side. The clip shows half its width at x
			// 160, and shifting the image left by half its width shows the pressed frame.
			graphics.setClip(160, 162 - this.arrowVImage.getHeight(), this.arrowVImage.getWidth() / 2,
					this.arrowVImage.getHeight());
			if (this.upPressed)
				graphics.drawImage(this.arrowVImage, 160 - this.arrowVImage.getWidth() / 2, 162, 36);
			else
				graphics.drawImage(this.arrowVImage, 160, 162, 36);

			graphics.setClip(0, 0, 240, 320);
		}

		if (this.slotIndex < slotCount - 1) {
			graphics.setClip(160, 167, this.arrowVImageAlt.getWidth() / 2, this.arrowVImageAlt.getHeight());
			if (this.downPressed)
				graphics.drawImage(this.arrowVImageAlt, 160 - this.arrowVImage.getWidth() / 2, 167, 20);
			else
				graphics.drawImage(this.arrowVImageAlt, 160, 167, 20);

			graphics.setClip(0, 0, 240, 320);
		}

		// large image of the selected item

		if (this.category == 0) {
			// enabledFlags and captions are flat over all items. scrollOffset always indexes the
			// selected item, which is the group start plus scrollPos.
			if (this.game.queue.progress.earned[this.scrollOffset])
				graphics.drawImage(this.ribbonImage, 120, 100, 17);
			else
				graphics.drawImage(this.ribbonBlankImage, 120, 100, 17);

		} else if (this.category == 1) {
			if (this.game.queue.history.unlocked[this.scrollOffset]) {
				if (this.slotIndex == 0)
					graphics.drawImage(this.trophyImage, 120, 100, 17);

				if (this.slotIndex == 1 || this.slotIndex == 3)
					graphics.drawImage(this.ribbonImage, 120, 100, 17);

				if (this.slotIndex == 2)
					graphics.drawImage(this.trophyPairImage, 120, 100, 17);
			} else {
				graphics.drawImage(this.ribbonBlankImage, 120, 100, 17);
			}
		}

		// item navigation arrows

		if (this.scrollPos > 0) {
			// This image holds its two frames one above the other. The clip shows half its height,
			// and shifting up by half its height shows the pressed frame.
			graphics.setClip(35, 110, this.arrowHImage.getWidth(), this.arrowHImage.getHeight() / 2);
			if (this.leftPressed)
				graphics.drawImage(this.arrowHImage, 35, 110 - this.arrowHImage.getHeight() / 2, 20);
			else
				graphics.drawImage(this.arrowHImage, 35, 110, 20);

			graphics.setClip(0, 0, 240, 320);
		}

		if (this.scrollPos < slotSpan - 1) {
			graphics.setClip(205 - this.arrowHImageAlt.getWidth(), 110, this.arrowHImageAlt.getWidth(),
					this.arrowHImageAlt.getHeight() / 2);
			if (this.rightPressed)
				graphics.drawImage(this.arrowHImageAlt, 205, 110 - this.arrowHImageAlt.getHeight() / 2, 24);
			else
				graphics.drawImage(this.arrowHImageAlt, 205, 110, 24);

			graphics.setClip(0, 0, 240, 320);
		}

		// caption of the selected item

		if (this.category == 0)
			TextRenderer.drawWrappedText(graphics, this.game.queue.progress.badgeNames[this.scrollOffset], captionStyle, -1, 10, 240,
					false, false, 0, 0, 0);
		else if (this.category == 1)
			TextRenderer.drawWrappedText(graphics, this.game.queue.history.descriptions[this.scrollOffset], captionStyle, -1, 10, 240,
					false, false, 0, 0, 0);

		// row of small images for the items of the current group

		int step;
		int evenStep;
		// scrollOffset - scrollPos is the group's first item, and slotSpan / 2 is its middle. For
		// an odd count the middle item sits at x 120, and each step adds one item on both sides,
		// image width + 2 apart; step 0 draws the middle item twice. With slotSpan 5 and 10-pixel
		// images, the centres are 96, 108, 120, 132 and 144, and the highlight at scrollPos 0 is
		// at 96. Each image ends 3 pixels above the bottom edge.
		if (slotSpan % 2 == 1) {
			for (step = 0; step < slotSpan / 2 + 1; ++step) {
				if (this.category == 0) {
					graphics.drawImage(this.game.queue.progress.earned[this.scrollOffset - this.scrollPos
							+ slotSpan / 2 - step] ? this.smallRibbonsImage : this.smallRibbonGreen,
							120 - step * (this.smallRibbonsImage.getWidth() + 2),
							320 - this.smallRibbonsImage.getHeight() - 3, 17);
					graphics.drawImage(this.game.queue.progress.earned[this.scrollOffset - this.scrollPos
							+ slotSpan / 2 + step] ? this.smallRibbonsImage : this.smallRibbonGreen,
							120 + step * (this.smallRibbonsImage.getWidth() + 2),
							320 - this.smallRibbonsImage.getHeight() - 3, 17);
				} else {
					graphics.drawImage(this.game.queue.history.unlocked[this.scrollOffset - this.scrollPos
							+ slotSpan / 2 - step] ? this.smallRibbonsImage : this.smallRibbonGreen,
							120 - step * (this.smallRibbonsImage.getWidth() + 2),
							320 - this.smallRibbonsImage.getHeight() - 3, 17);
					graphics.drawImage(this.game.queue.history.unlocked[this.scrollOffset - this.scrollPos
							+ slotSpan / 2 + step] ? this.smallRibbonsImage : this.smallRibbonGreen,
							120 + step * (this.smallRibbonsImage.getWidth() + 2),
							320 - this.smallRibbonsImage.getHeight() - 3, 17);
				}
			}

			graphics.drawImage(this.smallRibbonHighlight,
					120 - slotSpan / 2 * (this.smallRibbonsImage.getWidth() + 2)
							+ (this.smallRibbonsImage.getWidth() + 2) * this.scrollPos,
					320 - this.smallRibbonsImage.getHeight() - 3, 17);
		} else {
			// For an even count the two middle items sit either side of x 120. With slotSpan 4 and
			// 10-pixel images, the centres are 102, 114, 126 and 138.
			for (evenStep = 0; evenStep < slotSpan / 2; ++evenStep) {
				if (this.category == 0) {
					graphics.drawImage(this.game.queue.progress.earned[this.scrollOffset - this.scrollPos + slotSpan
							/ 2 - 1 - evenStep] ? this.smallRibbonsImage : this.smallRibbonGreen, 120
									- evenStep * (this.smallRibbonsImage.getWidth() + 2) - this.smallRibbonsImage.getWidth()
											/ 2 - 1,
							320 - this.smallRibbonsImage.getHeight() - 3, 17);
					graphics.drawImage(this.game.queue.progress.earned[this.scrollOffset - this.scrollPos + slotSpan
							/ 2 + evenStep] ? this.smallRibbonsImage : this.smallRibbonGreen,
							120 + evenStep * (this.smallRibbonsImage.getWidth() + 2) + this.smallRibbonsImage.getWidth()
									/ 2 + 1,
							320 - this.smallRibbonsImage.getHeight() - 3, 17);
				} else {
					graphics.drawImage(this.game.queue.history.unlocked[this.scrollOffset - this.scrollPos + slotSpan
							/ 2 - 1 - evenStep] ? this.smallRibbonsImage : this.smallRibbonGreen, 120
									- evenStep * (this.smallRibbonsImage.getWidth() + 2) - this.smallRibbonsImage.getWidth()
											/ 2 - 1,
							320 - this.smallRibbonsImage.getHeight() - 3, 17);
					graphics.drawImage(this.game.queue.history.unlocked[this.scrollOffset - this.scrollPos + slotSpan
							/ 2 + evenStep] ? this.smallRibbonsImage : this.smallRibbonGreen,
							120 + evenStep * (this.smallRibbonsImage.getWidth() + 2) + this.smallRibbonsImage.getWidth()
									/ 2 + 1,
							320 - this.smallRibbonsImage.getHeight() - 3, 17);
				}
			}

			graphics.drawImage(this.smallRibbonHighlight,
					120 - (slotSpan / 2 - 1) * (this.smallRibbonsImage.getWidth() + 2)
							- this.smallRibbonsImage.getWidth() / 2 - 1 + (this.smallRibbonsImage.getWidth() + 2)
									* this.scrollPos,
					320 - this.smallRibbonsImage.getHeight() - 3, 17);
		}

		graphics.drawImage(WoFApp.gameCanvas.setupScreen.backIcon, 2, 318, 36);
	}

	/**
	 * Responds to a key release. Clears the arrow press flag belonging to key
	 * codes -1 to -4.
	 *
	 * @param keyCode key code released
	 */
	public final void releaseKey(int keyCode) {
		switch (keyCode) {
		case -4:
			this.rightPressed = false;
			break;
		case -3:
			this.leftPressed = false;
			break;
		case -2:
			this.downPressed = false;
			break;
		case -1:
			this.upPressed = false;
		}

	}

	/**
	 * Responds to a key press. Key codes -3/-4 move to the previous/next item
	 * in the current group, -1/-2 move to the previous/next group, and -6
	 * leaves the browser. Sets press flags for visual feedback.
	 *
	 * @param keyCode key code pressed
	 */
	public final void pressKey(int keyCode) {
		switch (keyCode) {
		case -6:
			WoFApp.gameCanvas.setupScreen.needsRedraw = true;
			WoFApp.gameCanvas.setState((byte) 0);
			break;

		case -4:

			// The offset moves only when the position does, so scrollOffset stays at group start
			// plus scrollPos. The arrow shows pressed only after a real move.
			if (this.scrollPos < slotSpan - 1) {
				++this.scrollOffset;
				this.rightPressed = true;
			}

			// The byte cast requires positions to stay within 0..127.
			this.scrollPos = (byte) Math.min(slotSpan - 1, this.scrollPos + 1);
			this.repaintNeeded = true;
			break;

		case -3:

			if (this.scrollPos > 0) {
				--this.scrollOffset;
				this.leftPressed = true;
			}

			this.scrollPos = (byte) Math.max(0, this.scrollPos - 1);
			this.repaintNeeded = true;
			break;

		case -2:

			// Moves to the first item of the next group by adding the current group's size and
			// removing scrollPos. At scrollPos 5 of a 12-item group 0 (offset 5), this gives 5 +
			// 12 - 5 = 12.
			if (this.slotIndex < slotCount - 1) {
				if (this.category == 0) {
					this.scrollOffset = this.scrollOffset
							+ BadgeStore.tierLimits[this.roundIndex][this.slotIndex] - this.scrollPos;
				} else if (this.category == 1)
					this.scrollOffset = this.scrollOffset + TrophyStore.groupSizes[this.slotIndex]
							- this.scrollPos;

				this.scrollPos = 0;
				this.downPressed = true;
			}

			// slotSpan must follow slotIndex, since paint and the item keys bound scrollPos by it.
			this.slotIndex = (byte) Math.min(slotCount - 1, this.slotIndex + 1);

			if (this.category == 0)
				slotSpan = BadgeStore.tierLimits[this.roundIndex][this.slotIndex];
			else if (this.category == 1)
				slotSpan = TrophyStore.groupSizes[this.slotIndex];

			this.repaintNeeded = true;
			break;

		case -1:

			// Moves to the first item of the previous group. From group 1 at scrollPos 2 after a
			// 12-item group 0 (offset 14), this gives 14 - 12 - 2 = 0.
			if (this.slotIndex > 0) {
				if (this.category == 0) {
					this.scrollOffset = this.scrollOffset - BadgeStore.tierLimits[this.roundIndex][this.slotIndex - 1]
							- this.scrollPos;
				} else if (this.category == 1)
					this.scrollOffset = this.scrollOffset - TrophyStore.groupSizes[this.slotIndex - 1]
							- this.scrollPos;

				this.scrollPos = 0;
				this.upPressed = true;
			}

			this.slotIndex = (byte) Math.max(0, this.slotIndex - 1);

			if (this.category == 0)
				slotSpan = BadgeStore.tierLimits[this.roundIndex][this.slotIndex];
			else if (this.category == 1)
				slotSpan = TrophyStore.groupSizes[this.slotIndex];

			this.repaintNeeded = true;
		}

	}
}
