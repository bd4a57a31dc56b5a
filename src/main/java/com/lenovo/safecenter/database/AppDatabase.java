package com.lenovo.safecenter.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.safecenter.utils.PasswordUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The app's own database: traffic corrections per SIM; the password is read from its one store. */
public class AppDatabase extends SQLiteOpenHelper {
    private final Context context;

    public AppDatabase(Context context) {
        super(context, "safecenter.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE traffic_check (_id INTEGER PRIMARY KEY AUTOINCREMENT, imsi TEXT, time TEXT, bytes TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** A time in ms as "yyyy-MM-dd HH:mm". */
    public static String formatTime(String time, Context context) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(time)));
    }

    /** [0] row id ("" when the SIM has none), [1] time of the correction in ms, [2] corrected bytes. */
    public String[] queryTrafficCheck(String imsi) {
        String[] result = {"", "0", "0"};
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
}
