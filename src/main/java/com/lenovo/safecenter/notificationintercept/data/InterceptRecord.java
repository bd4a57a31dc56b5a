/*
 * Maps one intercepted notification to a row of intercept_records: the notification id, package,
 * app label, content text, a timestamp, the decision taken and a reported flag. Unlike the
 * per-package tables, pkgname is not unique, so one package can have many records. Depending on
 * where the old schema started, the upgrade path either rebuilds the table or adds the reported
 * column in place.
 */
package com.lenovo.safecenter.notificationintercept.data;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;
import galdevio.database.TableUpgradeListener;

import java.sql.SQLException;

@DatabaseTable(tableName = "intercept_records")
public class InterceptRecord implements TableUpgradeListener {
    @DatabaseField(columnName = "_id", generatedId = true)
    private int _id;
    @DatabaseField(columnName = "notification_id")
    private int notification_id;
    @DatabaseField(columnName = "pkgname")
    private String pkgname;
    @DatabaseField(columnName = "applabel")
    private String applabel;
    @DatabaseField(columnName = "notification_content")
    private String notification_content;
    @DatabaseField(columnName = "timestamp")
    private long timestamp;
    @DatabaseField(columnName = "record_permission")
    //0:允许，1：阻止，2：提醒
    private int record_permission;
    /**
     * The version 12 step of onUpgrade adds this column in place to tables that already existed.
     */
    @DatabaseField(columnName = "reported")
    private int reported;
    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(int notification_id) {
        this.notification_id = notification_id;
    }

    public String getPkgname() {
        return pkgname;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

    public String getApplabel() {
        return applabel;
    }

    public void setApplabel(String applabel) {
        this.applabel = applabel;
    }

    public String getNotification_content() {
        return notification_content;
    }

    public void setNotification_content(String notification_content) {
        this.notification_content = notification_content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getRecord_permission() {
        return record_permission;
    }

    public void setRecord_permission(int record_permission) {
        this.record_permission = record_permission;
    }

    public int getReported() {
        return reported;
    }
    public void setReported(int reported) {
        this.reported = reported;
    }

    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
            int newVersion) {
        try {
            // Versions 7 and 8 lose all records: the table is dropped and created again from the
            // current fields, reported included. An upgrade from 8 to 12 therefore never reaches
            // the ALTER branch.
            if (oldVersion == 7 || oldVersion == 8) {
                TableUtils.dropTable(connectionSource, InterceptRecord.class, true);
                TableUtils.createTable(connectionSource, InterceptRecord.class);
            } else if (oldVersion < 12 && newVersion == 12) {
                // This inner catch handles Android's unchecked SQLException, for example a
                // duplicate column name when the column is already present. The error is only
                // logged, so the outer catch deals only with ORMLite's checked SQLException.
                try {
                    db.execSQL(" alter table intercept_records add column reported integer ");
                } catch (android.database.SQLException dbe) {
                    Log.e("jdoe", " Update Record Database SQLException = " + dbe.getMessage());
                    dbe.printStackTrace();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
