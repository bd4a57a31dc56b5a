/*
 * Serves the localblack and whiteperson tables of BlackDatabase. The last path segment of the URI
 * is used as the table name, and the caller's selection is passed through unchanged.
 */
package com.lenovo.safecenter.antispam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.lenovo.safecenter.lenovoAntiSpam.database.BlackDatabase;

/** The local black list (/localblack) and the white list (/whiteperson) of the database "black". */
public class BlackListDataProvider extends ProviderDelegate {
	/**
	 * Set only in onCreate, which must run before any query or write.
	 */
	private BlackDatabase database;

	public BlackListDataProvider(Context context) {
		super(context);
	}

	@Override
	public void onCreate() {
		database = new BlackDatabase(context);
	}

	@Override
	protected String getTable(Uri uri) {
		String path = uri.getLastPathSegment();
		// Any other last segment gives null, so matches() rejects the URI.
		return "localblack".equals(path) || "whiteperson".equals(path) ? path : null;
	}

	private SQLiteDatabase db() {
		// Each call asks the helper for a writable database, queries included.
		return database.getWritableDatabase();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db().query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db().insert(getTable(uri), null, values);
		// SQLiteDatabase.insert returns -1 on failure, which maps to a null URI. Otherwise the new
		// row id is appended to the request URI.
		return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db().update(getTable(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db().delete(getTable(uri), selection, selectionArgs);
	}
}
