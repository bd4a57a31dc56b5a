/*
 * Reads remnant-path records from a SQLite table through two static lookups, one keyed by install
 * path and one by package name, each given an already opened database by the caller. Both build
 * CacheDbEntry objects from the matching rows, return null when nothing matches, and close the
 * cursor in a finally block on every way out. The helper's callbacks define the table for a newly
 * created file and handle version changes.
 */
package zenderen.modulelibs.diskmgr.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import zenderen.modulelibs.diskmgr.CacheDbEntry;

/**
 * Lookup helper over table RemanetFileList in galdevio.opti.db (version 1); each row ties a package
 * name and label to a remnant path, and a package may have several rows.
 */
public final class RemnantFileListDb extends SQLiteOpenHelper {
	private static final String[] columnsAll = new String[] { "pkglable","pkginstallpath", "pkgname" };
	private static final String[] columnsName = new String[] { "pkglable","pkgname" };
	private static final String[] columnsPath = new String[] { "pkglable","pkginstallpath" };
	
    public RemnantFileListDb(final Context c) {
        super(c, "galdevio.opti.db", null, 1);
    }

    /**
     * Selects only label and package name; the path in each entry is the InstallPath argument
     * itself, so every entry in the returned list carries the same path.
     */
    public static ArrayList<CacheDbEntry> queryByInstallPath(final SQLiteDatabase database, final String InstallPath) {
        Cursor cursor = null;
        ArrayList<CacheDbEntry> items = null;
        
        try {
            cursor = database.query("RemanetFileList", columnsName,
                    "pkginstallpath=?", new String[] { InstallPath }, null, null, null);

            // No match leaves items null, so callers get null rather than an empty list; the
            // finally block still closes the cursor on this early return.
            if(cursor == null || cursor.getCount() == 0) {
                return items;
            }

            final int pkgLableIdex     = cursor.getColumnIndex("pkglable");
            final int pkgNameIdex      = cursor.getColumnIndex("pkgname");
            
            items = new ArrayList<CacheDbEntry>();
            
            while (cursor.moveToNext()) {
            	items.add(new CacheDbEntry(cursor.getString(pkgLableIdex), InstallPath, cursor.getString(pkgNameIdex)));   //this is the Installpath
            }
            
            // Shrinks the backing array to the row count, e.g. from the default capacity of 10
            // down to 3 when three rows matched.
            items.trimToSize();
            
        } finally {
        	if(cursor != null) {
                cursor.close();
            }
        }
        return items;
    }
    
    /**
     * Mirror of queryByInstallPath: label and path are read per row while the package name comes
     * from the argument, so one package with rows for two paths yields two entries.
     */
    public static ArrayList<CacheDbEntry> queryByPackageName(final SQLiteDatabase database, final String PackageName) {
    	 Cursor cursor = null;
         ArrayList<CacheDbEntry> items = null;
         
         try {
             cursor = database.query("RemanetFileList", columnsPath,
                     "pkgname=?", new String[] { PackageName }, null, null, null);  //don't check the Installpath

             if(cursor == null || cursor.getCount() == 0) {
                 return items;
             }

             final int pkgLableIdex     = cursor.getColumnIndex("pkglable");
             final int pkgPathIdex      = cursor.getColumnIndex("pkginstallpath");
             
             items = new ArrayList<CacheDbEntry>();
             
             while (cursor.moveToNext()) {
             	items.add(new CacheDbEntry(cursor.getString(pkgLableIdex), cursor.getString(pkgPathIdex), PackageName));   //this is the Installpath
             }
             
             items.trimToSize();
             
         } finally {
         	if(cursor != null) {
                 cursor.close();
             }
         }
         return items;
    }
    
    @Override
    public final void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE RemanetFileList (pkglable TEXT,pkginstallpath TEXT,pkgname TEXT);") ;
    }
    
    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    	db.execSQL("drop table if exists CREATE TABLE RemanetFileList (pkglable TEXT,pkginstallpath TEXT,pkgname TEXT);");
        db.execSQL("CREATE TABLE RemanetFileList (pkglable TEXT,pkginstallpath TEXT,pkgname TEXT);") ; 
    }
    
    /**
     * The empty override keeps the default SQLiteOpenHelper behaviour, which throws on downgrade,
     * from running, so a file with a newer version number opens unchanged.
     */
    @Override
    public final void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }
    
}
