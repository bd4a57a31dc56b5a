/*
 * Serves SMS and call-log URIs from in-memory SQLite so tests can seed and read them through the
 * ordinary content resolver. install registers one instance per authority, and each instance
 * creates its own tables in onCreate. Every operation maps the URI authority to a table. Queries
 * on /sent and /inbox add a type filter, while insert, update and delete ignore the path.
 */
package com.lenovo.safecenter.AppsManager;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The platform's SMS (content://sms, /sent, /inbox) and call log (content://call_log/calls)
 * providers, each a table in memory.
 */
public class FakeTelephonyProvider extends ContentProvider {
	/**
	 * Each instance has its own database, so the sms and call_log authorities share no data.
	 */
	private SQLiteDatabase db;

	/** Puts both providers in place and gives them. */
	public static FakeTelephonyProvider[] install() {
		// Each call creates new provider instances and therefore new, empty databases.
		return new FakeTelephonyProvider[] {Robolectric.setupContentProvider(FakeTelephonyProvider.class, "sms"),
				Robolectric.setupContentProvider(FakeTelephonyProvider.class, "call_log")};
	}

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database that lives as long as this object.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER, type INTEGER,"
				+ " read INTEGER, status INTEGER)");
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, type INTEGER,"
				+ " duration INTEGER, new INTEGER)");
		return true;
	}

	private static String table(Uri uri) {
		// Any authority other than call_log, including sms, maps to the sms table.
		return "call_log".equals(uri.getAuthority()) ? "calls" : "sms";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		String box = "sent".equals(uri.getLastPathSegment()) ? "type = 2" : "inbox".equals(uri.getLastPathSegment()) ? "type = 1" : null;
		// The caller's selection is parenthesized so an OR inside it cannot escape the box filter.
		// For example, "address = ?" on /sent becomes "(address = ?) AND type = 2".
		String where = box == null ? selection : selection == null ? box : "(" + selection + ") AND " + box;
		return db.query(table(uri), projection, where, args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri), selection, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri), values, selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
