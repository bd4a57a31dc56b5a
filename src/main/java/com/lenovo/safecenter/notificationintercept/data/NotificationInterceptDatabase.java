/*
 * Opens notification_intercept.db at schema version 12 and gives the helper the six ORMLite row
 * classes whose tables it holds. Each of those classes carries its own onUpgrade rule. A downgrade
 * only logs both versions and changes no table.
 */
package com.lenovo.safecenter.notificationintercept.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import galdevio.database.GaldevioSqliteOpenHelper;
import galdevio.database.TableUpgradeListener;

public class NotificationInterceptDatabase extends GaldevioSqliteOpenHelper {

    private static final Class<? extends TableUpgradeListener>[] tableClasses = new Class[] { InterceptPermission.class, 
        AdapkBean.class, InterceptRecord.class, NotiAdBean.class, AppReportBean.class, NotiReportBean.class};
    
    private static final int VERSION = 12;
    
    public NotificationInterceptDatabase( Context context ) {
        super( context, "notification_intercept.db", VERSION );
    }

    @Override
    public final Class<? extends TableUpgradeListener>[] getTableClasses() {
        return tableClasses;
    }
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("jdoe", " onDownGrade !!! old = " + oldVersion + " new = " + newVersion);
    }

}
