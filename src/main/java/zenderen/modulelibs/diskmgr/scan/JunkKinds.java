/*
 * Pairs a File with a JunkKind that is fixed at construction. The two-argument constructor asks
 * the filter and maps its code; the three-argument one takes the given kind and ignores the
 * filter.
 */
package zenderen.modulelibs.diskmgr.scan;

import java.io.File;

/**
 * One scanned file and the kind of junk it is. The kind is either given by the scanner or, for a
 * folder, asked from the filter: 1 is a leftover of a removed app, 2 a folder still in use.
 */
public final class JunkKinds {

	public static enum JunkKind {
		UNKNOWN, APK_FILE, EMPTY_DIR, REMANENT_FILE, STILL_USED_FOLDER, LOST_FILE, TEMP_FILE, LOG_FILE, THUMB_FILE, INVALID_FILE;
	}

	private final File file;
	private final JunkKind kind;

	public JunkKinds(File file, JunkFilter filter) {
		this.file = file;
		// A null filter is treated as code 0, and every code other than 1 and 2 falls to UNKNOWN.
		int code = filter == null ? 0 : filter.evaluate(file);
		if (code == 1) {
			kind = JunkKind.REMANENT_FILE;
		} else if (code == 2) {
			kind = JunkKind.STILL_USED_FOLDER;
		} else {
			kind = JunkKind.UNKNOWN;
		}
	}

	public JunkKinds(File file, JunkFilter filter, JunkKind kind) {
		this.file = file;
		this.kind = kind;
	}

	public final File getFile() {
		return file;
	}

	public final JunkKind getKind() {
		return kind;
	}
}
