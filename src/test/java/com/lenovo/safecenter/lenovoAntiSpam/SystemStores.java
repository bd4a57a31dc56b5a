/*
 * A ContentProvider backed by an in-memory SQLite database. sms() and callLog() register it under
 * the authority of the same name, and each registration gets its own instance and database,
 * although both share the schema. table picks the sms or calls table by authority. where narrows
 * the selection by a numeric last path segment or by inbox.
 */
package com.lenovo.safecenter.lenovoAntiSpam;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/** Fakes of the SMS store (content://sms) and the call log (content://call_log/calls). */
public class SystemStores extends ContentProvider {
	private SQLiteDatabase db;

	public static SystemStores sms() {
		return Robolectric.setupContentProvider(SystemStores.class, "sms");
	}

	public static SystemStores callLog() {
		return Robolectric.setupContentProvider(SystemStores.class, "call_log");
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, person TEXT, date INTEGER,"
				+ " read INTEGER, status INTEGER, type INTEGER, body TEXT)");
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, type INTEGER,"
				+ " duration INTEGER, name TEXT, geocoded_location TEXT)");
		return true;
	}

	private static String table(Uri uri) {
		return "sms".equals(uri.getAuthority()) ? "sms" : "calls";
	}

	private static String where(Uri uri, String selection) {
		String last = uri.getLastPathSegment();
		String row = last != null && last.matches("\\d+") ? "_id=" + last
				: "inbox".equals(last) ? "type=1" : null;
		// The caller's selection is put in parentheses before the and, so an or inside it cannot
		// widen the row filter.
		return row == null ? selection : selection == null ? row : "(" + selection + ") and " + row;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri), where(uri, selection), args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri), values, where(uri, selection), args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	public int count(String table, String where) {
		// The where text is joined in exactly as given, so count("sms", "1=1") counts every row.
		Cursor c = db.rawQuery("select count(*) from " + table + " where " + where, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}
}
