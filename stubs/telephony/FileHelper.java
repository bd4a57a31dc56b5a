/*
 * Stand-in for a file helper of the vendor security SDK (the SDK can't be had here).
 */
package telephony;

import java.io.File;
import java.io.IOException;

public final class FileHelper {
	private FileHelper() {
	}

	/** Leaves an empty file at the path, whatever was there. */
	public static void resetFile(File file) {
		file.delete();
		try {
			file.getParentFile().mkdirs();
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
