/*
 * Mutable record describing one app flagged by a scan: its package and display names, the virus
 * name and description, an operate flag and an integer type. The no-argument constructor leaves
 * every String null, operate false and type 0. The three-argument constructor sets only the
 * package name, app name and operate.
 */
package com.lenovo.safecenter.antivirus.domain;

public class Virus {

	private String appName;
	private String virusName;
	private String packageName;
	private boolean operate;
	private String virusDesc;
	private int type=0;
	
	public String getVirusDesc() {
		return virusDesc;
	}

	public void setVirusDesc(String virusDesc) {
		this.virusDesc = virusDesc;
	}

	public Virus()
	{
		
	}

	public Virus(String packageName, String appName, boolean operate) {
		super();
		this.packageName = packageName;
		this.appName = appName;
		this.operate = operate;
	}

	public String getPackageName() {
		return packageName;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public String getAppName() {
		return appName;
	}
	
	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	public boolean isOperate() {
		return operate;
	}
	
	public void setOperate(boolean operate) {
		this.operate = operate;
	}
	
	public String getVirusName() {
		return virusName;
	}
	
	public void setVirusName(String virusName) {
		this.virusName = virusName;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
}
