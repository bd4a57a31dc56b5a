/*
 * Carries an old and a new version, each as a code string and a name string, plus a package
 * download URL, its size and a description. The constructor fills every field at once without
 * checks, and each field has a plain getter and setter, so any value, including null, is stored
 * and read back unchanged.
 */
package com.lenovo.lps.sus.beans;

public class SUSVerInfo {

	private String myOldVerCode = null;
	private String myOldVerName = null;
	private String myNewVerCode = null;
	private String myNewVerName = null;
	private String myPackageDownloadURL = null;
	/**
	 * Boxed Long: the constructor replaces the 0L default with whatever it receives, so the field
	 * may hold null.
	 */
	private Long myPackageSize = 0L;
	private String myVerDescribe = null;
	
	public SUSVerInfo(String oldVerCode,String oldVerName,
			           String newVerCode,String newVerName,
			           String packageDownloadURL,Long packageSize,
			           String verDescribe)
	{
		myOldVerCode = oldVerCode;
		myOldVerName = oldVerName;
		myNewVerCode = newVerCode;
		myNewVerName = newVerName;
		myPackageDownloadURL = packageDownloadURL;
		myPackageSize = packageSize;
		myVerDescribe = verDescribe;
	}
	
	public String getMyOldVerName() {
		return myOldVerName;
	}
	public void setMyOldVerName(String myOldVerName) {
		this.myOldVerName = myOldVerName;
	}
	public String getMyNewVerName() {
		return myNewVerName;
	}
	public void setMyNewVerName(String myNewVerName) {
		this.myNewVerName = myNewVerName;
	}
	public String getMyOldVerCode() {
		return myOldVerCode;
	}
	public void setMyOldVerCode(String myOldVerCode) {
		this.myOldVerCode = myOldVerCode;
	}
	public String getMyNewVerCode() {
		return myNewVerCode;
	}
	public void setMyNewVerCode(String myNewVerCode) {
		this.myNewVerCode = myNewVerCode;
	}
	public String getMyPackageDownloadURL() {
		return myPackageDownloadURL;
	}
	public void setMyPackageDownloadURL(String myPackageDownloadURL) {
		this.myPackageDownloadURL = myPackageDownloadURL;
	}
	/**
	 * May return null, and unboxing it to long then throws NullPointerException.
	 */
	public Long getMyPackageSize() {
		return myPackageSize;
	}
	public void setMyPackageSize(Long myPackageSize) {
		this.myPackageSize = myPackageSize;
	}
	public String getMyVerDescribe() {
		return myVerDescribe;
	}
	public void setMyVerDescribe(String myVerDescribe) {
		this.myVerDescribe = myVerDescribe;
	}
	
	
}
