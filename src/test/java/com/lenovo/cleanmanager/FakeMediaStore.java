/*
 * Test ContentProvider standing in for the media authority. install registers it under "media"
 * through Robolectric, and onCreate makes an in-memory SQLite database with four identical tables.
 * Every call maps the URI to a table by its second path segment and passes its other arguments
 * straight to SQLiteDatabase; add writes a row directly, without the resolver, for tests that keep
 * the instance.
 */
package com.lenovo.cleanmanager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The platform's media store as the clean screens read it: one SQLite table per collection
 * (external/file, audio, video, images), filled by the test. Queries, aggregate projections
 * ("sum(_size) as sum_size") and deletes run on those tables.
 */
public class FakeMediaStore extends ContentProvider {
  private SQLiteDatabase db;

  public static FakeMediaStore install() {
    return Robolectric.setupContentProvider(FakeMediaStore.class, "media");
  }

  @Override
  public boolean onCreate() {
    // create(null) gives an in-memory database that goes away with the provider, so every install
    // starts empty.
    db = SQLiteDatabase.create(null);
    for (String table : new String[] {"file", "audio", "video", "images"}) {
      db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, title TEXT,"
          + " artist TEXT, mime_type TEXT, duration INTEGER, bucket_id INTEGER, bucket_display_name TEXT)");
    }
    return true;
  }

  private static String table(Uri uri) {
    // external/file, external/audio/media, external/video/media, external/images/media
    return uri.getPathSegments().get(1);
  }

  public long add(Uri uri, String path, long size) {
    ContentValues values = new ContentValues();
    values.put("_data", path);
    values.put("_size", size);
    values.put("title", new java.io.File(path).getName());
    return db.insert(table(uri), null, values);
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
    return db.query(table(uri), projection, selection, args, null, null, order);
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // The new row id is appended to the collection URI; a failed insert returns -1, which is
    // appended as it is.
    return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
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
