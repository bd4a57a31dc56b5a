/*
 * Maps one row of notification_ad through ORMLite: a generated id, a unique package name, an
 * adname and a description, so each package appears at most once. On upgrade the table is rebuilt
 * only from versions 7 or 8. Version 9 keeps its rows here, whereas ad_apps and
 * intercept_permissions also drop their tables at 9.
 */
package com.lenovo.safecenter.notificationintercept.data;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;
import galdevio.database.TableUpgradeListener;

import java.sql.SQLException;

@DatabaseTable(tableName = "notification_ad")
public class NotiAdBean implements TableUpgradeListener{
    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "pkgname", unique = true)
    private String pkgname;
    @DatabaseField(columnName = "adname")
    private String adname;
    @DatabaseField(columnName = "description")
    private String description;
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getAdname() {
        return adname;
    }
    public void setAdname(String adname) {
        this.adname = adname;
    }
    public String getPkgName() {
        return pkgname;
    }
    public void setPkgName(String packageName) {
        this.pkgname = packageName;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

    }
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
            int newVersion) {
        try {
            // An upgrade from 7 or 8 removes all rows, and the create call below then restores an
            // empty table with the current columns. From 9, 10 or 11 only the create-if-missing
            // step runs.
            if(oldVersion == 7 || oldVersion == 8){
                TableUtils.dropTable(connectionSource, NotiAdBean.class, true);
            }
            TableUtils.createTableIfNotExists(connectionSource,
                    NotiAdBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
