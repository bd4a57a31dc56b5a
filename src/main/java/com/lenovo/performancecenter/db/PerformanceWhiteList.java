/*
 * Maps one HiddenWhitelist row for ORMLite: just a generated id and a package name, with no
 * accessors and no step on upgrade.
 */
package com.lenovo.performancecenter.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import galdevio.database.TableUpgradeListener;

/**
 * A package of the hidden whitelist (packages never stopped that the user doesn't see); filled by
 * WhiteListManager with SQL.
 */
@DatabaseTable(tableName = "HiddenWhitelist")
public class PerformanceWhiteList implements TableUpgradeListener {
	/**
	 * ORMLite fills this in on insert; nothing in this class reads it.
	 */
	@DatabaseField(generatedId = true, columnName = "_id")
	private int id;

	@DatabaseField(columnName = "pkgName")
	private String pkgName;

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}
}
