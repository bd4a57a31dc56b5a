package zenderen.modulelibs.diskmgr.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import zenderen.modulelibs.diskmgr.CacheDbEntry;
import zenderen.modulelibs.diskmgr.PackageJunkSummary;
import zenderen.modulelibs.diskmgr.scan.FileUtils2;
import zenderen.modulelibs.resources.StorageVolume2.StorageType;

/**
 * Finds and deletes files a package leaves on external storage, using the package-to-path rows in
 * RemnantFileListDb and the pending-deletion rows in RemnantNotifyDb.
 */
public final class RemnantFileManager {
    private static RemnantFileListDb listHelper;
    private static RemnantNotifyDb   notifyHelper; 
    
    /*
     * for the Remant File Sacn,there will get all the CacheDbEntry Items which needed to remove
     */
    public static ArrayList<CacheDbEntry> scanPackageRemnants(Context ctx, String packageName) {	
    	final ArrayList<CacheDbEntry> rDbItemList = new ArrayList<CacheDbEntry>();
    	
    	listHelper = new RemnantFileListDb(ctx);
    	final SQLiteDatabase database = listHelper.getReadableDatabase();
    	final ArrayList<CacheDbEntry> items = listHelper.queryByPackageName(database, packageName); //关联数据库查询得到的原始文件列表，一个package可能对应多个原始文件
    	
        //guaranteing that there is the remant file items
        if(items == null || items.size() == 0) {
        	// Returns null, not an empty list, when the package has no recorded paths; callers
        	// must check both.
        	Log.d("weimin-removepackage", "no items found");
        	return null;
        }
        
        Iterator<CacheDbEntry> it = items.iterator();     //for each to save the exist remanent file Dir
        while(it.hasNext()) {                     
        	final CacheDbEntry entry = it.next();
        	long size = 0;
        	// The stored path is relative to a storage root, e.g. "abc/cache" under "/mnt/sdcard"
        	// becomes "/mnt/sdcard/abc/cache".
        	String s = entry.getPath();

        	final ArrayList<CacheDbEntry> tmpDbItemList = new ArrayList<CacheDbEntry>();
        	final File external1 = StorageType.EXTERNAL_STORAGE.getDir();         //SDCard1
        	final File external2 = StorageType.EXTERNAL_MOVEABLE_STORAGE.getDir();  //SDCard2
        	
        	Log.d("weimin-removepackage", "ACTION_PACKAGE_REMOVED : " + s);
        	
        	// Either volume directory may be null, so each is checked before use.
        	if(external2 != null) {
        		String scpath;
        		scpath = external2.getAbsolutePath();
        		// The root is made to end in "/" so the relative path can be appended directly.
        		if(!scpath.endsWith("/")){
        			scpath = scpath+"/";
        		}
        		final String scpath1 = scpath + s;
        		Log.d("weimin-removepackage", "ACTION_PACKAGE_REMOVED : " + scpath1);
        		
        		// Only existing directories that FileUtils2 does not exclude are counted, and an
        		// empty (zero-size) one is not reported.
        		if(new File(scpath1).isDirectory() && !FileUtils2.isDeletable(scpath1)) {
        			size = FileUtils2.getFileSize(new File(scpath1));
          		    if(size != 0) {
            		   entry.setSize(size);
            		   entry.setPath(scpath1);
            	       tmpDbItemList.add(entry);
                	}
        		    Log.d("weimin-removepackage", "ACTION_PACKAGE_REMOVED : " + size);
         	   }
            }
        	
        	//calculate the size of the dir in SDCard1
        	if(external1 != null) {
        		String scpath;
        		scpath = external1.getAbsolutePath();
        		if(!scpath.endsWith("/")){
        			scpath = scpath+"/";
        		}
           		final String scpath2 = scpath + s;
           		Log.d("weimin-removepackage", "ACTION_PACKAGE_REMOVED : " + scpath2);
           		if(new File(scpath2).isDirectory() && !FileUtils2.isDeletable(scpath2)) {
           			long size2;
           			// The directory on SDCard1 is an entry of its own beside the one on SDCard2,
           			// with only its own size.
           			size2 = FileUtils2.getFileSize(new File(scpath2));
           			Log.d("weimin-removepackage", "ACTION_PACKAGE_REMOVED : " + size2);
          		    if(size2 != 0) {
            		   tmpDbItemList.add(new CacheDbEntry(entry.getLabel(), scpath2, entry.getPackageName(), size2));
                	}
            	}
          	}
        	
         	if(tmpDbItemList.size() != 0) {
         		//accumulate all the item containing exsited dir which need to remove
         		rDbItemList.addAll(tmpDbItemList);       
         	}
        	
        }//end of while
        return rDbItemList;
    }
    
    /*
     * deletes the remnant files recorded for the package and removes their records
     */
    public static void removePackageRemnants(Context ctx, String PkgName) {	
    	notifyHelper = new RemnantNotifyDb(ctx);
    	final SQLiteDatabase db = notifyHelper.getReadableDatabase();
    	final ArrayList<CacheDbEntry> items = notifyHelper.queryItems(db, PkgName);
       	//guaranteing that there is the remant file items 
    	if(items == null || items.size() == 0) {
    		return;
    		   
    	}
            
        //for each to remove the exist remanent file Dir
    	for(CacheDbEntry item : items) {                     
    	     final File tmp = new File(item.getPath());
    		 if(tmp.exists()) {
    			if(tmp.isFile()) {
    			    tmp.delete();
   			    }else if (tmp.isDirectory()) {
   			    	FileUtils2.deleteRecursively(tmp);
   			    }
  		  }
   		  // The record is removed whether or not its path still existed, so a path already gone
   		  // does not stay pending.
   		  notifyHelper.deleteItem(db, item);
    	}  	
    }
   
    /*
     * for a PackageRemnant list 
     */
    public static ArrayList<PackageJunkSummary> scanPackageListRemnants(Context context, ArrayList<String> packageList) {
    	final ArrayList<PackageJunkSummary> aDbItemList = new ArrayList<PackageJunkSummary>();
    	// The third-party flag is set to true even when there is nothing to scan, as after a full
    	// scan.
    	if(packageList == null || packageList.size() == 0) {
    		saveFromThirdParty(context, true);
        	return aDbItemList;
        }
    	String pkgname;
    	for(Iterator<String> it = packageList.iterator();it.hasNext();){
    		pkgname = it.next();
    		ArrayList<CacheDbEntry> eDbItemList = scanPackageRemnants(context, pkgname);
    		// Packages without remnants are skipped, so the result can be shorter than
    		// packageList.
    		if(eDbItemList == null || eDbItemList.size() == 0) {
    			continue;
    		}
    		aDbItemList.add(new PackageJunkSummary(eDbItemList));
    	} 
    	
    	saveFromThirdParty(context, true);
    	
    	return aDbItemList;
    }
    
    /**
     * Stores the flag under "from3rdParty" in the "Delete_Rubbish_Size" preferences; commit()
     * writes it synchronously.
     */
    public static void saveFromThirdParty(Context context, boolean isFromThirdPArty){
    	SharedPreferences sp = context.getSharedPreferences("Delete_Rubbish_Size", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putBoolean("from3rdParty", isFromThirdPArty).commit();
    }
}
