/*
 * Defines one table group of the harass provider. The main provider picks a delegate with
 * matches(), calls its onCreate once, and then sends query, insert, update, delete and getType to
 * it. Subclasses decide which paths they serve through getTable.
 */
package com.lenovo.safecenter.antispam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * One part of what MainProvider serves (authority com.lenovo.safecenter.harass): the URIs it
 * matches and the provider calls for them.
 */
public abstract class ProviderDelegate {
	public static final String AUTHORITY = "com.lenovo.safecenter.harass";

	protected final Context context;

	protected ProviderDelegate(Context context) {
		this.context = context;
	}

	/** Whether the URI is of this delegate: the harass authority and one of its tables as path. */
	public boolean matches(Uri uri) {
		// Both the authority and a known table must match.
		return AUTHORITY.equals(uri.getAuthority()) && getTable(uri) != null;
	}

	/** The table the URI's path names, or null when it is none of this delegate's. */
	protected abstract String getTable(Uri uri);

	/**
	 * Does nothing by default. Subclasses open their database here.
	 */
	public void onCreate() {
	}

	public abstract Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder);

	public abstract Uri insert(Uri uri, ContentValues values);

	public abstract int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);

	public abstract int delete(Uri uri, String selection, String[] selectionArgs);

	public String getType(Uri uri) {
		// The table name becomes the tail of a directory MIME type. Example: localblack gives
		// "vnd.android.cursor.dir/vnd.lenovo.safecenter.localblack".
		return "vnd.android.cursor.dir/vnd.lenovo.safecenter." + getTable(uri);
	}
}
