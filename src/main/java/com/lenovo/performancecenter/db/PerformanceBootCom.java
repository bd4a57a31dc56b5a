/*
 * Maps one BootComponent row for ORMLite, pairing a package name with the class name of one of its
 * components; it has no accessors and takes no step on upgrade.
 */
package com.lenovo.performancecenter.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import galdevio.database.TableUpgradeListener;

/**
 * A boot component of an application (package and receiver class) in the accelerate database.
 */
@DatabaseTable(tableName = "BootComponent")
public class PerformanceBootCom implements TableUpgradeListener {
	@DatabaseField(generatedId = true, columnName = "_id")
	private int id;

	@DatabaseField(columnName = "pkgName")
	private String pkgName;

	@DatabaseField(columnName = "className")
	private String className;

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}
}
