import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Properties;

import org.microemu.app.Common;
import org.microemu.app.Main;
import org.microemu.util.JadProperties;

/**
 * Host adapter, not part of the game. MicroEmulator 2.0.4 reads a JAD through
 * java.util.jar.Manifest, which on Java 9 and later refuses attribute names with dots (such as
 * sony.motricity.url), so the whole JAD would be lost. This starts MicroEmulator (its window, or
 * its Headless runner with --headless) and hands it the JAD read as plain "Name: value" lines.
 * Usage: PhoneLauncher file.jad [MicroEmulator arguments] MIDletClass
 */
public final class PhoneLauncher {
    public static void main(String[] args) throws Exception {
        final Properties jad = new Properties();
        BufferedReader in = new BufferedReader(new FileReader(args[0]));
        for (String line; (line = in.readLine()) != null;) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                jad.setProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        in.close();
        final Field instance = Common.class.getDeclaredField("instance");
        final Field jadField = Common.class.getDeclaredField("jad");
        instance.setAccessible(true);
        jadField.setAccessible(true);
        // Common sets its own empty JAD before it publishes its instance, and reads it only once
        // the MIDlet runs, so the JAD is handed over as soon as the instance exists.
        Thread handOver = new Thread() {
            public void run() {
                try {
                    while (instance.get(null) == null) {
                        Thread.sleep(1);
                    }
                    jadField.set(instance.get(null), new JadProperties() {
                        public String getProperty(String key, String defaultValue) {
                            return jad.getProperty(key, defaultValue);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        handOver.setDaemon(true);
        handOver.start();
        Main.main(Arrays.copyOfRange(args, 1, args.length));
    }
}
