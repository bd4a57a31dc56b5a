/*
 * Maps one row of the ApplicationsInfo table for ORMLite: an app's package, label, process name, a
 * flag and its whitelist state. Only the package name can be read back through this class; the
 * other columns are written through setters and read elsewhere with SQL.
 */
package com.lenovo.performancecenter.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import galdevio.database.TableUpgradeListener;

/**
 * An application known to the accelerate whitelist; state 1 means it is never stopped. WhiteListManager
 * reads and writes the same table with SQL (pkgName, state).
 */
@DatabaseTable(tableName = "ApplicationsInfo")
public class PerformanceAppInfo implements TableUpgradeListener {
	/**
	 * ORMLite fills the id in on insert, so a new object leaves it at 0 until then.
	 */
	@DatabaseField(generatedId = true, columnName = "_id")
	private int id;

	@DatabaseField(columnName = "pkgName")
	private String pkgName;

	@DatabaseField(columnName = "appName")
	private String appName;

	@DatabaseField(columnName = "procName")
	private String procName;

	@DatabaseField(columnName = "flag")
	private int flag;

	@DatabaseField(columnName = "state")
	private int state;

	/**
	 * Takes no step on a schema upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setProcName(String procName) {
		this.procName = procName;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setState(int state) {
		this.state = state;
	}
}
