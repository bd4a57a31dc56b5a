/*
 * ORMLite row of the whitesmsperson table in BlackDatabase: AppDatabase creates rows through the
 * three-argument constructor in insertWhiteSms, lists them and deletes them by id.
 */
package com.lenovo.safecenter.lenovoAntiSpam.database.table;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import galdevio.database.TableUpgradeListener;

/** A sender of the SMS white list that smart filtering lets through. realnumber is the number without separators and prefixes. */
@DatabaseTable(tableName = "whitesmsperson")
public class WhiteSmsPerson implements TableUpgradeListener {
	/**
	 * Generated on insert and carried into BlackInfo so that deletesmsWhite can remove the row.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	private int id;

	@DatabaseField(columnName = "name")
	private String name;

	@DatabaseField(columnName = "phonenumber")
	private String phonenumber;

	@DatabaseField(columnName = "realnumber")
	private String realnumber;

	public WhiteSmsPerson() {
	}

	/**
	 * insertWhiteSms passes the sender's number as phonenumber and its normalized form as
	 * realnumber.
	 */
	public WhiteSmsPerson(String name, String phonenumber, String realnumber) {
		this.name = name;
		this.phonenumber = phonenumber;
		this.realnumber = realnumber;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public String getRealnumber() {
		return realnumber;
	}

	/**
	 * Does nothing on upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}
}
