/*
 * A plain holder for one app's record: display name, package name, MD5 and SHA-1 strings, file
 * size, state and protection, all kept as strings, plus an int id. Values are stored exactly as
 * given, with no checks, and only name, package name and MD5 have getters.
 */
package com.lenovo.safecenter.util;

public final class AppInfo2 {
	private int id;
	private String name;
	private String packageName;
	private String md5;
	/**
	 * Size is kept as text, so the class does no numeric checks or conversion.
	 */
	private String fileSize;
	private String sha1;
	private String state;
	private String protection;
	public final void setId(final int i) {
		this.id = i;
	}

	public final String getName() {
		return name;
	}

	public final void setName(final String string) {
		this.name = string;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final void setPackageName(final String string) {
		this.packageName = string;
	}

	public final String getMd5() {
		return md5;
	}

	public final void setMd5(final String string) {
		this.md5 = string;
	}

	public final void setFileSize(final String string) {
		this.fileSize = string;
	}

	public final void setSha1(final String string) {
		this.sha1 = string;
	}

	public final void setState(final String string) {
		this.state = string;
	}

	public final void setProtection(final String string) {
		this.protection = string;
	}

}
