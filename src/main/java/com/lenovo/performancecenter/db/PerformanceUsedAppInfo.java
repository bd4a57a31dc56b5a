/*
 * Maps the UsedApplication table of per-package usage records for the ORM. On a schema upgrade it
 * may rebuild that table with hand-written SQL. onCreate does nothing. onUpgrade counts the
 * existing rows, rebuilds the table only when it is nearly empty, and then closes the cursor.
 */
package com.lenovo.performancecenter.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import galdevio.database.TableUpgradeListener;

@DatabaseTable(tableName = "UsedApplication")
public class PerformanceUsedAppInfo implements TableUpgradeListener {
	@DatabaseField(generatedId = true, columnName = "App_Id")
	private int id;

	@DatabaseField(canBeNull = false, columnName = "Uid")
	private int uid;

	@DatabaseField(canBeNull = false, columnName = "Package_Name")
	private int packageName;

	@DatabaseField(canBeNull = false, columnName = "Process_Name")
	private int processName;

	@DatabaseField(canBeNull = false, columnName = "Importance")
	private int importance;

	@DatabaseField(canBeNull = false, columnName = "Last_Running_Time")
	private int lastRunningTime;

	@DatabaseField(canBeNull = false, columnName = "Last_Foreground")
	private int lastForeground;

	@DatabaseField(canBeNull = false, columnName = "Exception_Num")
	private int exceptionNum;

	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		Cursor cursor = db.query("UsedApplication", null, null, null, null, null, null);
		// Example: a table with 0 or 1 rows is dropped and rebuilt empty, while a table with 5
		// rows is kept as is. oldVersion and newVersion are never consulted.
		if(cursor.getCount() <= 1){
			db.execSQL("drop table if exists UsedApplication");
			// Package_Name is unique in the rebuilt table, so inserting a second row for the same
			// package fails with a constraint error instead of adding a duplicate. Importance and
			// the later columns accept null.
			db.execSQL("create table UsedApplication(App_Id integer primary key autoincrement,"
					+ "Uid integer not null,Package_Name text unique not null,Process_Name text not null,"
					+ "Importance integer,Last_Running_Time text,Last_Foreground text,Exception_Num integer);");
		}
		cursor.close();
	}
}
