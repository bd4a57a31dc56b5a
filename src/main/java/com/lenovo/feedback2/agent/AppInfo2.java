/*
 * Mutable holder for an app's name, package name, version code and version name, filled in by
 * AppInfoCollector. Fields start as null and 0 until they are set, and the setters accept any
 * value without checks.
 */
package com.lenovo.feedback2.agent;

public final class AppInfo2 {

	private String appName;
	private String packageName;
	private int versionCode;
	private String versionName;

	public final String getAppName() {
		return appName;
	}

	public final void setAppName(String appName) {
		this.appName = appName;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public final int getVersionCode() {
		return versionCode;
	}

	public final void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public final String getVersionName() {
		return versionName;
	}

	public final void setVersionName(String versionName) {
		this.versionName = versionName;
	}

}
