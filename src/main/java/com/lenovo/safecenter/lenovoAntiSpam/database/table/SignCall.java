/*
 * Maps one row of the "signcall" table through ORMLite, with each annotated field stored as a
 * column and "_id" generated by the database. The fields callDur, calltype and signfrom carry no
 * annotation, so they live only in memory and are not restored when a row is read back. The class
 * also acts as its own table upgrade listener, but both of its hooks are empty.
 */
package com.lenovo.safecenter.lenovoAntiSpam.database.table;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import galdevio.database.TableUpgradeListener;

@DatabaseTable(tableName = "signcall")
public class SignCall implements TableUpgradeListener {
	/**
	 * ORMLite fills this from the generated key when the row is created, and update or delete
	 * calls find the row by this value.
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

	@DatabaseField(columnName = "addtime")
	private String addtime;

	@DatabaseField(columnName = "isupload")
	private int isupload;

	/**
	 * Not persisted, so a row loaded from the table comes back with -1 here (and in signfrom) and
	 * 0 in calltype until a caller sets them.
	 */
	private int callDur = -1;
	private int calltype;
	private int signfrom = -1;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSpecialname() {
		return specialname;
	}

	public void setSpecialname(String specialname) {
		this.specialname = specialname;
	}

	public int getCallDur() {
		return callDur;
	}

	public void setCallDur(int callDur) {
		this.callDur = callDur;
	}

	public int getCalltype() {
		return calltype;
	}

	public void setCalltype(int calltype) {
		this.calltype = calltype;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public int getSignfrom() {
		return signfrom;
	}

	public void setSignfrom(int signfrom) {
		this.signfrom = signfrom;
	}

	public int getBigtype() {
		return bigtype;
	}

	public void setBigtype(int bigtype) {
		this.bigtype = bigtype;
	}

	public int getSmalltype() {
		return smalltype;
	}

	public void setSmalltype(int smalltype) {
		this.smalltype = smalltype;
	}

	public int getIsupload() {
		return isupload;
	}

	public void setIsupload(int isupload) {
		this.isupload = isupload;
	}

	public int getCalltotal() {
		return calltotal;
	}

	public void setCalltotal(int calltotal) {
		this.calltotal = calltotal;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	/**
	 * Both listener hooks do nothing, so any version change passed to onUpgrade leaves this
	 * table's columns as they are.
	 */
	public void onCreate(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource, int i, int i1) {
	}

}
