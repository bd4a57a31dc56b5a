/*
 * Walks one or more storage roots on an AsyncTask worker thread and sorts temp, log, APK,
 * empty-directory, LOST.DIR and thumbnail entries into a ScanCollector through the JunkFilter.
 * doInBackground runs scanLevel on each root. scanLevel recurses with a depth counter that starts
 * at rootLevel, and it hands whole log folders to scanDirectory. On API 14 and above, APKs are
 * gathered afterwards from the MediaStore files table by scanApkFiles. Progress goes through
 * reportProgress to the subclass, which receives the finished collector in onScanFinished. The
 * fields dirPercent and basePercent are shared between the root loop and scanLevel to map
 * positions inside a directory onto a 0 to 100 percentage.
 */
package zenderen.modulelibs.diskmgr.scan;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply the three callbacks; the task takes the roots as varargs and returns the
 * collector it filled.
 */
public abstract class JunkFileScanner extends AsyncTask<File, ScanCollector, ScanCollector>
{
	private final String tag = "--weimin-JunkFileScanner--";
	private Context context = null;
	private JunkFilter filter;
	/**
	 * Depth budget: scanLevel decrements it on entry, so the direct children of a root are
	 * examined at level 99, and the first-level rules key off that value.
	 */
	private int rootLevel = 100;
	private File[] files = null;

	/**
	 * Absolute APK paths already added from the MediaStore query, so a path returned twice is
	 * added to the collector once.
	 */
	ArrayList<String> scannedApks = new ArrayList<String>();

	/**
	 * Maps each scanned root's absolute path to the percentage at which its scan starts; the third
	 * of four roots maps to 50.
	 */
	Map<String, Integer> progressByRoot = new HashMap<String, Integer>();
	
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected ScanCollector doInBackground(File... root)
	{
		// This one collector is filled by every scan step, passed to every callback and returned.
		ScanCollector collector = new ScanCollector(this.context);
		files = root;
		
		// Each root gets an equal integer share, so three roots give 33 each; with zero roots this
		// division throws ArithmeticException.
		dirPercent = 100/root.length;

		
        // Build.VERSION.SDK is a string, parsed here to decide whether APKs come from the
        // MediaStore query after the loop.
        int verson = Integer.valueOf(Build.VERSION.SDK);
		
		int resultCnt = 0;

		for (int i = 0; i < root.length; i++) {

			File file = root[i];
			if (file != null) {

				// A root after the first is skipped when it looks like another view of the first
				// root: this needs an emulated volume on API 14 or above, then equal length, free,
				// total and usable space.
				if(i>0)
				{
					//judge if the dir is same to the first dir or not
					File file0 = root[0];
					boolean hasSameRoot = false;
		
					int currentVersion = Integer.valueOf(Build.VERSION.SDK);
					Log.i("weimin-Fuse","-----current version = " + currentVersion);
					if(currentVersion >= 14)
					{
			        	StorageManager sManager=(StorageManager)context.getSystemService(context.STORAGE_SERVICE);
			        	StorageVolume[] storagevolumList = sManager.getVolumeList();
			            for(StorageVolume e : storagevolumList)
			            {
			                 // Any single emulated volume is enough to allow the size comparisons
			                 // below.
			                 if(e.isEmulated())
			                 {
			                   hasSameRoot = true;
			                   break;
			                 }
			             }
			         }
	
			        if(!hasSameRoot)
			        {
			        	hasSameRoot = false;
				    }
			        else if (file0.length() != file.length())
			        {
		                hasSameRoot = false;
		                Log.i("weimin-link","length = " + file0.length() +"   " + file.length());
				   }
			       else if (file0.getFreeSpace() != file.getFreeSpace())
			       {
				        hasSameRoot = false;
	                    Log.i("weimin-link","getFreeSpace = " + file0.getFreeSpace() +"   " + file.getFreeSpace());				   
                   }
		           else if (file0.getTotalSpace() != file.getTotalSpace())
		           {
	 		            hasSameRoot = false;
	 		            Log.i("weimin-link","getTotalSpace = " + file0.getTotalSpace() +"   " + file.getTotalSpace());				   
	 	           }
		           else if (file0.getUsableSpace()!= file.getUsableSpace())
		           {
	 		           hasSameRoot = false;
	 		           Log.i("weimin-link","getUsableSpace = " + file0.getUsableSpace() +"   " + file.getUsableSpace());				   
		           }
		           else 	
		           {
		        	   // All four size figures match the first root, so this root is treated as
		        	   // the same storage and skipped.
		        	   hasSameRoot = true;
		           }
		
		
		           if(hasSameRoot)
				  {
			         Log.i("weimin-scanfile","root =  " + file + " skipped");
				     continue;
				   }
				}
				
				Log.d("yhh", "file scanner dir " + file.toString());

				// With four roots, root index 2 is stored with a start value of 2 * 100 / 4 = 50.
				progressByRoot.put(file.getAbsolutePath(), i * 100
						/ root.length + 0);
				
				// reportProgress reads basePercent for the level-99 updates made while this root
				// is scanned.
				basePercent = i * 100 / root.length;

				resultCnt += scanLevel(file, collector, rootLevel);
				

			}
				
			
			// Checked after each root, so a cancelled scan stops before the next root and notifies
			// the subclass.
			if(isCancelled())
			{
				  onScanAborted();
				  break;
			}
		}

		

		// On API 14 and above, scanLevel does not add APK files, so they are collected here
		// instead.
		if (verson >= 14) {
			scanApkFiles(collector);
		}

		// Covers a cancel that happened during the APK query or after the last root.
		if(isCancelled())
		  onScanAborted();
	
		// resultCnt sums the addFile results from the root scans only; scanApkFiles does not keep
		// the counts its addFile calls return.
		collector.setCount(resultCnt);
		Log.d("yhh", "resultCnt = " + resultCnt);

		return collector;
	}

