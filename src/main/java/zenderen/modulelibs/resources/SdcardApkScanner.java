/*
 * Finds APK files on shared storage, or re-validates a known list, on AsyncTask workers, reporting
 * each hit through ScanCallback and ending with onScanFinished. On API 14 and later FileScanTask
 * queries the media store's file table; on older levels it walks the given directories to a fixed
 * depth, passing results through publishProgress so onApkFound runs on the main thread.
 * ApkCheckTask keeps entries whose files still exist. Each task field is set under a lock on the
 * class and cleared in onPostExecute, so one scan and one check per instance can be in flight at a
 * time.
 */
package zenderen.modulelibs.resources;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.List;

import zenderen.modulelibs.diskmgr.scan.MountTable;

public class SdcardApkScanner {
	private FileScanTask scanTask = null;
	private ApkCheckTask apkTask = null;
	private ScanCallback callback = null;
	/**
	 * Only mode 0 collects files in the directory walk; the public constructor sets 0 whatever
	 * byte is passed.
	 */
	private int scanMode = -1;

	public interface ScanCallback {
		/**
		 * Called when a scanner notifies new application has found on SDcard
		 * */
		public void onApkFound(ApkInfo apkInfo);

		/**
		 * Called when scan has finished
		 * */
		public void onScanFinished();
	}

	/**
	 * Depth limit for the directory walk: 4 reaches files up to three folders below each start
	 * directory.
	 */
	private int scanLevel ;
    private Context context;
	private PackageManager packageManager;

	private SdcardApkScanner(Context context, ScanCallback callback) {
		this.callback = callback;
        this.scanLevel = 4;
        this.context = context;
		this.packageManager = this.context.getPackageManager();
		
	}
	public SdcardApkScanner(Context context, ScanCallback callback, byte mode) {
		this(context, callback);
		this.scanMode = 0;
	}

	public final void startScan(File... scanDirs) {
			// Locks on the class object, so the lock is shared by all instances, while the
			// scanTask field it guards is per instance.
			synchronized (SdcardApkScanner.class) {
				if (scanTask != null || callback == null)
					return;
				scanTask = new FileScanTask();
				// An AsyncTask instance can execute only once, so a new one is made for each scan.
				scanTask.execute(scanDirs);
			}
	}

	public final void checkApkFiles(List<ApkInfo> apkinfos) {
		synchronized (SdcardApkScanner.class) {
			if (apkTask != null || callback == null)
				return;
			apkTask = new ApkCheckTask();
			apkTask.execute(apkinfos);
		}
	}

	private final class FileScanTask extends AsyncTask<File, ApkInfo, Integer> {
		private FileScanTask() {
		}

		/*
		 * Implemented on base of AsyncTask
		 */

		@Override
		public void onPostExecute(Integer result) {
			// Cleared before notifying, so the callback may start another scan on this instance.
			scanTask = null;
			callback.onScanFinished();
		}

		@Override
		public void onProgressUpdate(ApkInfo... apks) {
			for (ApkInfo apk : apks) {
				callback.onApkFound(apk);
			}
		}

		@Override
		public void onPreExecute() {
		}

