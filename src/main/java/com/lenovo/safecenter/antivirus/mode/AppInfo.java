/*
 * OrmLite maps each instance to one row of table appinfo, keyed by a generated _id. Every other
 * column is a string, filesize included, and these names are the columns AppinfoProvider hands to
 * its readers. The empty onUpgrade means this class makes no change when the database version
 * rises.
 */
package com.lenovo.safecenter.antivirus.mode;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import galdevio.database.TableUpgradeListener;

/**
 * A scanned app: package, digests, size and label.
 */
@DatabaseTable(tableName = "appinfo")
public class AppInfo implements TableUpgradeListener {
    /**
     * OrmLite fills this in on insert. Nothing here sets it, and it has no getter.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;
    @DatabaseField(columnName = "pkgname")
    private String pkgname;
    @DatabaseField(columnName = "md5")
    private String md5;
    @DatabaseField(columnName = "sha1")
    private String sha1;
    /**
     * A String column, so any size arithmetic has to parse it first.
     */
    @DatabaseField(columnName = "filesize")
    private String filesize;
    @DatabaseField(columnName = "appname")
    private String appname;

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public String getPkgname() {
        return pkgname;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getSha1() {
        return sha1;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }
}
