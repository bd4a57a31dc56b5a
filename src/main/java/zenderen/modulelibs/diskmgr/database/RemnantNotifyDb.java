/*
 * Stores remnant entries with their sizes in a second SQLite table and reads, checks and deletes
 * them by package or by the exact label, path and package triple. Because this helper shares its
 * database file and version number with the list helper, SQLiteOpenHelper may never call its
 * onCreate, so queryItems and saveItems call it themselves before touching the table. saveItems
 * inserts only entries that exists() does not find, deleteItem removes rows only after exists()
 * confirms them, and both swallow any error.
 */
package zenderen.modulelibs.diskmgr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import zenderen.modulelibs.diskmgr.CacheDbEntry;

/**
 * Keeps the remnant paths waiting for deletion in table RemanetFileNotifyList, in the same
 * galdevio.opti.db file as RemnantFileListDb; a row is identified by label, path and package
 * together.
 */
public final class RemnantNotifyDb extends SQLiteOpenHelper {
	private    static RemnantNotifyDb instance = null;
	private    static boolean enabled = true;
	private static final String[] columnsAll = new String[] { "pkglable", "pkginstallpath", "pkgname", "pkgsize" };
	private static final String[] columnsSize = new String[] { "pkglable", "pkginstallpath", "pkgsize" };
		
	/**
	 * The order must match the label, path, package placeholders used by exists and deleteItem.
	 */
	private static String[] toWhereArgs(final CacheDbEntry RDBItem) {
		return new String[] { RDBItem.getLabel(), RDBItem.getPath(), RDBItem.getPackageName() };
	}
    
    public RemnantNotifyDb(final Context c) {
    	super(c,"galdevio.opti.db",null,1);
    }
    
    public final ArrayList<CacheDbEntry> queryItems(final SQLiteDatabase database, final String PackageName) {
        Cursor cursor = null;
        ArrayList<CacheDbEntry> items = null;
        try {
        	// Makes sure the table is there when another helper created the file first; IF NOT
        	// EXISTS turns the repeated call into a no-op once the table exists.
        	onCreate(database);
            cursor = database.query("RemanetFileNotifyList", columnsSize,
                    "pkgname=?", new String[] { PackageName }, null, null, null);

            // As with the list helper, no matching rows gives null, not an empty list.
            if(cursor == null || cursor.getCount() == 0) {
                return items;
            }

            final int pkgLableIdex     = cursor.getColumnIndex("pkglable");
            final int pkgPathIdex      = cursor.getColumnIndex("pkginstallpath");
            final int pkgSizeIdex      = cursor.getColumnIndex("pkgsize");
            
            items = new ArrayList<CacheDbEntry>();
            
            while (cursor.moveToNext()) {
            	items.add(new CacheDbEntry(cursor.getString(pkgLableIdex), cursor.getString(pkgPathIdex), PackageName, cursor.getLong(pkgSizeIdex)));  
            }
            items.trimToSize();
            
        } finally {	
            if(cursor != null) {
                cursor.close();
            }
        }
        return items;
    }
    
    /**
     * Each entry is checked just before its insert, so a duplicate later in the same list finds
     * the row just written and is skipped; e.g. [A, B, A] inserts two rows. Inserts run one by one
     * without a transaction, so an error midway keeps the earlier rows and silently drops the
     * rest, and a null list saves nothing.
     */
    public final void saveItems(final SQLiteDatabase db, final ArrayList<CacheDbEntry> DBItems) {
        try{
    	    final Iterator<CacheDbEntry> DBiterator = DBItems.iterator();
    	    CacheDbEntry DBItem;
    	    onCreate(db);
    	    while(DBiterator.hasNext()) {
    		   DBItem = DBiterator.next();
    		   if(exists(db, DBItem)) {
    			   continue;  //if the item in DBItems has already existed, then continue
    		  }else {
    			  final ContentValues localContentValues = new ContentValues();

    			  localContentValues.put("pkglable",     DBItem.getLabel());
    			  localContentValues.put("pkginstallpath",    DBItem.getPath());
    			  localContentValues.put("pkgname",       DBItem.getPackageName());
    			  localContentValues.put("pkgsize",       DBItem.getSize());
    			  db.insert("RemanetFileNotifyList", null, localContentValues);
    		  }
    	   }
		}catch (Throwable e) {
		    	
        }
    }
    
    /**
     * Removes every row matching all three values, so duplicate rows go together; a missing table
     * or any other error is swallowed.
     */
    public static void deleteItem(final SQLiteDatabase db, final CacheDbEntry RDBItem) {
    	try{
    		if(exists(db, RDBItem)) {
        		db.delete("RemanetFileNotifyList", "pkglable=? and pkginstallpath=? and pkgname=?", toWhereArgs(RDBItem) );
    		}
    	}catch(Throwable e) {
    		
    	}
    }
    
    private static boolean exists(final SQLiteDatabase database, final CacheDbEntry DBItem) {

        Cursor cursor = null;
        try{
            cursor = database.query("RemanetFileNotifyList", null, "pkglable=? and pkginstallpath=? and pkgname=?",
                    toWhereArgs(DBItem), null, null, null);

            // One or more matching rows count as present.
            if(cursor.getCount() == 0) {
                return false;
            }

        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return true;
    }
    
    @Override
    public final void onCreate(final SQLiteDatabase db) {
    	Log.i("weimin-database", "before create a table");
        db.execSQL("CREATE TABLE IF NOT EXISTS RemanetFileNotifyList (pkglable TEXT,pkginstallpath TEXT,pkgname TEXT,pkgsize LONG);") ;  
        Log.i("weimin-database", "after create a table: RemanetFileNotifyList");
    }  
    
    /**
     * Dropping and recreating the table discards all pending rows.
     */
    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        db.execSQL("drop table if exists RemanetFileNotifyList");
        Log.i("weimin-database", "----after upgrade a table: RemanetFileNotifyList");
        onCreate(db);
    }
    
    /**
     * Overrides the default, which throws, so a downgrade only logs and keeps the table as it is.
     */
    @Override
    public final void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    	Log.i("weimin-database", "----after downgrade a table: RemanetFileNotifyList");
    }
    
}
