/*
 * Exposes three tables through a ContentProvider by using each URI's last path segment both to
 * choose a database and as the table name in SQL. database() gates every query, insert, update and
 * delete, so an unknown segment throws before any SQL runs. Selections, arguments and values are
 * passed to SQLite unchanged.
 */
package com.lenovo.safecenter.lenovoAntiSpam.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The black and white lists for other parts of the app: content://&lt;authority&gt;/localblack and
 * /whiteperson (database "black") and /netblack (database "nettable"), under the authorities
 * com.lenovo.safecenter.LocalBlackProvider, WhitePersonProvider and netBlackProvider.
 */
public class BlackListProvider extends ContentProvider {
	private BlackDatabase black;
	private NetDatabase net;

	@Override
	public boolean onCreate() {
		// Both helpers are built once here, and each request asks its helper for a writable
		// database.
		black = new BlackDatabase(getContext());
		net = new NetDatabase(getContext());
		return true;
	}

	private SQLiteDatabase database(Uri uri) {
		String table = uri.getLastPathSegment();
		if ("localblack".equals(table) || "whiteperson".equals(table)) {
			return black.getWritableDatabase();
		}
		if ("netblack".equals(table)) {
			return net.getWritableDatabase();
		}
		throw new IllegalArgumentException("Unknown list " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return database(uri).query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null,
				sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = database(uri).insert(uri.getLastPathSegment(), null, values);
		// SQLiteDatabase.insert returns -1 on failure, which gives null; otherwise the row id is
		// appended, as in .../localblack/12.
		return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return database(uri).update(uri.getLastPathSegment(), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return database(uri).delete(uri.getLastPathSegment(), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Built from the segment alone without going through database(), so any segment gets a
		// type.
		return "vnd.android.cursor.dir/vnd.lenovo.safecenter." + uri.getLastPathSegment();
	}
}
