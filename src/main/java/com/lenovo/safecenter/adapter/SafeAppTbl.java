/*
 * ORMLite mapping of the safeAppTbl table, one row per app placed in the safe box, holding its
 * name, package name, md5, file size and sha1, all as strings. AppRecordStore fills a row through
 * the setters before inserting it, and updates app_md5 by column name.
 */
package com.lenovo.safecenter.adapter;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import galdevio.database.TableUpgradeListener;

@DatabaseTable(tableName = "safeAppTbl")
public class SafeAppTbl implements TableUpgradeListener {
	/**
	 * Assigned by the database on insert, so it stays unset on new objects.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	private int _id;

	@DatabaseField(columnName = "app_name")
	private String app_name;

	@DatabaseField(columnName = "app_packagename")
	private String app_packagename;

	/**
	 * updateSafeMd5 uses this column name and app_packagename as literal strings, so a rename here
	 * must be made there too.
	 */
	@DatabaseField(columnName = "app_md5")
	private String app_md5;

	@DatabaseField(columnName = "app_file_size")
	private String app_file_size;

	@DatabaseField(columnName = "app_sha1")
	private String app_sha1;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public String getApp_packagename() {
		return app_packagename;
	}

	public void setApp_packagename(String app_packagename) {
		this.app_packagename = app_packagename;
	}

	public String getApp_md5() {
		return app_md5;
	}

	public void setApp_md5(String app_md5) {
		this.app_md5 = app_md5;
	}

	public String getApp_file_size() {
		return app_file_size;
	}

	public void setApp_file_size(String app_file_size) {
		this.app_file_size = app_file_size;
	}

	public String getApp_sha1() {
		return app_sha1;
	}

	public void setApp_sha1(String app_sha1) {
		this.app_sha1 = app_sha1;
	}

	/**
	 * Both table hooks are empty, so no extra setup or migration runs for this table.
	 */
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource,
			int oleVersion, int newVersion) {
	}


}
