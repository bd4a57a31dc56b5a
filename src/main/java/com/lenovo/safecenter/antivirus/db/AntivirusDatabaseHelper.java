/*
 * Sets up the antivirus SQLite database for the DAOs below, which are each built with this helper
 * class: a file name, a version number and the three entity classes returned from getTableClasses.
 */
package com.lenovo.safecenter.antivirus.db;

import android.content.Context;

import com.lenovo.safecenter.antivirus.mode.AppInfo;
import com.lenovo.safecenter.antivirus.mode.VirusApp;
import com.lenovo.safecenter.antivirus.mode.VirusLog;

import galdevio.database.GaldevioSqliteOpenHelper;
import galdevio.database.TableUpgradeListener;

public class AntivirusDatabaseHelper extends GaldevioSqliteOpenHelper
{
    /**
     * The array is static and returned without copying, so every helper instance shares it and a
     * caller that writes into it changes the table list for all of them.
     */
    private static final Class<? extends TableUpgradeListener>[] clsArray = new Class[] {
        AppInfo.class, VirusLog.class, VirusApp.class};
    
    public AntivirusDatabaseHelper(Context context)
    {
        super(context, "antivirus.db", 3);
    }

    @Override
    public final Class<? extends TableUpgradeListener>[] getTableClasses()
    {
        return clsArray;
    }
}
