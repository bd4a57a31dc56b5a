/*
 * ORMLite row of the netlocalsign table, which SignCallQuery.querySecondary reads and hands out as
 * a SignCall.
 */
package com.lenovo.safecenter.lenovoAntiSpam.database.table;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import galdevio.database.TableUpgradeListener;

/** A number of the cloud's mark list kept on this device, read when the cloud list has none. The columns are those of {@link SignCall}. */
@DatabaseTable(tableName = "netlocalsign")
public class NetLocalSign implements TableUpgradeListener {
	/**
	 * Generated on insert; querySecondary sorts on it in descending order to pick the newest row
	 * for a number.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	private int id;

	@DatabaseField(columnName = "specialname")
	private String specialname;

	@DatabaseField(columnName = "phonenumber")
	private String phonenumber;

	@DatabaseField(columnName = "bigtype")
	private int bigtype;

	@DatabaseField(columnName = "smalltype")
	private int smalltype;

	@DatabaseField(columnName = "calltotal")
	private int calltotal;

	/**
	 * Kept as text and copied across unchanged.
	 */
	@DatabaseField(columnName = "addtime")
	private String addtime;

	@DatabaseField(columnName = "isupload")
	private int isupload;

	public NetLocalSign() {
	}

	/** The mark as the sign lists show it. */
	public SignCall toSignCall() {
		// Each call builds a new SignCall holding every column except _id, so changing that
		// SignCall leaves this row as it is.
		SignCall call = new SignCall();
		call.setSpecialname(specialname);
		call.setPhonenumber(phonenumber);
		call.setBigtype(bigtype);
		call.setSmalltype(smalltype);
		call.setCalltotal(calltotal);
		call.setAddtime(addtime);
		call.setIsupload(isupload);
		return call;
	}

	/**
	 * Does nothing on a schema version change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}
}