	/**
	 * The byte parameter only gives this constructor a distinct signature; its value is not read.
	 */
	private JunkFileScanner(JunkFilter junkFilter, Context passin_context,
			byte flag) {
		filter = junkFilter;
		rootLevel = 100;
		context = passin_context;
		Log.i(tag, "in JunkFileScanner " + context);
	}

	public JunkFileScanner(JunkFilter junkFilter, Context passin_context) {
		this(junkFilter, passin_context, (byte) 0);
		context = passin_context;
	}
	
	/**
	 * Recursively adds every entry under dir with one fixed category, ignoring depth and the avoid
	 * rules; an unreadable directory (listFiles returns null) adds 0.
	 */
	private int scanDirectory(File dir, ScanCollector holder, JunkKinds.JunkKind category) {
		// scan all files under dir.
		int resultCnt = 0;
		File[] files = dir.listFiles();
		if (files == null) {
			resultCnt = 0;
		} else {
			for (int i = 0; i < files.length; i++) {
				resultCnt += holder.addFile(files[i], filter, category);
				// Directories are added themselves and then descended.
				if (!files[i].isDirectory())
					continue;
				resultCnt += scanDirectory(files[i], holder, category);

			}

		}
		return resultCnt;
	}

	/**
	 * Decides by substring matches on the absolute path whether a folder must not be recorded as
	 * empty or descended. At level 99 (a direct child of a root) the list is wider: dot folders
	 * other than .Lestore, plus media, download and backup names. Deeper down, the list covers
	 * .Lestore outside its download subfolder and the image, icon, cache, data, resource, record
	 * and secure names. Because these are substring tests, /cache also matches /cacheFiles.
	 */
	private static boolean shouldAvoidScan(String folder, int levelInfo)
	{
		 boolean DoesNeedAvoidScan = false;

		  if(levelInfo == 99)// first level below the scan root
		  {
			  if(  (folder.contains("/.") && !folder.contains("/.Lestore")) || 
				 
				  folder.contains("/Le") || folder.contains("/Music") ||
				  folder.contains("/Video")|| folder.contains("/Photo")|| folder.contains("/Camera") ||
				  folder.contains("/Picture") || folder.contains("/Document")  || folder.contains("/document")|| folder.contains("/.pFolder")  ||
				  folder.contains("/Download") || folder.contains("/download") || folder.contains("/Image") || folder.contains("/image") ||
				  folder.contains("/Icon") || folder.contains("/icon") || folder.contains("/Cache") || folder.contains("/cache") ||
				  folder.contains("/pic")||folder.contains("/img") ||
				  folder.contains("/data") || folder.contains("resource") || folder.contains("record") || 
				  folder.contains("secure")  ||  folder.equals("android") || folder.equals("Android") ||  folder.contains("backup") || 
 				  folder.equals("legc") || folder.contains("Backup")
			    )
			  {
				   DoesNeedAvoidScan = true;
			  }
		    }
		    else
		    {
		    	// deeper levels
			    if( (folder.contains("/.Lestore") && ! folder.contains("/.Lestore/download")) ||
			    	 folder.contains("/Image") || folder.contains("/image")  || folder.contains("/Icon") || folder.contains("/icon") || 
					 folder.contains("/Cache") || folder.contains("/cache")||folder.contains("/pic") ||folder.contains("/img")|| 
					 folder.contains("/data") || folder.contains("resource") || folder.contains("record") || folder.equals("legc")   ||
					 folder.contains("secure") 
		    		)
			    {
			    	DoesNeedAvoidScan = true;
			    }		    	
		    	
		    }
		  
		return DoesNeedAvoidScan;
	}	
	
	
	
