import java.util.Random;

/**
 * Static fixed-point and random-number utility class used for trigonometry and
 * range-clamped random selection. All angle arithmetic uses a 16-bit fixed-point
 * scale where {@code 65536 = 1.0} and {@code 411774 ≈ 2π}. Random values are
 * derived from a shared {@link java.util.Random} instance.
 */
public final class FixedMath {
    public static Random random = new Random();

    /**
     *
     * @param range range
     * @return value from 0 to range-1
     */
    public static final int randomIndex(int range) {
        // A range of 0 returns 0 rather than dividing by zero.
        return range == 0 ? 0 : Math.abs(random.nextInt() % range);
    }

    /**
     *
     * @param angle angle (q16)
     * @return sine (q16)
     */
    public static final int sin(int angle) {
        // Angles must lie in 0..411774. Each quadrant is folded onto 0..102943, a quarter turn,
        // with the sign kept apart. Values outside that range are not folded.
        boolean positive = true;
        if (angle > 102943 && angle <= 205887) {
            angle = 205887 - angle;
        } else if (angle > 205887 && angle <= 308830) {
            angle -= 205887;
            positive = false;
        } else if (angle > 308830) {
            angle = 411774 - angle;
            positive = false;
        }

        int squared = mulFixed(angle, angle);
        // For angle 102943 this gives 65526, about 0.99985.
        return positive ? mulFixed(65536 + mulFixed(-10882 + mulFixed(498, squared), squared), angle)
                : -(mulFixed(65536 + mulFixed(-10882 + mulFixed(498, squared), squared), angle));
    }

    /**
     *
     * @param angle angle (q16)
     * @return cosine (q16)
     */
    public static final int cos(int angle) {
        boolean positive = true;
        if (angle > 102943 && angle <= 205887) {
            angle = 205887 - angle;
            positive = false;
        } else if (angle > 102943 && angle <= 308830) {
            angle -= 205887;
            positive = false;
        } else if (angle > 308830) {
            angle = 411774 - angle;
        }

        int squared = mulFixed(angle, angle);
        return positive ? 65536 + mulFixed(-32551 + mulFixed(2328, squared), squared)
                : -(65536 + mulFixed(-32551 + mulFixed(2328, squared), squared));
    }

    /**
     *
     * @param left operand 1 (q16)
     * @param right operand 2 (q16)
     * @return product (q16)
     */
    public static final int mulFixed(int left, int right) {
        // The product is taken in long because 41716 * 102943 = 4,294,370,188 would overflow int.
        // The shift floors, so negative results round down.
        long product = (long)left * right;
        return (int)(product >> 16);
    }
}
