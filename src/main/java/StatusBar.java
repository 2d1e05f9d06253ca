/*
 * Paints the bottom status strip each frame. It draws a bar coloured by turnIndex, then either the
 * current player's name or turn count with money and a free-spin icon, or a temporary message set
 * by showMessage and timed by a DelayTimer. In the final round it shows a two-minute countdown for
 * player 0 and sets game.timerExpired when it reaches 0:00. A jackpot banner is added in round
 * index 2 when the wheel has a jackpot, and the player's avatar is drawn last.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatusBar {

	public String text;
	private String message = "";
	public int top, width, height, padding, labelX, labelWidth;
	public long startMillis;
	public int minutes, seconds;

	public Image icon, underlayImage;

    public boolean messageActive;

    public GameScreen game;

    public DelayTimer messageTimer;

	// Constructors

	public StatusBar(int top, GameScreen game) {
		this.text = "";
        this.messageActive = false;
        this.game = game;
        this.messageTimer = new DelayTimer();
        this.top = top;
        this.width = 240;
        this.height = 320;
        this.labelWidth = width / 3;
        this.padding = 2;
        // With width 240, labelWidth is 80 and labelX is 240 - 80 - 2 - 29 = 129.
        this.labelX = width - labelWidth - padding - 29;
        try {
        	this.icon = Image.createImage("/fsi.png");
            // Any load failure is swallowed, leaving icon or underlayImage null.
            this.underlayImage = IglImageLoader.loadImage("/jackpot_underlay.raw", 3);
        }
        catch (Exception e) {
        }
	}

	// Public Methods

	public final void paint(Graphics g, boolean visible) {
        if (!visible) {
            return;
        }
		drawBar(g);
	}


	private void drawBar(Graphics g) {
        // Drawing below is confined to the bottom 36 pixels until the banner and restore steps
        // change the clip.
        g.setClip(0, this.height - 36, this.width, 36);
		// Bar and border
        if (game.turnIndex == 1) {
            g.setColor(0x00F6E208);
        }
        else if (game.turnIndex == 2) {
            g.setColor(0x00EE0000);
        }
        else {
            g.setColor(0x000014FF);
        }
		g.fillRect(0, top, width, height - top);
        if (game.turnIndex == 1) {
            g.setColor(0x00FCF4A3);
        }
        else if (game.turnIndex == 2) {
            g.setColor(0x00FFA8A8);
        }
        else {
            g.setColor(0x0029ACFF);
        }
		g.drawLine(0, top - 1, width, top - 1);
        if (game.turnIndex == 1) {
            g.setColor(0x00FFB21B);
        }
        else if (game.turnIndex == 2) {
            g.setColor(0x00B90000);
        }
        else {
            g.setColor(0x001800A0);
        }
		g.drawLine(0, top + 2, width, top + 2);
		g.setColor(0x00000000);
		g.drawLine(0, top - 2, width, top - 2);
		g.fillRect(0, top + 3, width, height - top - 4);
		// hasElapsed reports expiry once. A message starting with strings[31] is chained to
		// strings[87] for another 3 seconds. Any other message ends, and the normal labels return.
		if (messageTimer.hasElapsed()) {
			if (message.startsWith(Localizer.strings[31])) {
				showMessage(Localizer.strings[87]);
			}
			else {
				messageActive = false;
			}
		}
		// Name label
		if (!messageActive) {
			
			if (game.soloMode) {
				if (game.players[0].turnsLeft != 1) {
					text = "" + game.players[0].turnsLeft + Localizer.strings[88];
				}
				else {
					text = Localizer.strings[89];
				}
			}
			else {
				text = game.players[game.turnIndex].playerName;
			}
			// In the final round, player 0 sees a fixed 2:00 or 0:00 unless the live countdown
			// below overrides it.
			if (game.finalRound && game.turnIndex == 0) {
				if (game.timerExpired) {
					text = Localizer.strings[90] + "0:00";
				}
				else {
					text = Localizer.strings[90] + "2:00";
				}
			}
			// In state 8 startMillis is refreshed on every paint, so the clock runs. In state 18
			// it keeps its last value, so the display freezes. For example, 45,000 ms after
			// timerStart the remaining 75,000 ms gives 1 minute and 15 seconds, shown as "1:15".
			if (game.turnIndex == 0 && (game.state == 8 || game.state == 18)) {
				if (game.state == 8) {
					startMillis = System.currentTimeMillis();
				}
				// Math.max clamps an overrun to 0, so the display stops at 0:00 rather than going
				// negative.
				minutes = (int)Math.max(0, (game.timerStart + 120000 - startMillis) / 1000 / 60);
				seconds = (int)Math.max(0, (game.timerStart + 120000 - startMillis) / 1000 - (minutes * 60));
                if (seconds > 9) {
                    text = Localizer.strings[90] + minutes + ":" + seconds;
                }
                else {
                    // Single-digit seconds are zero-padded, so 65,000 ms remaining shows "1:05".
                    text = Localizer.strings[90] + minutes + ":0" + seconds;
                }
				if (minutes == 0 && seconds == 0) {
					// Expiry is detected here, during painting, so the flag is only set while the
					// bar is visible and drawing labels.
					game.timerExpired = true;
				}
			}
            TextRenderer.drawText(g, text, 9, padding + 2, top - 1 + (height - top) / 2 - TextRenderer.getLineHeight(9) / 2 + 2, false, false, null, 0, 0, 0);
			// Wheel money label
            if (game.gameType != 8) {
                text = "$" + game.players[game.turnIndex].money;
            }
            else {
                text = "";
            }
            TextRenderer.drawText(g, text, 9, labelX + (labelWidth - TextRenderer.getTextWidth(text, 9)) / 2 - 38, top - 1 + (height - top) / 2 - TextRenderer.getLineHeight(9) / 2 + 2, false, false, null, 0, 0, 0);
			// Show the icon in the middle
			if (game.players[game.turnIndex].hasFreeSpin && !(game.state == 3 && game.turnIndex == 0)) {
				g.drawImage(icon, width / 2 - 30, top + 4, Graphics.TOP | Graphics.HCENTER);
			}
		}
		// Override the normal labels if there's a message to be shown
		else {
            // The message is centred in the space left of the avatar, shifted 15 pixels further
            // left.
            TextRenderer.drawText(g, message, 9, (width - 38) / 2 - TextRenderer.getTextWidth(message, 9) / 2 - 15, top - 1 + (height - top) / 2 - TextRenderer.getLineHeight(9) / 2 + 2, false, false, null, 0, 0, 0);
		}
		// Show the bonus banner
		if (game.roundIndex == 2 && game.wheel.hasJackpot()) {
            text = Localizer.strings[116] + game.jackpot;
            // Each half of the top 20 pixels is clipped separately. The underlay is anchored left
            // at x 0 in one half and right at x 240 in the other, and it is drawn at y 0 and y 12
            // to fill the height.
            g.setClip(0, 0, 120, 20);
            g.drawImage(underlayImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            g.drawImage(underlayImage, 0, 12, Graphics.LEFT | Graphics.TOP);
            g.setClip(120, 0, 120, 20);
            g.drawImage(underlayImage, 240, 0, Graphics.TOP | Graphics.RIGHT);
            g.drawImage(underlayImage, 240, 12, Graphics.TOP | Graphics.RIGHT);
            TextRenderer.drawWrappedText(g, text, 10, -1, -2, 240, false, false, 0, 0, 0);
		}
        // Restore clip
        g.setClip(0, 0, width, height);
		// Draw the avatar
        game.players[game.turnIndex].avatar.draw(g, width - 56, height - 80, true);
	}

	public final void showMessage(String message) {
		// Reset must come first, because DelayTimer.start ignores calls while armed, and a new
		// message would otherwise keep the old deadline.
		this.messageTimer.reset();
		this.message = message;
		this.messageActive = true;
		this.messageTimer.start(3000);
	}
}
