/*
 * ORMLite row of the netblack table: AppDatabase.insert creates rows through the two-argument
 * constructor, and ORMLite builds the rows it reads through the no-argument one.
 */
package com.lenovo.safecenter.lenovoAntiSpam.database.table;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import galdevio.database.TableUpgradeListener;

/** One number of the cloud black list; type 1 for calls, 0 for SMS. */
@DatabaseTable(tableName = "netblack")
public class NetBlack implements TableUpgradeListener {
	/**
	 * Generated on insert; AppDatabase finds these rows by number and type, not by this id.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	private int id;

	@DatabaseField(columnName = "number")
	private String number;

	@DatabaseField(columnName = "type")
	private int type;

	public NetBlack() {
	}

	public NetBlack(String number, int type) {
		this.number = number;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	public int getType() {
		return type;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}
}
