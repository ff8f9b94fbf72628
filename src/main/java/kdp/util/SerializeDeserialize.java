package kdp.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Moves files as byte arrays: read from one working folder, written out in another.
 */
public class SerializeDeserialize {
	public static byte[] serializeFile(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	public static void deserializeFile(byte[] data, String fileName) throws IOException {
		Files.write(new File(fileName).toPath(), data);
	}
}
