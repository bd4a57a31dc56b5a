/*
 * Opens the app's SQLite database under a fixed file name and schema version, and gives the
 * superclass helper the five entity classes whose tables it manages. The superclass does the
 * opening and version handling, and this class only supplies its settings.
 */
package com.lenovo.performancecenter.db;

import android.content.Context;

import galdevio.database.GaldevioSqliteOpenHelper;
import galdevio.database.TableUpgradeListener;

public class PerformanceDbHelper extends GaldevioSqliteOpenHelper{
	private static final String DATABASE_NAME = "perf_leemcenter.db";
    /**
     * Passed to the superclass as the schema version, so changing it changes which version the
     * stored database is compared against.
     */
    private static final int DATABASE_VERSION = 7;
    private static final Class<? extends TableUpgradeListener>[] tableClasses = new Class[] { PerformanceAppInfo.class,
    	PerformanceBootCom.class, PerformanceLog.class, PerformanceUsedAppInfo.class, PerformanceWhiteList.class };

    public PerformanceDbHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    @Override
    public final Class<? extends TableUpgradeListener>[] getTableClasses() {
        // Returns the shared static array itself, not a copy, so a caller that alters it alters
        // what every later call sees.
        return tableClasses;
    }

}
