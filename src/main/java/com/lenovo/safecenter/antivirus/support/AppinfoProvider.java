/*
 * onCreate builds one AppInfoDao and keeps it. query goes past OrmLite to the helper's
 * SQLiteDatabase and runs a plain query on table appinfo, so callers get a Cursor with whatever
 * projection, filter and order they pass. Every write path throws, and a URI whose last segment is
 * not appinfo gets a null cursor.
 */
package com.lenovo.safecenter.antivirus.support;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.safecenter.antivirus.db.AntivirusDatabaseHelper;
import com.lenovo.safecenter.antivirus.db.dao.AppInfoDao;
import com.lenovo.safecenter.antivirus.mode.AppInfo;

/**
 * Read-only content://com.lenovo.antivirus.AppinfoProvider/appinfo: the scanned apps' rows
 * (pkgname, md5, sha1, filesize, appname) that the report senders read, through the database
 * helper that the antivirus DAOs share (held as long as the provider lives).
 */
public class AppinfoProvider extends ContentProvider {
	private AppInfoDao appInfos;

	@Override
	public boolean onCreate() {
		appInfos = new AppInfoDao(getContext(), AntivirusDatabaseHelper.class, AppInfo.class);
		// Returning true tells the platform that the provider loaded.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Only the last segment is checked, so any path ending in /appinfo matches.
		if (!"appinfo".equals(uri.getLastPathSegment())) {
			return null;
		}
		// There is no grouping or having. A null projection returns every column.
		return appInfos.getHelper().getReadableDatabase().query("appinfo", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		// The same directory type is returned for every URI, even ones that query turns away.
		return "vnd.android.cursor.dir/appinfo";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only");
	}
}
