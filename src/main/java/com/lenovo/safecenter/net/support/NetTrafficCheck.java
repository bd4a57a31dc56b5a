/*
 * Maps one row of the "traffic_Check" table through ORMLite, with a generated id and string
 * columns for check time, subscriber id and inaccuracy. Its upgrade hook only makes sure the table
 * exists, whatever the versions.
 */
package com.lenovo.safecenter.net.support;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import galdevio.database.TableUpgradeListener;

@DatabaseTable(tableName = "traffic_Check")
public class NetTrafficCheck implements TableUpgradeListener {

	@DatabaseField(columnName = "_id", generatedId = true)
	private int _id;

	@DatabaseField(columnName = "checktime")
	private String checktime;

	@DatabaseField(columnName = "sim_subscriber_id")
	private String sim_subscriber_id;

	@DatabaseField(columnName = "inaccuracy")
	private String inaccuracy;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getChecktime() {
		return checktime;
	}

	public void setChecktime(String checktime) {
		this.checktime = checktime;
	}

	public String getSim_subscriber_id() {
		return sim_subscriber_id;
	}

	public void setSim_subscriber_id(String sim_subscriber_id) {
		this.sim_subscriber_id = sim_subscriber_id;
	}

	public String getInaccuracy() {
		return inaccuracy;
	}

	public void setInaccuracy(String inaccuracy) {
		this.inaccuracy = inaccuracy;
	}

	public void onCreate(SQLiteDatabase db, ConnectionSource connS) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connS,
			int oldVersion, int newVersion) {
		// This runs for every version pair. Existing rows survive, and a database that lacks the
		// table gets one. A failure is only printed.
		try {
			/* 入库动作增加if not exists (tableName) */
			TableUtils.createTableIfNotExists(connS, NetTrafficCheck.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "_id= " + _id + " checktime= " + checktime
				+ " sim_subscriber_id = " + sim_subscriber_id + " inaccuracy= "
				+ inaccuracy;
	}

}
