/*
 * Reads a whole classpath resource into data, sized exactly to its length; data stays null if the
 * resource is missing or a read fails.
 */
import java.io.InputStream;

public final class ResourceReader {
	public byte[] data = null;

	public ResourceReader(String path) {
		int length = 0;
		byte[] buffer = new byte[128];

		InputStream stream = null;
		try {
			stream = this.getClass().getResourceAsStream(path);
			int read;
			while ((read = stream.read()) != -1) {
				// Doubles a full buffer, so a 300-byte resource grows it from 128 to 256 to 512.
				if (length >= buffer.length) {
					byte[] grown = new byte[buffer.length * 2];
					System.arraycopy(buffer, 0, grown, 0, buffer.length);

					for (int index = buffer.length; index < grown.length; ++index)
						grown[index] = 0;

					buffer = grown;
				}

				buffer[length++] = (byte) read;
			}

			this.data = new byte[length];
			System.arraycopy(buffer, 0, this.data, 0, length);
			stream.close();
		} catch (Exception e) {
			try {
				stream.close();
			} catch (Exception e2) {
			}
		}
	}
}