		@SuppressWarnings("deprecation")
		@Override
		protected Integer doInBackground(File... scanDirs) {
			Log.d("SDCardFileScanner","doInBackground begin="+System.currentTimeMillis());
			// Build.VERSION.SDK holds the API level as a string; it is parsed to compare with
			// ICE_CREAM_SANDWICH.
			boolean hasIceCreamSandwich = (Integer.valueOf(Build.VERSION.SDK).intValue() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? true : false;
			if (hasIceCreamSandwich) {
				// query the media store for apk files instead of walking the directories
				String filesPathColumn = "_data";
				Uri tableUri = Uri.parse("content://media/external/file");
				// LIKE with a leading % matches paths ending in the suffix; both letter cases are
				// listed.
				String selection = "( "+ filesPathColumn + "  like ? or  " + filesPathColumn + "  like ?" + ")";
				final String[] selectionArgs = new String[] {"%.apk", "%.APK"};
				Cursor c = context.getContentResolver().query(
							tableUri,
							null,
							selection,
							selectionArgs,
							null
					);
				if (c != null) {        	
					// isCancelled lets a cancel stop the loop between cursor rows.
					while (c.moveToNext()&&!isCancelled()) {
						final String path = c.getString(c.getColumnIndex(filesPathColumn));
						// Null for a file the package manager cannot parse; the ApkInfo is still
						// published, with null package info.
						PackageInfo mPkgInfo = packageManager.getPackageArchiveInfo(path,0);
						ApkInfo si = new ApkInfo(path, mPkgInfo);
						publishApk(si);
					}
					c.close();
				}
			} else {
				for (File path : scanDirs) {
					if(path != null){
					Log.d("SDCardFileScanner","scan path="+path.getPath());
					// Only this top-level call passes true, so the mount-point test applies just
					// to direct children of each start directory.
					scanDirectory(path, scanLevel, true);
					Log.d("SDCardFileScanner", "scanJunkFiles end file=" + path);
				}
				}
			}
			Log.d("SDCardFileScanner","doInBackground end="+System.currentTimeMillis());
			// onPostExecute ignores this value.
			return 0;
		}

		private void publishApk(ApkInfo si) {
			// publishProgress hands the item to onProgressUpdate on the main thread, where the
			// callback runs.
			publishProgress(si);
		}

		private void scanDirectory(File path, int depth, boolean doScanSubFolders) {
			// Trace with depth 4: the start directory is listed at 4, children at 3, grandchildren
			// at 2, great-grandchildren at 1, and their subfolders return here at 0.
			if (depth == 0) {
				return;
			}
			// listFiles returns null for an unreadable path or one that is not a directory, and
			// the null check skips it.
			File[] files = path.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						// Below the top level doScanSubFolders is false, so the first test passes
						// and mount points are not checked.
						if(!doScanSubFolders || !MountTable.isMountPoint(files[i].getAbsolutePath())){
							// skip media, cache, data and system-like directories
							if (!(files[i].getAbsolutePath().contains("Music")
									|| files[i].getAbsolutePath().contains("Video")
									|| files[i].getAbsolutePath().contains("Photo")
									|| files[i].getAbsolutePath().contains("Camera")
									|| files[i].getAbsolutePath().contains("Picture")
                                    || files[i].getAbsolutePath().contains("/log")
                                    || files[i].getAbsolutePath().contains("/Log")
									|| files[i].getAbsolutePath().contains("Image")
                                    || files[i].getAbsolutePath().contains("image")
                                         || files[i].getAbsolutePath().contains("Icon")
                                         || files[i].getAbsolutePath().contains("icon")
                                         || files[i].getAbsolutePath().contains("Cache")
                                         || files[i].getAbsolutePath().contains("cache")
                                         || files[i].getAbsolutePath().contains("/pic")
                                         || files[i].getAbsolutePath().contains("/img")
                                         || files[i].getAbsolutePath().contains("data")
                                         || files[i].getAbsolutePath().contains("resource")
                                         || files[i].getAbsolutePath().contains("record")
                                         || files[i].getAbsolutePath().contains("secure") 
                                         ||files[i].getAbsolutePath().contains("android")
                                         ||files[i].getAbsolutePath().contains("Android"))) {
								// The filter is a substring test on the full absolute path, e.g.
								// /sdcard/Download/MyIcons is skipped for containing Icon; folders
								// that pass recurse one level shallower.
								scanDirectory(files[i], depth - 1, false);
							}
						}
					} else {
						// Files are collected only in mode 0; the suffix test is case-sensitive,
						// so only .apk and .APK match, not .Apk.
						if (scanMode == 0) {
							final String path2 = files[i].getName();
							if (path2.endsWith(".apk") || path2.endsWith(".APK")) {
								String absolutePath = files[i].getAbsolutePath();
								PackageInfo pi = packageManager.getPackageArchiveInfo(
										absolutePath, 0);
								ApkInfo si = new ApkInfo(absolutePath, pi);
								publishApk(si);
							}
						}
					}
				}
			}
		}
	}

	/* Nested classes */

	private final class ApkCheckTask extends AsyncTask<List<ApkInfo>, ApkInfo, Integer> {
		private ApkCheckTask() {
		}

		/*
		 * Implemented on base of AsyncTask
		 */

		@Override
		public void onPostExecute(Integer result) {
			// Cleared before notifying, as in FileScanTask, so the callback may start another
			// check.
			apkTask = null;
			callback.onScanFinished();
		}

		@Override
		protected Integer doInBackground(List<ApkInfo>... scanDirs) {
			// Only the first list passed to execute is processed.
			List<ApkInfo> apks = scanDirs[0];
			if(apks == null){
				Log.i("ApkDebug","APK FILE NULL");
				return 0;
			}
			Log.i("ApkDebug", "------in apk manager size = "+apks.size());
			for (ApkInfo apk : apks){
				String checkpath = apk.getPath();
				File file = new File(checkpath);
				// Entries whose file no longer exists are dropped silently; the rest have their
				// check mark reset.
				if(file.exists()){
					apk.setChecked(false);
					// Called directly on the worker thread rather than through publishProgress, so
					// onApkFound runs off the main thread for this task.
					callback.onApkFound(apk);
				}
			}
			// Null is acceptable because onPostExecute ignores the result.
			return null;
		}
	}
}
