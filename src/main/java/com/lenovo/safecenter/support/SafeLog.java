package com.lenovo.safecenter.support;

/**
 * One row of the old safe logs (safe_log_harass and the other log tables). type is "0" for an
 * SMS and "1" for a call; isUpload is 1 once the row has been reported.
 */
public final class SafeLog {
	public int id;
	public int isUpload;
	public String type;
	public String number;
	public String content;
	public String appName;
	public String packageName;
	public String permName;
	public String action;
	public String time;
}
