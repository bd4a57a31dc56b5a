/*
 * Maps one row of the "traffic" table through ORMLite, holding a generated id, an imsi string, an
 * int total, a date string and an int height. Besides plain getters and setters, it joins schema
 * upgrades, where moving up from version 1 drops and rebuilds the table.
 */
package com.lenovo.safecenter.net.support;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import galdevio.database.TableUpgradeListener;

@DatabaseTable(tableName = "traffic")
public class NetTraffic implements TableUpgradeListener {

	@DatabaseField(columnName = "_id", generatedId = true)
	private int _id;

	@DatabaseField(columnName = "imsi")
	private String imsi;

	@DatabaseField(columnName = "total")
	private int total;

	@DatabaseField(columnName = "date")
	private String date;

	@DatabaseField(columnName = "height")
	private int height;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String iid) {
		this.imsi = iid;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void onCreate(SQLiteDatabase db, ConnectionSource connS) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connS,
			int oldVersion, int newVersion) {
		// Only an upgrade from version 1 acts, and dropping first discards every stored row. The
		// true flag makes the drop ignore errors such as a missing table. An SQLException is
		// printed and then swallowed, so the upgrade carries on.
		if (oldVersion == 1) {
			try {
				TableUtils.dropTable(connS, NetTraffic.class, true);
				TableUtils.createTableIfNotExists(connS, NetTraffic.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public String toString() {
		return "NetTraffic id= " + _id + " total = " + total + " height = "
				+ height + " date= " + date + " imsi= " + imsi;
	}
}
