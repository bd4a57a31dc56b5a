/*
 * Maps one row of the ad_apps table through ORMLite: a generated id, a package name that must be
 * unique, a label, an adPlantName string and four integer flags. The integer columns are stored
 * and returned as given; nothing here checks their values. When the schema version changes,
 * onUpgrade rebuilds the table for a few old versions and otherwise only makes sure it exists. The
 * bean therefore carries both the column layout and its own migration rule.
 */
package com.lenovo.safecenter.notificationintercept.data;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;
import galdevio.database.TableUpgradeListener;

import java.sql.SQLException;

@DatabaseTable(tableName = "ad_apps")
public class AdapkBean  implements TableUpgradeListener {
    @DatabaseField(columnName = "_id", generatedId = true)
    private int _id;
    /**
     * The unique constraint allows at most one row per package; a second insert with the same
     * pkgname fails in the database instead of adding a duplicate.
     */
    @DatabaseField(columnName = "pkgname", unique = true)
    private String pkgname;
    @DatabaseField(columnName = "label")
    private String label;
    @DatabaseField(columnName = "adPlantName")
    private String adPlantName;
    @DatabaseField(columnName = "notification")
    private int notification;
    
    @DatabaseField(columnName = "notiAd")
    private int notiAd;
    @DatabaseField(columnName = "adInline")
    private int adInline;
    @DatabaseField(columnName = "isNew")
    private int isNew;
    
    public int get_id() {
        return _id;
    }
    public void set_id(int _id) {
        this._id = _id;
    }
    public String getPackageName() {
        return pkgname;
    }
    public void setPackageName(String packagename) {
        this.pkgname =  packagename;
    }
    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public String getAdPlantName() {
        return adPlantName;
    }
    public void setAdPlantName(String adPlantName) {
        this.adPlantName = adPlantName;
    }
    public int getNotification() {
        return notification;
    }
    public void setNotification(int notification) {
        this.notification = notification;
    }
    public int getNotiAd() {
        return notiAd;
    }
    public void setNotiAd(int notiAd) {
        this.notiAd = notiAd;
    }
    public int getAdInline() {
        return adInline;
    }
    public void setAdInline(int adInline) {
        this.adInline = adInline;
    }
    public int getIsNew() {
        return isNew;
    }
    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    @Override
    public String toString() {
        String str = "Pkg = " + pkgname + " Adinline = " + adInline + " notification = " + notification + " notiAd = " + notiAd;
        return str;
    }
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
            int newVersion) {
        try {
            // Upgrading from 7, 8 or 9 drops the table and all its rows; passing true makes a
            // missing table not an error. Upgrading from 10 or 11 keeps the table as it is.
            if (oldVersion == 7 || oldVersion == 8 || oldVersion == 9) {
                TableUtils.dropTable(connectionSource, AdapkBean.class, true);
            }
            // Runs for every version pair: after a drop it rebuilds the table from the current
            // fields, and if the table already exists nothing changes. For example, a 9 to 12
            // upgrade ends with an empty table holding all eight columns.
            TableUtils.createTableIfNotExists(connectionSource,
                    AdapkBean.class);
        } catch (SQLException e) {
            // The failure is only printed, so the exception never leaves onUpgrade.
            e.printStackTrace();
        }
    }
    
}
