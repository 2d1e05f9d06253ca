/*
 * Holds and paints a text panel for the game canvas. setText stores the text, estimates the extra
 * width left unused by newlines and flags this panel and two of the owner's screens for redraw.
 * addLine uses setText when the panel is empty and otherwise queues the line in messages. layout
 * derives top from defaultAnchorHeight, and setCaption sets a vertical caption offset. paint
 * redraws only when visible and flagged, placing wrapped text so it is centred around the anchor
 * height.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MessagePanel {

	public String text;

    public String caption;

    public Vector messages = new Vector();

	public int top, width, anchorHeight, extraWidth = 0, captionOffset = 0;

    public int defaultAnchorHeight;

	public GameCanvas owner;

	public boolean needsRedraw;

    // Constructors & Destructors

	public MessagePanel(GameCanvas owner, int anchorHeight) {
		this.owner = owner;
        this.text = "";
        this.width = 230;
        // The constructor argument is kept as defaultAnchorHeight; layout copies it into
        // anchorHeight.
        this.defaultAnchorHeight = anchorHeight;
        layout();
    }

    // Public Methods

    public final void setTop(int anchorHeight, int top) {
		this.top = top;
	}

    /**
     * Restores anchorHeight from the constructor value and recomputes top. With anchorHeight 100,
     * for example, top = 160 + 30 - 6 = 184; with 0, the fixed top of 176 is used instead.
     */
    public final void layout() {
        anchorHeight = defaultAnchorHeight;
        if (anchorHeight == 0) {
            top = 176;
        }
        else {
            top = 160 + (160 - anchorHeight) / 2 - 6;
        }
    }

    public final void setText(String text) {
        int lastChunkStart = 0;
        extraWidth = 0;
		this.text = text;
        // Account for the unused line space left by each newline
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                // Adds the blank space at the end of each line ended by a newline, so the wrapped
                // line estimate in drawPanel counts that line as full. With width 230 the row is
                // 220 wide, and a 300-wide chunk leaves 300 % 220 = 80, adding 140. An empty chunk
                // adds the whole 220.
                extraWidth +=
                    (width - 10) -
                    (TextRenderer.getTextWidth(text.substring(lastChunkStart, i), 9) %
                     (width - 10));
                lastChunkStart = i + 1;
            }
        }
        // Both owner screens are flagged as well as this panel, so changing the text repaints the
        // areas beneath it.
        owner.setupScreen.needsRedraw = true;
        owner.gameplay.needsRedraw = true;
        needsRedraw = true;
	}

    public final void addLine(String line) {
        // Only an empty current text is replaced directly. Any further lines are appended to
        // messages, which this class never reads back.
        if (text.compareTo("") == 0) {
            setText(line);
        }
        else {
            messages.addElement(line);
        }
    }

    public final void setCaption(String caption) {
		this.caption = caption;
        // An empty caption moves both the body text and the caption line up by half a font-0 line
        // height, because drawPanel subtracts captionOffset from both y positions.
        if (this.caption.compareTo("") == 0) {
            captionOffset = TextRenderer.getLineHeight(0) / 2;
        }
        else {
            captionOffset = 0;
        }
        needsRedraw = true;
	}

	public final void paint(Graphics g, boolean visible) {
		// Both conditions must hold, so hidden panels keep their flag and redraw once they become
		// visible.
		if (visible && needsRedraw) {
            drawPanel(g);
		}
	}

	/**
	 * Body y is the anchor middle minus half the text block. With width 230 the row is 226 wide.
	 * Text 400 wide with no extraWidth gives (400 + 113) / 226 = 2 lines, and with a line height
	 * of 12 it is lifted 2 * 12 / 2 = 12.
	 */
	private void drawPanel(Graphics g) {
        // The flag is cleared before drawing, so a setText during paint schedules another redraw.
        needsRedraw = false;
        // The last boardSweep entry is scaled from 176x208 to 240x320. Two triangles sharing
        // points 0-1 and 4-5 fill a quadrilateral.
        if (owner.gameplay.finalRound &&
            (owner.gameplay.state == 11 ||
             owner.gameplay.state == 9)) {
            // The sweep fill appears only in the final round while the gameplay state is 11 or 9,
            // and it is drawn before the text so the text lies on top.
            g.setColor(0x00A2844F);
            g.fillTriangle(
                GameScreen.boardSweep[GameScreen.boardSweep.length - 1][0] * 240 / 176,
                GameScreen.boardSweep[GameScreen.boardSweep.length - 1][1] * 320 / 208,
                GameScreen.boardSweep[GameScreen.boardSweep.length - 1][2] * 240 / 176,
                GameScreen.boardSweep[GameScreen.boardSweep.length - 1][3] * 320 / 208,
                GameScreen.boardSweep[GameScreen.boardSweep.length - 1][4] * 240 / 176,
                GameScreen.boardSweep[GameScreen.boardSweep.length - 1][5] * 320 / 208);
            g.fillTriangle(
                GameScreen.boardSweep[GameScreen.boardSweep.length - 1][0] * 240 / 176,
                GameScreen.boardSweep[GameScreen.boardSweep.length - 1][1] * 320 / 208,
                GameScreen.boardSweep[GameScreen.boardSweep.length - 1][4] * 240 / 176,
                GameScreen.boardSweep[GameScreen.boardSweep.length - 1][5] * 320 / 208,
                GameScreen.boardSweep[GameScreen.boardSweep.length - 1][6] * 240 / 176,
                GameScreen.boardSweep[GameScreen.boardSweep.length - 1][7] * 320 / 208);
        }
        // With no anchor, the body goes at y 184 when there is no caption, and at top otherwise.
        if (anchorHeight == 0) {
            TextRenderer.drawWrappedText(g, text, 9, -1, caption.compareTo("") == 0 ? 184 : top, width - 4, false, false, 0, 0, 0);
        }
        else if (width != 4) {
            // Line count rounds (width + extraWidth) / 226 to nearest. Half the block height is
            // lifted from the anchor's middle to centre it.
            TextRenderer.drawWrappedText(g, text, 9, -1,
                top + anchorHeight / 2 - captionOffset -
                    (TextRenderer.getTextWidth(text, 9) + extraWidth + (width - 4) / 2) /
                    (width - 4) *
                    TextRenderer.getLineHeight(9) / 2, width - 4, false, false, 0, 0, 0);
        }
		// The caption sits one font-0 line plus 2 pixels above top. An empty caption also shifts
		// up by captionOffset.
		TextRenderer.drawWrappedText(g, caption, 0, -1, top - captionOffset - TextRenderer.getLineHeight(0) - 2, width - 4, false, false, 0, 0, 0);
	}
}
