/**
 * One palette entry of a PngSprite.
 */
public final class ColorEntry {
    public int red, green, blue;

    public final void setColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
