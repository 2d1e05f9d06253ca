import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The 24-slot wheel. A value is dollars per letter, or -1 bankrupt, -2 free spin, -3 lose a turn,
 * -4 mystery, 0 jackpot, and the bonus prizes of round 4. Each spin starts with slot 4 under the
 * pointer and moves back one slot per step, so steps of 28 - L land on slot L.
 */
public final class Wheel {
    private static final int[] baseValues = new int[]{
        500, 300, -1, 600, -2, 350, 700, -3, 450, 800, 300, -4,
        550, 400, 900, -1, 500, 650, -4, 300, 2500, 400, 600, 350};
    private static final int[] bonusValues = new int[]{25000, 30000, 35000, 40000, 45000, 50000, 100000};
    private static final int[] moneyColors = new int[]{0xD02020, 0x2060E0, 0xF08020, 0xE0C020};
    /** Set to 1 by MusicPlayer when the spin sound starts; the next paint clears it. */
    public static byte drawState = 0;
    public int[] slotValues = new int[24];
    public boolean freeSpinOnWheel = true, mysteryOnWheel = true, dirty = true;
    public int pendingSteps = 0;
    public long spinStartTime;
    private int position, width, height;
    private Image pointerImage;

    public Wheel(int width, int height, int seed) {
        this.width = width;
        this.height = height;
        position = seed % 24;
        resetValues();
    }

    public final void loadPointerImage() {
        try {
            pointerImage = Image.createImage("/wheel_pointer.png");
        } catch (Exception e) {
        }
    }

    /**
     * The base wheel; a free spin (slot 4) or mystery wedge already taken becomes 500.
     */
    public final void resetValues() {
        for (int i = 0; i < 24; i++) {
            slotValues[i] = baseValues[i];
            if ((slotValues[i] == -2 && !freeSpinOnWheel) || (slotValues[i] == -4 && !mysteryOnWheel)) {
                slotValues[i] = 500;
            }
        }
        dirty = true;
    }

    /**
     * Round 2 puts the jackpot on the wheel, round 3 raises the amounts, round 4 holds only prizes.
     */
    public final void applyStage(int round) {
        for (int i = 0; i < 24; i++) {
            if (round == 2 && i == 20) {
                slotValues[i] = 0;
            } else if (round == 3 && slotValues[i] > 0) {
                slotValues[i] += 200;
            } else if (round >= 4) {
                slotValues[i] = bonusValues[i % 7];
            }
        }
        dirty = true;
    }

    public final void startSpin(int steps) {
        position = 4;
        pendingSteps = steps;
        spinStartTime = System.currentTimeMillis();
        dirty = true;
    }

    public final void updateSpin() {
        if (pendingSteps > 0) {
            pendingSteps--;
            position = (position + 23) % 24;
            dirty = true;
        }
    }

    public final int getSlotValue(int round) {
        return slotValues[position];
    }

    public final void refresh() {
        dirty = true;
    }

    public final void clearSlot(int slot) {
        slotValues[slot] = 500;
        dirty = true;
    }

    /**
     * True while the jackpot is on the wheel.
     */
    public final boolean hasJackpot() {
        for (int i = 0; i < 24; i++) {
            if (slotValues[i] == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the wheel between the board and the status bar, slid left by slideOffset (-160..0),
     * the slot under the pointer at the top.
     */
    public final void paintIfDirty(Graphics g, boolean visible, boolean sliding, int slideOffset) {
        if (!visible || !dirty) {
            return;
        }
        dirty = false;
        int radius = 74;
        int cx = width / 2 + slideOffset * 3 / 2;
        int cy = height - 110;
        g.setClip(0, 131, width, height - 167);
        // The whole area is cleared: the last frame of a slide is drawn as not sliding, and a
        // clear of the wheel's own square left the previous frame's edge beside it.
        drawState = 0;
        g.setColor(0);
        g.fillRect(0, 131, width, height - 167);
        // The 25 rim points, from the top left of the pointer's wedge round; wedge k lies between
        // points k and k + 1.
        int step = 411774 / 24;
        int[] x = new int[25], y = new int[25];
        for (int k = 0; k <= 24; k++) {
            int angle = (k * step + 308830 - step / 2) % 411774;
            x[k] = cx + FixedMath.mulFixed(FixedMath.cos(angle), radius);
            y[k] = cy + FixedMath.mulFixed(FixedMath.sin(angle), radius);
        }
        for (int i = 0; i < 24; i++) {
            int k = (i - position + 24) % 24;
            g.setColor(colorOf(slotValues[i], i));
            g.fillTriangle(cx, cy, x[k], y[k], x[k + 1], y[k + 1]);
        }
        g.setColor(0x202020);
        g.fillArc(cx - 22, cy - 22, 44, 44, 0, 360);
        if (slotValues[position] > 0) {
            String text = "" + slotValues[position];
            TextRenderer.drawText(g, text, 9, cx - TextRenderer.getTextWidth(text, 9) / 2,
                    cy - TextRenderer.getLineHeight(9) / 2, false, false, null, 0, 0, 0);
        }
        if (pointerImage != null) {
            g.drawImage(pointerImage, cx, cy - radius - 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        g.setClip(0, 0, width, height);
    }

    private static int colorOf(int value, int slot) {
        switch (value) {
            case -1:
                return 0x383838;
            case -2:
                return 0x20C040;
            case -3:
                return 0xF0F0F0;
            case -4:
                return 0x8030C0;
            case 0:
                return 0xFFD700;
            default:
                return moneyColors[slot % 4];
        }
    }
}
