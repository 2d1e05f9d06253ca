/*
 * Loads skin, hair and clothing PNG layers chosen by a Cell's skin, hair and clothes values, and
 * draws them stacked at one spot. setLayers, which the constructor also runs, decides which of the
 * three image fields to reload. paint draws whatever the fields hold at that time. Each loader
 * swallows any exception from Image.createImage, so a failed load leaves that field with its
 * earlier image, or null if none was ever loaded.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AvatarLayers {
    private Image hairImage;
    private Image skinImage;
    private Image clothesImage;

    public AvatarLayers(Cell avatar, int layer) {
        this.setLayers(avatar, layer);
    }

    /**
     * Layer codes 0 and 1 reload all three images, 2 reloads only hair and 3 only clothing; any
     * other code changes nothing. An instance built with code 2 or 3 therefore has just one image
     * set.
     */
    public final void setLayers(Cell avatar, int layer) {
        switch (layer) {
            case 0:
            case 1:
                this.loadHair(avatar);
                this.loadSkin(avatar);
                this.loadClothing(avatar);
                break;
            case 2:
                this.loadHair(avatar);
                break;
            case 3:
                this.loadClothing(avatar);
        }
    }

    public final void loadHair(Cell avatar) {
        String hairFile = "";
        // skin 0 to 3 picks the f files and 4 to 7 the m files, offset by 3. hair 1 with skin 5
        // gives 4, which is hairm2. Sums outside 0 to 5 leave the name empty.
        switch (avatar.hair + (avatar.skin > 3 ? 3 : 0)) {
            case 0:
                hairFile = "/personas/hairf1.png";
                break;
            case 1:
                hairFile = "/personas/hairf2.png";
                break;
            case 2:
                hairFile = "/personas/hairf3.png";
                break;
            case 3:
                hairFile = "/personas/hairm1.png";
                break;
            case 4:
                hairFile = "/personas/hairm2.png";
                break;
            case 5:
                hairFile = "/personas/hairm3.png";
        }

        // A failed load keeps the previous hairImage, so a later call with out-of-range values
        // still leaves the old hair in place.
        try {
            this.hairImage = Image.createImage(hairFile);
        } catch (Exception e) {
        }

    }

    public final void loadClothing(Cell avatar) {
        String clothesFile = "";
        // Uses the same skin offset as hair: clothes 2 with skin 6 gives 5, so clothm3 is loaded;
        // any skin above 7 also counts as the m set here.
        switch (avatar.clothes + (avatar.skin > 3 ? 3 : 0)) {
            case 0:
                clothesFile = "/personas/clothf1.png";
                break;
            case 1:
                clothesFile = "/personas/clothf2.png";
                break;
            case 2:
                clothesFile = "/personas/clothf3.png";
                break;
            case 3:
                clothesFile = "/personas/clothm1.png";
                break;
            case 4:
                clothesFile = "/personas/clothm2.png";
                break;
            case 5:
                clothesFile = "/personas/clothm3.png";
        }

        try {
            this.clothesImage = Image.createImage(clothesFile);
        } catch (Exception e) {
        }

    }

    public final void loadSkin(Cell avatar) {
        String skinFile = "";
        // skin 0 to 3 maps to skinf1 to skinf4, and 4 to 7 to skinm1 to skinm4.
        switch (avatar.skin) {
            case 0:
                skinFile = "/personas/skinf1.png";
                break;
            case 1:
                skinFile = "/personas/skinf2.png";
                break;
            case 2:
                skinFile = "/personas/skinf3.png";
                break;
            case 3:
                skinFile = "/personas/skinf4.png";
                break;
            case 4:
                skinFile = "/personas/skinm1.png";
                break;
            case 5:
                skinFile = "/personas/skinm2.png";
                break;
            case 6:
                skinFile = "/personas/skinm3.png";
                break;
            case 7:
                skinFile = "/personas/skinm4.png";
        }

        try {
            this.skinImage = Image.createImage(skinFile);
        } catch (Exception e) {
        }

    }

    /**
     * Skin is drawn first and hair over it, both with anchor TOP|LEFT (20) at (x, y). Clothes go
     * last with anchor BOTTOM|LEFT (36), so their bottom edge sits 60 pixels below y.
     */
    public final void paint(Graphics graphics, int x, int y, Cell avatar) {
        graphics.drawImage(this.skinImage, x, y, 20);
        graphics.drawImage(this.hairImage, x, y, 20);
        graphics.drawImage(this.clothesImage, x, y + 60, 36);
    }
}
