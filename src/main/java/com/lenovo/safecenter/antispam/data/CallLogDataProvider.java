/*
 * Serves the /calllog URI from the safe_log_harass table of AppDatabase. Every query, update and
 * delete is narrowed to rows whose type is "1", and inserts are forced to that type.
 */
package com.lenovo.safecenter.antispam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.lenovo.safecenter.database.AppDatabase;

/**
 * The intercepted calls (/calllog): the rows of type "1" of the harassment log (safe_log_harass of
 * the app's database). Every call stays within those rows.
 */
public class CallLogDataProvider extends ProviderDelegate {
	private static final String TABLE = "safe_log_harass";
	private AppDatabase database;

	public CallLogDataProvider(Context context) {
		super(context);
	}

	@Override
	public void onCreate() {
		database = new AppDatabase(context);
	}

	@Override
	protected String getTable(Uri uri) {
		return "calllog".equals(uri.getLastPathSegment()) ? TABLE : null;
	}

	private SQLiteDatabase db() {
		return database.getWritableDatabase();
	}

	private static String where(String selection) {
		// The caller's selection is wrapped in parentheses so an OR inside it cannot escape the
		// type filter. Example: "number=?" becomes "type=? AND (number=?)".
		return selection == null ? "type=?" : "type=? AND (" + selection + ")";
	}

	/**
	 * The type value goes first to match the leading "type=?". Example: ["123"] becomes ["1",
	 * "123"], and null becomes ["1"].
	 */
	private static String[] args(String[] selectionArgs) {
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		args[0] = "1";
		for (int i = 0; i < n; i++) {
			args[i + 1] = selectionArgs[i];
		}
		return args;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db().query(TABLE, projection, where(selection), args(selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Copies the values so the caller's ContentValues are not changed by the forced type.
		ContentValues row = new ContentValues(values);
		row.put("type", "1");
		long id = db().insert(TABLE, null, row);
		return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Only the rows that match the type filter are updated.
		return db().update(TABLE, values, where(selection), args(selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db().delete(TABLE, where(selection), args(selectionArgs));
	}
}
