package com.lenovo.safecenter.util;

/**
 * One log row of the permission, harassment and anti-tap logs; each table fills the fields it
 * has.
 */
public final class AntiTapLog {
	public int id;
	public String packageName;
	public String appName;
	public String title;
	public String content;
	public String type;
	public String typeText;
	public String number;
	public String name;
	public String phoneNumber;
	public String address;
	public String body;
	public String date;
	public String time;
	public String contactName;
	public String sectionTitle;
	public String location;
	public String level;
	public String remark;
	public int action;
	public int blocked;
	public int category;
	public int contentType;
	public int fromType;
	public int isNew;
	public int isUpload;
	public int result;
	public int showExpand;
	public int source;
	public int state;
	public int unread;
	public int uploaded;
	public Object extra;
	public Object extraType;

	@Override
	public String toString() {
		return "AntiTapLog[type=" + type + ", number=" + number + ", packageName=" + packageName
				+ ", time=" + time + ", content=" + content + "]";
	}
}
