/*
 * Routes by the last path segment: trustapp reads appnameNew through AppDbHelper, safe_log_harass
 * reads and writes through AppDatabase, and any other segment throws IllegalArgumentException.
 * Only query accepts trustapp; insert, update and delete on it throw, because they go straight
 * through harassLog(uri).
 */
package com.lenovo.safecenter.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.lenovo.safecenter.permission.AppDbHelper;

/**
 * The app's own tables for other parts of the app: content://com.lenovo.safecenter.providers/trustapp
 * (read only: the permission store's rows, with packagename and trusted) and
 * content://com.lenovo.safecenter.HarassProvider/safe_log_harass (the harassment log).
 */
public class SafeCenterProvider extends ContentProvider {
	private AppDbHelper permissions;
	private AppDatabase harassLog;

	@Override
	public boolean onCreate() {
		// Only the helpers are built here; each database opens on its first get call.
		permissions = new AppDbHelper(getContext());
		harassLog = new AppDatabase(getContext());
		return true;
	}

	/**
	 * Checks the segment and returns the harassment log database, the writable one even for reads.
	 */
	private SQLiteDatabase harassLog(Uri uri) {
		if (!"safe_log_harass".equals(uri.getLastPathSegment())) {
			throw new IllegalArgumentException("Unknown table " + uri);
		}
		return harassLog.getWritableDatabase();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if ("trustapp".equals(uri.getLastPathSegment())) {
			// Projection, selection and sort order pass through unchanged, with no grouping.
			return permissions.getReadableDatabase().query("appnameNew", projection, selection, selectionArgs, null, null,
					sortOrder);
		}
		return harassLog(uri).query("safe_log_harass", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = harassLog(uri).insert("safe_log_harass", null, values);
		// SQLite insert returns -1 on failure, giving null; otherwise the row id is appended, e.g.
		// id 7 gives .../safe_log_harass/7.
		return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return harassLog(uri).update("safe_log_harass", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return harassLog(uri).delete("safe_log_harass", selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Built from the segment without checking it; e.g. .../trustapp gives
		// vnd.android.cursor.dir/vnd.lenovo.safecenter.trustapp.
		return "vnd.android.cursor.dir/vnd.lenovo.safecenter." + uri.getLastPathSegment();
	}
}