	/**
	 * Returns the summed addFile counts for the subtree of dir down to the remaining depth. It
	 * returns 0 when level reaches 0 or the task is cancelled. The decremented level is what the
	 * children see and what reportProgress and shouldAvoidScan compare against.
	 */
	private int scanLevel(final File dir, ScanCollector holder, int level) {
		if (level == 0 || isCancelled())
			return 0;

		int resultCnt = 0;
		level--;
		File[] files = dir.listFiles();
		if (files == null) {
			return resultCnt;
		}

		for (int i = 0; i < files.length; i++) {
			if (isCancelled())
				break;
			if (files[i].isFile()) {
				String filename = files[i].getName();

				// A name containing tmp or temp wins over the log and APK tests, so app_log.tmp
				// becomes TEMP_FILE.
				if ((filename.contains("tmp") || filename.contains("temp"))) {
					resultCnt += holder.addFile(files[i], filter,
							JunkKinds.JunkKind.TEMP_FILE);
					continue;
				} else if (filename.endsWith(".log")
						|| filename.contains("_log")  || filename.contains("log_")  || 
						filename.contains("log.")  || filename.contains("Log_") 
						|| filename.contains("/log")) {

					resultCnt += holder.addFile(files[i], filter,
							JunkKinds.JunkKind.LOG_FILE);
					continue;
				}
				else if ((filename.endsWith(".apk") || filename
						.endsWith(".APK"))) {
					// Below API 14, APKs are added as they are found. From API 14 on, they are
					// left for scanApkFiles, and other file names fall through without being
					// recorded.
					int verson = Integer.valueOf(Build.VERSION.SDK);
					if (verson < 14) {
						resultCnt += holder.addFile(files[i], filter,
								JunkKinds.JunkKind.APK_FILE);

						// With dirPercent 50 and file index 3 of 10, this passes 15, which
						// reportProgress adds to basePercent only at level 99.
						reportProgress(holder, level, i * dirPercent
								/ files.length, files[i]);
					}
				}

			}

			else {
				// A directory whose exact path is a mount point in /proc/mounts is neither
				// recorded nor descended.
				if (MountTable.isMountPoint(files[i].getAbsolutePath())) {
					Log.i("weimin-fuse", "Dir = "
							+ files[i].getAbsolutePath()
							+ " is fuse or multipoint");
				} else {
						// An empty directory counts as EMPTY_DIR unless its path contains secure,
						// LOST.DIR or lost, or the avoid rules match; excluded empty directories
						// fall to the branches below.
						if (FileUtils2.isEmptyDirectory(files[i]) && !files[i].getAbsolutePath().contains("secure") && !files[i].getAbsolutePath().contains("LOST.DIR") && !files[i].getAbsolutePath().contains("lost") && !shouldAvoidScan(files[i].getAbsolutePath(), level)) {
							reportProgress(holder, level, i * dirPercent / files.length,
									files[i]);
							resultCnt += holder.addFile(files[i], filter,
									JunkKinds.JunkKind.EMPTY_DIR);
						}
					else {
						String AbosulateFile = files[i].getAbsolutePath();
						if(AbosulateFile.contains("LOST.DIR")) 
						{
							// A LOST.DIR folder and its immediate children are all LOST_FILE;
							// nested entries below them are not descended.
							resultCnt += holder.addFile(files[i], filter, JunkKinds.JunkKind.LOST_FILE);
							File[] InlistFiles = files[i].listFiles();
							if(InlistFiles != null)
							{
								reportProgress(holder, level, i * dirPercent / files.length,
										files[i]);
								for(int j=0;j<InlistFiles.length;j++)
								{
									resultCnt += holder.addFile(InlistFiles[j], filter, JunkKinds.JunkKind.LOST_FILE);
								}
							}
						}					
						else if (files[i].getName().equalsIgnoreCase("log") || files[i].getName().equalsIgnoreCase("logs"))
						{
							
							// A directory named log or logs, in any letter case, is added, and its
							// whole subtree is taken as LOG_FILE by scanDirectory with no depth
							// limit.
							reportProgress(holder, level, i * dirPercent / files.length,
									files[i]);
							resultCnt += holder.addFile(files[i], filter, JunkKinds.JunkKind.LOG_FILE);
							resultCnt += scanDirectory(files[i], holder, JunkKinds.JunkKind.LOG_FILE);
							
						} else if(AbosulateFile.contains("thumbnails"))
						{
							// Thumbnails paths are handled like LOST.DIR: the folder and its
							// direct children are added as THUMB_FILE.
							resultCnt += holder.addFile(files[i], filter, JunkKinds.JunkKind.THUMB_FILE);
							File[] InlistFiles = files[i].listFiles();
							if(InlistFiles != null)
							{
								reportProgress(holder, level, i * dirPercent / files.length,
										files[i]);
								for(int j=0;j<InlistFiles.length;j++)
								{
									resultCnt += holder.addFile(InlistFiles[j], filter, JunkKinds.JunkKind.THUMB_FILE);
								}
							}							
						}
						else 
						{
							// From the fourth level down (level below 97), non-avoided folders are
							// always descended. Avoided folders are never descended at any level.
							// Levels 99 to 97 go to scanFile instead.
							if(level < 97 || shouldAvoidScan(AbosulateFile, level) )
							{
								reportProgress(holder, level, i * dirPercent / files.length,
										files[i]);
								// The avoid test runs again, so avoided folders still report
								// progress but are not entered.
								if(!shouldAvoidScan(AbosulateFile, level))
								resultCnt += scanLevel(files[i], holder, level);								
							} else 
							{
								
								int RemanentStatus = holder.scanFile(files[i], filter);
								if(RemanentStatus == 1) // report progress and skip it
								{
									reportProgress(holder, level, i * dirPercent / files.length, files[i]);
								}									
								else if(RemanentStatus == 0) //Need Scan again
								{
									reportProgress(holder, level, i * dirPercent / files.length,
										files[i]);
								  resultCnt += scanLevel(files[i], holder, level);
							   }
							   else{//This folder should be avoided
								   Log.i(tag,"folder  = " + files[i] + " RemanentStatus = " + RemanentStatus + " need to be avoided ");
							   }
						   }
					  }
					}

				}

			}
		} // loop the whole folder for one time

		return resultCnt;
	}

