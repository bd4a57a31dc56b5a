/*
 * ORMLite mapping of the userAppTbl table, one row per app, holding its name, package name, md5,
 * file size, state and protection, all as strings. AppRecordStore's saveUserApp looks a row up by
 * package name and then either updates it or inserts a new one. findUserApp copies every column
 * into an AppInfo2.
 */
package com.lenovo.safecenter.adapter;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import galdevio.database.TableUpgradeListener;

@DatabaseTable(tableName = "userAppTbl")
public class UserAppTbl implements TableUpgradeListener {
	/**
	 * Generated on insert and kept across updates. findUserApp passes it on as the AppInfo2 id.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	private int _id;

	@DatabaseField(columnName = "app_name")
	private String app_name;

	/**
	 * No uniqueness constraint is declared here. Only the lookup in saveUserApp keeps one row per
	 * package.
	 */
	@DatabaseField(columnName = "app_packagename")
	private String app_packagename;

	@DatabaseField(columnName = "app_md5")
	private String app_md5;

	@DatabaseField(columnName = "app_file_size")
	private String app_file_size;

	@DatabaseField(columnName = "app_state")
	private String app_state;

	@DatabaseField(columnName = "app_protection")
	private String app_protection;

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

	public String getApp_state() {
		return app_state;
	}

	public void setApp_state(String app_state) {
		this.app_state = app_state;
	}

	public String getApp_protection() {
		return app_protection;
	}

	public void setApp_protection(String app_protection) {
		this.app_protection = app_protection;
	}

	/**
	 * Both hooks are empty, so no extra setup or migration runs for this table.
	 */
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource,
			int oleVersion, int newVersion) {

	}

}
