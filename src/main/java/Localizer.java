import java.io.InputStream;

/**
 * Table of UI strings loaded from /localizer.txt.
 */
public final class Localizer {

    public static String[] strings = new String[182]; // Text strings loaded from /localizer.txt

    // Public Methods

    public final void load() {

        InputStream inStream = null;
        StringBuffer strBuf = new StringBuffer();
        boolean capturing = false;
        int currChar = 0;
        int currIndex = 0;
        try {
            inStream = getClass().getResourceAsStream("/localizer.txt");
            while (currChar != -1) {
                currChar = inStream.read();
                // Text between each pair of '~' becomes the next string, and text outside them is
                // ignored. Bytes map to chars one-to-one. Past 182 strings the loop throws and
                // stops, keeping the earlier ones.
                if (currChar == '~') { // Flag character to begin and end the strings to load
                    if (capturing) { // Current one is finished.  Finalise
                        strings[currIndex++] = strBuf.toString();
                        strBuf.delete(0, strBuf.length());
                        capturing = false;
                    }
                    else { // Next string starts here
                        capturing = true;
                    }
                }
                else if (capturing) {
                    strBuf.append((char)currChar);
                }
            }
            inStream.close();
        }
        catch (Exception e) {
            try {
                inStream.close();
            }
            catch (Exception e2) {
            }
        }
    }
}