	private void scanApkFiles(ScanCollector holder) {

		// Queries the MediaStore files table for rows whose _data path ends in .apk or .APK, with
		// the LIKE patterns bound as arguments.
		Uri mUri = Uri.parse("content://media/external/file");

		String[] suffixName = { "%.apk", "%.APK" };

		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(mUri, null,
				"( _data  like ? or  _data  like ?)", suffixName, null);
		// A null cursor means no APKs are added.
		if (c != null) {
			while (c.moveToNext()) {
				if(isCancelled())
					break;

				String str = c.getString(c.getColumnIndex("_data"));
				if (scannedApks.size() != 0 && scannedApks.contains(str)) {
					continue;// skip paths already added
				}
				File file = new File(str);
				scannedApks.add(str);
				holder.addFile(file, filter, JunkKinds.JunkKind.APK_FILE);

				// Level 100 never equals 99, so this call updates only the last file, not the
				// percentage.
				reportProgress(holder, 100, 99, file);

			}
			// The cursor is closed after the loop finishes or breaks on cancel.
			c.close();
		}
	}

	/**
	 * Each root's share of 100, set in doInBackground.
	 */
	private int dirPercent = 0;

	public boolean done = false;

	/**
	 * Starting percentage of the root currently being scanned.
	 */
	private int basePercent = 0;

	@Override
	protected void onPostExecute(ScanCollector snap) {

		// AsyncTask does not call onPostExecute for a cancelled task, so onScanFinished only sees
		// scans that were not cancelled.
		onScanFinished(snap);

		super.onPostExecute(snap);

	}

	protected abstract void onProgressUpdated(ScanCollector snap);

	protected abstract void onScanFinished(ScanCollector snap);

	protected abstract void onScanAborted();

	/**
	 * Always records the file and notifies the subclass, but sets the percentage only at level 99,
	 * so deeper calls keep the last first-level figure. It is called directly from the worker
	 * thread rather than through publishProgress, so onProgressUpdated runs off the UI thread.
	 */
	private void reportProgress(ScanCollector holder, int level,
			int currentPercentage, File file) {
		holder.setLastFile(file);
		if (level == 99) {
			int Percentage = basePercent + currentPercentage;
			holder.setProgress(Percentage);
		}

		onProgressUpdated(holder);
	}
}
