/*
 * SQLite store for the antitap_log table in antitap.db. addLog appends a row, and getLogsSince
 * reads rows back as AntiTapLog objects. SQLiteOpenHelper creates and opens the database on the
 * first getWritableDatabase or getReadableDatabase call, which runs onCreate for a new file at
 * version 1.
 */
package com.lenovo.safecenter.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.safecenter.util.AntiTapLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The anti-tapping log: one row each time the system hook saw an app use the microphone (type 6)
 * or the camera (type 7), with what the hook did (action: 0 allowed, 1 blocked) and when.
 */
public final class AntiTapStore extends SQLiteOpenHelper {

	public AntiTapStore(Context context) {
		super(context, "antitap.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE antitap_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, packagename TEXT,"
				+ " type INTEGER, action INTEGER, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Each call inserts one new row; this class never updates or deletes rows.
	 */
	public void addLog(String packageName, int type, int action, long time) {
		ContentValues values = new ContentValues();
		values.put("packagename", packageName);
		values.put("type", type);
		values.put("action", action);
		values.put("time", time);
		getWritableDatabase().insert("antitap_log", null, values);
	}

	/** The uses logged at or after the given time, oldest first. */
	public List<AntiTapLog> getLogsSince(long time) {
		List<AntiTapLog> logs = new ArrayList<AntiTapLog>();
		// Ordering by _id returns rows in insertion order, which is oldest first as long as rows
		// are added in time order.
		Cursor cursor = getReadableDatabase().query("antitap_log", null, "time >= ?",
				new String[] {String.valueOf(time)}, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				AntiTapLog log = new AntiTapLog();
				log.packageName = cursor.getString(cursor.getColumnIndex("packagename"));
				log.typeText = cursor.getString(cursor.getColumnIndex("type"));
				log.action = cursor.getInt(cursor.getColumnIndex("action"));
				log.time = cursor.getString(cursor.getColumnIndex("time"));
				logs.add(log);
			}
		} finally {
			// Closing in finally releases the cursor even when reading a row throws.
			cursor.close();
		}
		return logs;
	}
}
