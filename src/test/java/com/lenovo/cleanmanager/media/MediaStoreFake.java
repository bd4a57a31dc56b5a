package com.lenovo.cleanmanager.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.Robolectric;

/**
 * The platform's media provider (authority "media") as far as the pages use it: one files table
 * seen whole (external/file) or by media type (external/audio/media, external/video/media, with an
 * optional row id), queried with the caller's projection and selection, and deleted from.
 */
public class MediaStoreFake extends ContentProvider {
    private SQLiteDatabase db;

    public static MediaStoreFake install() {
        return Robolectric.setupContentProvider(MediaStoreFake.class, MediaStore.AUTHORITY);
    }

    /** Indexes an existing file as the media scanner would; returns its row id. */
    public long add(File file, int mediaType, String title, long duration) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.TITLE, title);
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        row.put(MediaStore.Audio.AudioColumns.ARTIST, "Artist");
        row.put(MediaStore.Audio.AudioColumns.DURATION, duration);
        return db.insert("files", null, row);
    }

    public int count() {
        Cursor c = db.rawQuery("select count(*) from files", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table files (_id integer primary key, _data text, _size integer, title text,"
                + " media_type integer, mime_type text, artist text, duration integer)");
        return true;
    }

    private SQLiteQueryBuilder table(Uri uri) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        String path = uri.getPath();
        if (path.startsWith("/external/audio/media")) {
            builder.appendWhere("media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
        } else if (path.startsWith("/external/video/media")) {
            builder.appendWhere("media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        }
        if (uri.getPathSegments().size() == 4) {
            builder.appendWhere(" and _id=" + Long.parseLong(uri.getLastPathSegment()));
        }
        return builder;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return table(uri).query(db, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        Cursor c = query(uri, new String[] {"_id"}, selection, args, null);
        int n = 0;
        while (c.moveToNext()) {
            n += db.delete("files", "_id=?", new String[] {c.getString(0)});
        }
        c.close();
        return n;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
