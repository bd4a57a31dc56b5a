/*
 * OrmLite maps each instance to one row of table virusapp: package, description and virus name,
 * keyed by a generated _id. The empty onUpgrade makes no change when the database version rises.
 */
package com.lenovo.safecenter.antivirus.mode;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import galdevio.database.TableUpgradeListener;

/**
 * An installed app found to carry a virus.
 */
@DatabaseTable(tableName = "virusapp")
public class VirusApp implements TableUpgradeListener {
    /**
     * Assigned by OrmLite on insert; no accessor exposes it.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;
    /**
     * This table's column is packagename, while appinfo uses pkgname, so each query must use its
     * own table's name.
     */
    @DatabaseField(columnName = "packagename")
    private String packagename;
    @DatabaseField(columnName = "desc")
    private String desc;
    @DatabaseField(columnName = "virusname")
    private String virusname;

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getVirusname() {
        return virusname;
    }

    public void setVirusname(String virusname) {
        this.virusname = virusname;
    }
}
