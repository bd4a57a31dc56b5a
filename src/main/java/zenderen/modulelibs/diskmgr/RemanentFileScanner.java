/*
 * Junk filter that flags leftover files of apps no longer installed: evaluate turns a file's path
 * into a path relative to the storage root and looks it up in the remnant database. If none of the
 * matching packages is installed and isDeletable reports false, the file goes into the group list
 * shared with CacheManager, merged by label. The installed package list is read once in the
 * constructor, so apps installed or removed during a scan are not seen.
 */
package zenderen.modulelibs.diskmgr;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import zenderen.modulelibs.diskmgr.scan.CacheManager;
import zenderen.modulelibs.diskmgr.scan.FileUtils2;
import zenderen.modulelibs.diskmgr.scan.JunkFilter;

public final class RemanentFileScanner implements JunkFilter{

	private ArrayList<RemanentGroup> remanentGroups = new ArrayList<RemanentGroup>();
	private LinkedList<RemanentGroup> rubbishGroups = null;
	private List<String> installedPackages = null;
	private File scanRoot = null;
	//The second MoveableStorage path
	private File secondScanRoot = null;

	private zenderen.modulelibs.diskmgr.database.RemnantFileListDb  dbHelper;

	private int scanCount;

	/**
	 * At least one root is required, since scanRoot[0] throws otherwise. This clears the shared
	 * group list, so a new scanner discards earlier groups. Without a CacheManager instance,
	 * rubbishGroups stays null and evaluate fails on a match.
	 */
	public RemanentFileScanner(Context context, File... scanRoot) {
		CacheManager rii = CacheManager.getInstance();
		if (rii != null) {
			rubbishGroups = rii.getRemanentGroups();
			rubbishGroups.clear();
		}

		zenderen.modulelibs.diskmgr.application.packages.PackageNameLister pManager = new zenderen.modulelibs.diskmgr.application.packages.PackageNameLister(context);
		installedPackages = pManager.listPackageNames();

		dbHelper = new zenderen.modulelibs.diskmgr.database.RemnantFileListDb(context);

		scanCount = 0;
		this.scanRoot = scanRoot[0];
		if (scanRoot.length > 1) {
			secondScanRoot = scanRoot[1];
		}
	}

	// 返回 0：未匹配；1：残留文件；2：对应应用已安装或被跳过
	@Override
	public final int evaluate(File file) {
		// The scan roots themselves never count as remnants, and a null file is reported as
		// unmatched.
		if (file == null || (this.scanRoot != null
				&& file.getPath().equals(scanRoot.getAbsolutePath()))||(this.secondScanRoot != null && file.getPath().equals(secondScanRoot.getAbsolutePath()))) {
			return 0;
		}
		int result = 2;

		String absPath = file.getPath();
		String installPath = null;

		// 去掉存储根目录前缀，得到相对路径
		File extMoveable = zenderen.modulelibs.resources.StorageVolume2.StorageType.EXTERNAL_MOVEABLE_STORAGE.getDir();
		int extMoveableLength = 0;
		if (extMoveable != null) {
			String extMoveableAbsPath = extMoveable.getAbsolutePath();
			if (absPath.startsWith(extMoveableAbsPath)) {
				extMoveableLength = extMoveableAbsPath.length() + 1;
			}
		}

		// When both storage prefixes match, the EXTERNAL_STORAGE one wins below; e.g. a root of
		// /storage/emulated/0 (19 chars) gives a cut of 20, turning /storage/emulated/0/foo/bar
		// into foo/bar. A path under neither root is looked up unchanged.
		File ext = zenderen.modulelibs.resources.StorageVolume2.StorageType.EXTERNAL_STORAGE.getDir();
		int extLength = 0;
		if (ext != null) {
			String extAbsPath = ext.getAbsolutePath();
			if (absPath.startsWith(extAbsPath)) {
				extLength = extAbsPath.length() + 1;
			}
		}

		if (extLength != 0) {
			installPath = absPath.substring(extLength);
		} else {
			if (extMoveableLength != 0) {
				installPath = absPath.substring(extMoveableLength);
			} else {
				installPath = absPath;
			}
		}

		//搜索"InstallPath"，返回的数组布置给 "tmpResult"
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<CacheDbEntry> tmpResult = dbHelper.queryByInstallPath(db, installPath);

		boolean is_installed = false;  //is_installed  安装完成标志
		boolean is_newRubbish = false;

		// No database row for this relative path means the file is not a known remnant.
		if (tmpResult == null || tmpResult.size() == 0) {
			return 0;                           //在这直接返回了
		}

		if (tmpResult != null) {
			for (CacheDbEntry dbEntry : tmpResult) {
				if (installedPackages.contains(dbEntry.getPackageName())) {   //is_installed   安装完成标志
					is_installed = true;
					break;
				}
			}
		}

		// If any matching package is installed, the file is left alone and 2 is returned.
		if (is_installed == false) {
			// Only files for which isDeletable returns false are grouped; otherwise the file is
			// just logged and result stays 2.
			if (FileUtils2.isDeletable(absPath) == false) {
				Iterator<RemanentGroup> iterator = null;
				RemanentGroup rg = null;

				iterator = rubbishGroups.iterator();
				is_newRubbish = true;

				// Grouping uses the label of the first database row; in an existing group the path
				// and its relative folder are added once, while each row's package name is added,
				// with duplicates skipped by addPackageName.
				CacheDbEntry cdb = tmpResult.iterator().next();
				while (iterator.hasNext()) {
					rg = iterator.next();
					// 找到相同标签的已有垃圾组
					if (rg.getLabel().equals(cdb.getLabel())) {
						for (CacheDbEntry entry : tmpResult) {
							if (!rg.getPaths().contains(absPath)) {
								rg.addPath(absPath);
								rg.appendFolder(installPath);
							}
							rg.addPackageName(entry.getPackageName());
						}
						is_newRubbish = false;
						break;
					}
				}

				// Changes to rubbishGroups go straight into the list held by CacheManager.
				if (is_newRubbish == true) {
					rubbishGroups.add(new RemanentGroup(tmpResult, absPath, installPath));
				}
				result = 1;
			} else {
				Log.i("scanner-remanent", "---skip a remanent file because of " + absPath);
			}

		}

		return result;
	}

}
