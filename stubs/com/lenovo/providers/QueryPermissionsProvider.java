package com.lenovo.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the vendor's permission suggestion provider (authority
 * com.lenovo.providers.querypermissions, another app on the vendor's phones). For
 * content://com.lenovo.providers.querypermissions/pkgname/PACKAGE it answers one row for an
 * installed package, no row otherwise. Each column is taken from the permissions the package
 * declares: "-1" (no suggestion) for one it doesn't declare; for one it declares, "0" (allow) in a
 * system app, and in any other app "1" (deny), but "2" (ask) for sending SMS.
 * Put in place with Robolectric.setupContentProvider(QueryPermissionsProvider.class,
 * "com.lenovo.providers.querypermissions").
 */
public class QueryPermissionsProvider extends ContentProvider {
	private static final String[][] COLUMNS = {
			{"rcontact", "android.permission.READ_CONTACTS"},
			{"wcontact", "android.permission.WRITE_CONTACTS"},
			{"rsms", "android.permission.READ_SMS"},
			{"wsms", "android.permission.WRITE_SMS"},
			{"rcalendar", "android.permission.READ_CALENDAR"},
			{"rhistroy", "com.android.browser.permission.READ_HISTORY_BOOKMARKS"},
			{"clocation", "android.permission.ACCESS_COARSE_LOCATION"},
			{"flocation", "android.permission.ACCESS_FINE_LOCATION"},
			{"elocation", "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS"},
			{"camera", "android.permission.CAMERA"},
			{"record", "android.permission.RECORD_AUDIO"},
			{"sendmessage", "android.permission.SEND_SMS"},
			{"call_phone", "android.permission.CALL_PHONE"}};

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] names = new String[COLUMNS.length];
		for (int i = 0; i < COLUMNS.length; i++) {
			names[i] = COLUMNS[i][0];
		}
		MatrixCursor cursor = new MatrixCursor(names);
		PackageInfo info;
		try {
			info = getContext().getPackageManager().getPackageInfo(uri.getLastPathSegment(),
					PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			return cursor;
		}
		List<String> declared = info.requestedPermissions == null ? Arrays.<String>asList()
				: Arrays.asList(info.requestedPermissions);
		boolean system = info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		Object[] row = new Object[COLUMNS.length];
		for (int i = 0; i < COLUMNS.length; i++) {
			row[i] = !declared.contains(COLUMNS[i][1]) ? "-1" : system ? "0" : "sendmessage".equals(COLUMNS[i][0]) ? "2" : "1";
		}
		cursor.addRow(row);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read only");
	}
}
