/*
 * ORMLite maps this class to the localblack table, with each annotated field as a column;
 * AppDatabase reads and writes it and BlackListProvider exposes it raw. AppDatabase's queries name
 * columns by string ("_id", "type", "isupload", "intercepttype"), so renaming a column means
 * renaming it there too. ORMLite builds rows it reads through the implicit no-argument
 * constructor.
 */
package com.lenovo.safecenter.lenovoAntiSpam.database.table;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import galdevio.database.TableUpgradeListener;

/**
 * One number of the local black list. type is the list it belongs to (1 calls, 0 SMS), isupload
 * whether it was reported to the cloud (0 never, 1 reported, 2 report failed), intercepttype how a
 * call from it is handled.
 */
@DatabaseTable(tableName = "localblack")
public class LocalBlack implements TableUpgradeListener {
	/**
	 * Assigned by the database on insert; it is 0 in an object that hasn't been stored yet.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	private int id;

	@DatabaseField(columnName = "name")
	private String name;

	@DatabaseField(columnName = "phonenumber")
	private String phonenumber;

	@DatabaseField(columnName = "realnumber")
	private String realnumber;

	@DatabaseField(columnName = "type")
	private int type;

	@DatabaseField(columnName = "isupload")
	private int isupload;

	@DatabaseField(columnName = "intercepttype")
	private int intercepttype;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getRealnumber() {
		return realnumber;
	}

	public void setRealnumber(String realnumber) {
		this.realnumber = realnumber;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsupload() {
		return isupload;
	}

	public void setIsupload(int isupload) {
		this.isupload = isupload;
	}

	public int getIntercepttype() {
		return intercepttype;
	}

	public void setIntercepttype(int intercepttype) {
		this.intercepttype = intercepttype;
	}

	/**
	 * Does nothing, so a schema version change leaves this table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}
}
