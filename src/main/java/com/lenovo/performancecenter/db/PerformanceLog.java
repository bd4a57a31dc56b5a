/*
 * Maps the LogData table of log entries for the ORM. On a schema upgrade it may rebuild that table
 * with hand-written SQL. onCreate does nothing. onUpgrade queries the whole table, drops and
 * recreates it only when it holds at most one row, and closes the cursor in either case.
 */
package com.lenovo.performancecenter.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import galdevio.database.TableUpgradeListener;

@DatabaseTable(tableName = "LogData")
public class PerformanceLog implements TableUpgradeListener {
	@DatabaseField(generatedId = true, columnName = "_id")
	private int _id;

	@DatabaseField(columnName = "timestamp")
	private long timestamp;

	@DatabaseField(canBeNull = false, columnName = "tag")
	private int tag;

	@DatabaseField(canBeNull = false, columnName = "data_type")
	private int dataType;

	@DatabaseField(canBeNull = false, columnName = "message")
	private int message;

	@DatabaseField(columnName = "notification")
	private int notification;

	@DatabaseField(canBeNull = false, columnName = "action")
	private int action;

	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Selects every row only to learn the count. With two or more rows the table is left
		// untouched, so logged data survives the upgrade whatever the old and new versions are.
		Cursor cursor = db.query("LogData", null, null, null, null, null, null);
		if(cursor.getCount() <= 1){
			db.execSQL("drop table if exists LogData");
			// In the rebuilt table, timestamp defaults to the current local date and time when an
			// insert leaves it out, and notification and action may be null.
			db.execSQL("create table LogData(_id integer primary key autoincrement,timestamp DATETIME DEFAULT (datetime(current_timestamp,'localtime'))"
					+ ", tag integer not null,"
					+ "data_type integer not null,message text not null,notification integer,action text);");
		}
		cursor.close();
	}
}
