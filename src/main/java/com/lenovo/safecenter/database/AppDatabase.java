/*
 * Opens safecenter.db at version 1 with two tables, and sends permission reads and writes to an
 * AppDbHelper created on first use. Traffic corrections are keyed by IMSI and keep times in
 * milliseconds as text; harassment log rows are read into SafeLog objects and updated or deleted
 * by _id. Permission reads go through queryPermissions, which gives the first column of the first
 * row or null, and updateApp inserts only when its update matched no row.
 */
package com.lenovo.safecenter.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.safecenter.permission.AppDbHelper;
import com.lenovo.safecenter.support.AppInfo;
import com.lenovo.safecenter.support.SafeLog;
import com.lenovo.safecenter.utils.PasswordUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The app's own database: traffic corrections per SIM and the harassment log (safe_log_harass,
 * type "0" SMS, "1" call); the password is read from its one store, and the apps' permission
 * decisions from the permission store (AppDbHelper's appnameNew rows).
 */
public class AppDatabase extends SQLiteOpenHelper {
    private final Context context;
    /**
     * Null until permissions() first builds it.
     */
    private AppDbHelper permissions;

    public AppDatabase(Context context) {
        // onUpgrade is empty, so raising this version alters no existing table.
        super(context, "safecenter.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // time and bytes are TEXT: callers write and parse the numbers as strings.
        db.execSQL("CREATE TABLE traffic_check (_id INTEGER PRIMARY KEY AUTOINCREMENT, imsi TEXT, time TEXT, bytes TEXT)");
        db.execSQL("CREATE TABLE safe_log_harass (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, number TEXT,"
                + " content TEXT, name TEXT, packagename TEXT, pername TEXT, action TEXT, time TEXT,"
                + " isupload INTEGER DEFAULT 0, hassee INTEGER DEFAULT 0, fromtype INTEGER DEFAULT 0, location TEXT,"
                + " blocked INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** A time in ms as "yyyy-MM-dd HH:mm". */
    public static String formatTime(String time, Context context) {
        // Long.parseLong throws NumberFormatException for text that isn't a number; the pattern
        // uses the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(time)));
    }

    /** [0] row id ("" when the SIM has none), [1] time of the correction in ms, [2] corrected bytes. */
    public String[] queryTrafficCheck(String imsi) {
        // Returned unchanged when the IMSI has no row, so an empty [0] tells the caller to insert
        // rather than update.
        String[] result = {"", "0", "0"};
        // Sorting by _id descending makes moveToFirst pick the latest row when an IMSI has
        // several.
        Cursor c = getReadableDatabase().query("traffic_check", new String[]{"_id", "time", "bytes"},
                "imsi = ?", new String[]{imsi}, null, null, "_id DESC");
        try {
            if (c.moveToFirst()) {
                result[0] = String.valueOf(c.getInt(0));
                result[1] = c.getString(1);
                result[2] = c.getString(2);
            }
        } finally {
            c.close();
        }
        return result;
    }

    public void insertTrafficCheck(String imsi, String bytes) {
        ContentValues values = new ContentValues();
        values.put("imsi", imsi);
        // Stamped with the current time; updateTrafficCheck restamps the same way.
        values.put("time", String.valueOf(System.currentTimeMillis()));
        values.put("bytes", bytes);
        getWritableDatabase().insert("traffic_check", null, values);
    }

    public void updateTrafficCheck(int id, String imsi, String bytes) {
        ContentValues values = new ContentValues();
        values.put("imsi", imsi);
        values.put("time", String.valueOf(System.currentTimeMillis()));
        values.put("bytes", bytes);
        getWritableDatabase().update("traffic_check", values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /** The privacy password, "" when none is set. */
    public String queryPwd() {
        return PasswordUtils.getPassword(context);
    }

    /** The harassment log of one type, newest first. */
    public ArrayList<SafeLog> loadHarassLog(String type) {
        ArrayList<SafeLog> logs = new ArrayList<SafeLog>();
        // A null column list reads every column, and getColumnIndex looks each up by name, so
        // column order doesn't matter.
        Cursor c = getReadableDatabase().query("safe_log_harass", null, "type = ?", new String[]{type},
                null, null, "_id DESC");
        try {
            while (c.moveToNext()) {
                SafeLog log = new SafeLog();
                log.id = c.getInt(c.getColumnIndex("_id"));
                log.type = c.getString(c.getColumnIndex("type"));
                log.number = c.getString(c.getColumnIndex("number"));
                log.content = c.getString(c.getColumnIndex("content"));
                log.appName = c.getString(c.getColumnIndex("name"));
                log.packageName = c.getString(c.getColumnIndex("packagename"));
                log.permName = c.getString(c.getColumnIndex("pername"));
                log.action = c.getString(c.getColumnIndex("action"));
                log.time = c.getString(c.getColumnIndex("time"));
                log.isUpload = c.getInt(c.getColumnIndex("isupload"));
                logs.add(log);
            }
        } finally {
            c.close();
        }
        return logs;
    }

    /** Marks the harassment log of one type as seen. */
    public void updatehasSee(String type) {
        ContentValues values = new ContentValues();
        values.put("hassee", 1);
        // Marks every row of the type at once, not one entry.
        getWritableDatabase().update("safe_log_harass", values, "type = ?", new String[]{type});
    }

    public void deleteHarassLog(int id) {
        getWritableDatabase().delete("safe_log_harass", "_id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteLogItemsforTable(String table, List<SafeLog> logs) {
        for (SafeLog log : logs) {
            // One delete per entry with no transaction: a failure midway keeps the deletes already
            // done.
            getWritableDatabase().delete(table, "_id = ?", new String[]{String.valueOf(log.id)});
        }
    }

    public void updateSafeLogUpload(SafeLog log, String table) {
        ContentValues values = new ContentValues();
        // Only isupload is written; the other fields of the object are ignored.
        values.put("isupload", log.isUpload);
        getWritableDatabase().update(table, values, "_id = ?", new String[]{String.valueOf(log.id)});
    }

    /** The permission type ("call_phone", "sendmessage", ...) a permission name is stored under, or null. */
    public String getPermType(String perm) {
        return queryPermissions("SELECT apptype FROM appnameNew WHERE pername = ?", perm);
    }

    /** The app's decision for a type as text ("0" allow, "1" deny, "2" ask), or null when the app has no row. */
    public String queryPerEnable(String pkg, String type) {
        return queryPermissions("SELECT selected FROM appnameNew WHERE packagename = ? AND apptype = ?", pkg, type);
    }

    public boolean isAppTrusted(String pkg) {
        // The WHERE already requires trusted = 1, so the result is "1" when such a row exists and
        // null otherwise, and equals handles null.
        return "1".equals(queryPermissions("SELECT trusted FROM appnameNew WHERE packagename = ? AND trusted = 1", pkg));
    }

    /** Stores each app's decision under its own type. */
    public void updateApp(ArrayList<AppInfo> apps) {
        for (AppInfo app : apps) {
            // Each app is stored under its own appType, not one shared type.
            updateApp(app, app.appType);
        }
    }

    /** Stores the app's decision (selected) for the type; an app without a row of that type gets one. */
    public void updateApp(AppInfo app, String type) {
        SQLiteDatabase db = permissions().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("selected", app.selected);
        // update returns the number of rows changed; 0 means the package has no row of this type
        // yet, so it is inserted.
        if (db.update("appnameNew", values, "packagename = ? AND apptype = ?",
                new String[]{String.valueOf(app.packageName), type}) == 0) {
            // The insert keeps the selected value put above and adds the identifying columns.
            values.put("uid", app.uid);
            values.put("name", app.name);
            values.put("packagename", app.packageName);
            values.put("apptype", type);
            db.insert("appnameNew", null, values);
        }
    }

    /** Puts every app of the type in one decision. */
    public void updateAllDisabled(String type, int selected) {
        ContentValues values = new ContentValues();
        values.put("selected", selected);
        // Changes only existing rows; apps without a row of the type get none.
        permissions().getWritableDatabase().update("appnameNew", values, "apptype = ?", new String[]{type});
    }

    /**
     * Synchronized so two threads can't each build a helper.
     */
    private synchronized AppDbHelper permissions() {
        if (permissions == null) {
            permissions = new AppDbHelper(context);
        }
        return permissions;
    }

    private String queryPermissions(String sql, String... args) {
        Cursor c = permissions().getReadableDatabase().rawQuery(sql, args);
        try {
            // Only the first row's first column counts; no row gives null.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            // Closes the cursor even when reading it throws.
            c.close();
        }
    }
}
