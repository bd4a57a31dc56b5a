/*
 * Static file helpers for the junk scan: whether a directory is empty, the recursive size of a
 * path, whether a volume directory is usable, quiet closing, recursive deletion, and a name-based
 * test for media content.
 */
package zenderen.modulelibs.diskmgr.scan;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public final class FileUtils2 {

	/**
	 * A directory with no entries counts as empty, and so does one whose listing fails (list()
	 * returns null); a non-directory is never empty.
	 */
	public static boolean isEmptyDirectory(File file) {
		boolean flag = false;
		if (file != null && file.isDirectory()) {
			String[] filelist = file.list();
			if (filelist == null || filelist.length == 0)
				flag = true;
		}
		return flag;
	}

	/**
	 * Sums regular file lengths recursively and does not add a directory's own entry size. E.g. a
	 * folder with files of 100 and 50 bytes plus an empty subfolder gives 150, and an unlistable
	 * folder gives 0.
	 */
	public static long getFileSize(File file) {
		long result = 0L;
		if (file != null && !isEmptyDirectory(file)) {
			if (file.isFile()) {
				result += file.length();
			} else {
				File[] listFiles = file.listFiles();
				if (null == listFiles)
					return result;
				for (int i = 0; i < listFiles.length; ++i) {
					result += getFileSize(listFiles[i]);
				}
			}
		}
		return result;
	}

	/**
	 * True when a volume's directory can't be used: none given, missing, or not readable (not
	 * mounted).
	 */
	public static boolean isUnavailable(File dir) {
		return dir == null || !dir.isDirectory() || !dir.canRead();
	}

	/**
	 * Close failures are only printed, never rethrown.
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null)
				closeable.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Children are removed first because File.delete fails on a directory that still has entries;
	 * the delete results are not checked.
	 */
	public static void deleteRecursively(File file) {
		if (file != null && file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null && files.length > 0)
					for (int i = 0; i < files.length; i++)
						if (!files[i].isDirectory())
							files[i].delete();
						else
							deleteRecursively(files[i]);
			}
			file.delete();
		}
	}

	/**
	 * Case-sensitive substring test; "download" has no leading slash, so it also matches inside
	 * names such as "/sdcard/MyDownloads".
	 */
	private static boolean containsMediaPath(String path) {
		return path.contains("download") || path.contains("Download")
				|| path.contains("/picture") || path.contains("/Picture")
				|| path.contains("/music") || path.contains("/Music");
	}

	/**
	 * True when the path itself passes containsMediaPath, when a direct child file ends in one of
	 * the listed extensions, or when a non-empty direct subfolder's path passes containsMediaPath;
	 * only one level is checked. E.g. a folder holding "a.jpg" gives true, while one holding only
	 * "x.txt" and an empty folder gives false, as does an unlistable path.
	 */
	public static boolean isDeletable(String path) {
		boolean retval = false;
		if (!containsMediaPath(path)) {
			File file = new File(path);
			File files[] = file.listFiles();
			if (files != null)
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						String filename = files[i].getAbsolutePath();
						boolean shouldExclude = filename.endsWith(".apk")
								|| filename.endsWith(".APK")
								|| filename.endsWith(".mp3")
								|| filename.endsWith(".wma")
								|| filename.endsWith(".jpg")
								|| filename.endsWith(".JPG");
						if (shouldExclude)
							return true;
						continue;
					}
					if (isEmptyDirectory(files[i]))
						continue;
					String filename = files[i].getAbsolutePath();
					retval = containsMediaPath(filename);
					if (retval)
						break;
				}

		} else
			retval = true;
		return retval;
	}
}
