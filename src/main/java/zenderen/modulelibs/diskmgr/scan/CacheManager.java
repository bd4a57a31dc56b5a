/*
 * Holds one process-wide set of scan results: lists of files by junk kind, cache check items and
 * remanent groups. The getters hand out the live lists rather than copies, so ScanCollector writes
 * into the same objects that every reader of this singleton sees.
 */
package zenderen.modulelibs.diskmgr.scan;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import zenderen.modulelibs.diskmgr.CacheCheckItem;
import zenderen.modulelibs.diskmgr.RemanentGroup;

public final class CacheManager {
	private static CacheManager instance = null;
	private ArrayList<File> emptyDirs = new ArrayList<File>();
	private ArrayList<File> tempFiles = new ArrayList<File>();
	private ArrayList<File> thumbFiles = new ArrayList<File>();
	private ArrayList<File> logFiles = new ArrayList<File>();

	private ArrayList<File> lostFiles = new ArrayList<File>();
	private ArrayList<File> invalidFiles = new ArrayList<File>();
	private ArrayList<CacheCheckItem> cacheItems = new ArrayList<CacheCheckItem>();
	private LinkedList<RemanentGroup> remanentGroups = new LinkedList<RemanentGroup>();

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized CacheManager getInstance() {
		if (instance == null)
			instance = new CacheManager();
		return instance;
	}

	public final ArrayList<File> getEmptyDirs() {
		return emptyDirs;
	}

	public final ArrayList<File> getTempFiles() {
		return tempFiles;
	}

	public final ArrayList<File> getThumbFiles() {
		return thumbFiles;
	}

	public final ArrayList<File> getLogFiles() {
		return logFiles;
	}

	public final ArrayList<File> getLostFiles() {
		return lostFiles;
	}

	public final ArrayList<File> getInvalidFiles() {
		return invalidFiles;
	}

	public final ArrayList<CacheCheckItem> getCacheItems() {
		return cacheItems;
	}

	public final LinkedList<RemanentGroup> getRemanentGroups() {
		return remanentGroups;
	}

	/**
	 * Empties the lists in place, so references already handed out see them empty; cacheItems is
	 * left as it is.
	 */
	public final void clear() {
		emptyDirs.clear();
		tempFiles.clear();
		thumbFiles.clear();
		logFiles.clear();
		invalidFiles.clear();
		lostFiles.clear();
		remanentGroups.clear();
	}
}
