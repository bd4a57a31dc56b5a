/*
 * A mutable holder for one phone-list entry, filled through its constructors or setters and read
 * by the list adapters. The adapters use only name, phone number and the upload flag; the
 * remaining fields are stored and returned unchanged.
 */
package com.lenovo.safecenter.lenovoAntiSpam.domain;

/***
 * 联系人的实体类
 */
public class BlackInfo {

	/**
	 * The id stays 0 unless set, as with the constructor that takes no id.
	 */
	private int id;
	private String name;
	private String phoneNumber;
	private int type;
	
	/**
	 * LocalBlackApater hides its upload mark for 0 and shows it for 1.
	 */
	private int isUpload = 0;// 是否已经上传
	/**
	 * Starts false for every new instance and changes only through setSelect.
	 */
	private boolean isSelect = false;
	private int intercepttype;
	private String realnumber;
	
	public BlackInfo() {
		super();
	}
	

	public BlackInfo(int id, String name, String phoneNumber, int type,
			int isUpload) {
		super();
		this.id = id;
		this.name = name;
		this.phoneNumber = phoneNumber;
		this.type = type;
		this.isUpload = isUpload;
	}


	/**
	 * Used when no id is known yet; id keeps its default of 0.
	 */
	public BlackInfo(String name, String phoneNumber, int type, int isUpload) {
		super();
		this.name = name;
		this.phoneNumber = phoneNumber;
		this.type = type;
		this.isUpload = isUpload;
	}


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}


	public int getIntercepttype() {
		return intercepttype;
	}


	public void setIntercepttype(int intercepttype) {
		this.intercepttype = intercepttype;
	}


	public String getRealnumber() {
		return realnumber;
	}


	public void setRealnumber(String realnumber) {
		this.realnumber = realnumber;
	}

}
