/*
 * Classifies scanned files into junk kinds and records them. The constructor binds the collector's
 * lists to CacheManager's shared lists and calls clear2 on ApkInfoManager. scanFile lets JunkKinds
 * classify a file through a filter and records only remanent files, while addFile records a file
 * under a kind the caller gives. Both end in addJunk, which remembers lastFile and adds the size
 * to totalSize, or to apkSize for APK files registered with ApkInfoManager, then appends the file
 * to its kind's list. getGroup wraps one of those lists in a JunkGroup.
 */
package zenderen.modulelibs.diskmgr.scan;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import zenderen.modulelibs.resources.ApkInfoManager;

public final class ScanCollector {
	private PackageManager packageManager = null;
	private ApkInfoManager apkInfoManager;
	/**
	 * Size of recorded non-APK junk; APK sizes go to apkSize instead.
	 */
	private long totalSize;
	private long apkSize;
	private File lastFile;
	private int progress;
	private ArrayList<File> emptyDirs = null;

	private ArrayList<File> tempFiles = null;
	private ArrayList<File> thumbFiles = null;
	private ArrayList<File> logFiles = null;
	private ArrayList<File> lostFiles = null;
	private ArrayList<File> invalidFiles = null;
	private int count = 0;
	private final String logTag = "jdoe-JunkFile";

	/**
	 * A null context leaves the package manager, ApkInfoManager and all lists unset. The lists are
	 * the CacheManager singleton's own, so every collector adds to one shared set.
	 */
	public ScanCollector(Context context) {
		if (context != null) {
			packageManager = context.getPackageManager();
			apkInfoManager = ApkInfoManager.getInstance();
			if (apkInfoManager != null) {
				Log.i(logTag, "mSdcardApkInfoManager = " + apkInfoManager);
				apkInfoManager.clear2();
			}

			CacheManager cm = CacheManager.getInstance();
			if (cm != null) {
				emptyDirs = cm.getEmptyDirs();
				tempFiles = cm.getTempFiles();
				thumbFiles = cm.getThumbFiles();
				logFiles = cm.getLogFiles();
				lostFiles = cm.getLostFiles();
				invalidFiles = cm.getInvalidFiles();
			}
		}
	}

	public final File getLastFile() {
		return lastFile;
	}

	public final void setLastFile(File junkFileName) {
		lastFile = junkFileName;
	}

	public final int getProgress() {
		return progress;
	}

	public final void setProgress(int percentage) {
		progress = percentage;
	}

	public final long getTotalSize() {
		return totalSize;
	}

	private void addSize(long currentJunkSize) {
		totalSize += currentJunkSize;
	}

	public final long getApkSize() {
		return apkSize;
	}

	/**
	 * Returns 1 when the file was appended to one of the six kind lists, else 0. E.g. a 4096-byte
	 * LOG_FILE adds 4096 to totalSize and returns 1, while a 2 MB APK_FILE adds 2 MB to apkSize,
	 * is registered with ApkInfoManager and returns 0.
	 */
	private int addJunk(JunkKinds junk) {
		int returnval = 0;
		File fileScaned = junk.getFile();
		long filesize = FileUtils2.getFileSize(fileScaned);
		lastFile = fileScaned;
		if (fileScaned.isFile()) {
			if (junk.getKind().equals(JunkKinds.JunkKind.APK_FILE)) {
				apkInfoManager.addApk(fileScaned.getAbsolutePath(),
						packageManager);
				apkSize += filesize;
			} else {
				addSize(filesize);
			}
		} else if (junk.getKind().equals(JunkKinds.JunkKind.EMPTY_DIR)) {
			// getFileSize would give 0 for an empty directory, so the directory entry's own length
			// is counted instead.
			addSize(junk.getFile().length());
		} else if (junk.getKind().equals(JunkKinds.JunkKind.REMANENT_FILE)) {
			// A remanent directory counts everything beneath it.
			addSize(FileUtils2.getFileSize(junk.getFile()));
		} else if (!junk.getKind().equals(JunkKinds.JunkKind.APK_FILE)) {
			// Any other listed folder (lost, thumbnail, log) counts its own entry's length, as
			// JunkGroup.getTotalSize does; its contents are added entry by entry.
			addSize(junk.getFile().length());
		}

		// Listing is separate from size counting: REMANENT_FILE, APK_FILE and any other kind reach
		// default, so their size is counted but the file is not listed.
		switch (junk.getKind()) {
		case EMPTY_DIR:
			emptyDirs.add(junk.getFile());
			returnval = 1;
			break;

		case TEMP_FILE:
			tempFiles.add(junk.getFile());
			returnval = 1;
			break;

		case LOG_FILE:
			logFiles.add(junk.getFile());
			returnval = 1;
			break;

		case THUMB_FILE:
			thumbFiles.add(junk.getFile());
			returnval = 1;
			break;

		case LOST_FILE:
			lostFiles.add(junk.getFile());
			returnval = 1;
			break;
		case INVALID_FILE:
			invalidFiles.add(junk.getFile());
			returnval = 1;
			break;
		default:
			break;

		}
		return returnval;
	}

	/**
	 * Returns 1 for REMANENT_FILE, the only kind recorded here, and 2 for STILL_USED_FOLDER, which
	 * is not recorded; any other kind gives 0.
	 */
	public final int scanFile(File f, JunkFilter filter) {
		JunkKinds junk = new JunkKinds(f, filter);
		int returnval = 0;
		if (junk.getKind().equals(JunkKinds.JunkKind.REMANENT_FILE)) {
			returnval = 1;
			addJunk(junk);
		} else if (junk.getKind().equals(JunkKinds.JunkKind.STILL_USED_FOLDER)) {
			returnval = 2;
		}
		return returnval;
	}

	/**
	 * The caller fixes the kind; the result is addJunk's 1 or 0.
	 */
	public final int addFile(File f, JunkFilter filter, JunkKinds.JunkKind kind) {
		JunkKinds junk = new JunkKinds(f, filter, kind);
		return addJunk(junk);
	}

	protected final void setCount(int cnt) {
		count = cnt;
	}

	/**
	 * Wraps the live list for the kind; a kind without a list, such as APK_FILE, gets a JunkGroup
	 * built with null.
	 */
	public final JunkGroup getGroup(JunkKinds.JunkKind type) {
		ArrayList<File> junks = null;
		switch (type) {
		case EMPTY_DIR:
			junks = emptyDirs;
			break;
		case TEMP_FILE:
			junks = tempFiles;
			break;
		case LOG_FILE:
			junks = logFiles;
			break;
		case THUMB_FILE:
			junks = thumbFiles;
			break;
		case LOST_FILE:
			junks = lostFiles;
			break;
		case INVALID_FILE:
			junks = invalidFiles;
			break;
		default:
			break;
		}

		JunkGroup junkGroup = new JunkGroup(type, junks);
		return junkGroup;
	}

	@Override
	protected final void finalize() throws Throwable {
		// Drops this collector's references to the shared CacheManager lists; their contents are
		// left to CacheManager and its other holders.
		emptyDirs = null;
		tempFiles = null;
		thumbFiles = null;
		logFiles = null;
		lostFiles = null;
		invalidFiles = null;
		super.finalize();
	}

}
