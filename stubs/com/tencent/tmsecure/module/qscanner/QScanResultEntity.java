/*
 * Stand-in for the vendor security SDK's scan result (the SDK can't be had here): what the scanner
 * found out about one package or APK file, and its verdict in type.
 */
package com.tencent.tmsecure.module.qscanner;

public class QScanResultEntity {
	/** Verdict: nothing in the signature list matched. */
	static final int TYPE_SAFE = 0;
	/** Verdict: the signing certificate or the file is in the signature list. */
	static final int TYPE_VIRUS = 3;

	public String packageName;
	public String softName;
	public String version;
	public int versionCode;
	public String path;
	public long size;
	/** MD5 of the signing certificate, upper-case hex; null when there is none. */
	public String certMd5;
	/** 0 an installed user app, 1 a system app, 2 an APK file. */
	public int apkType;
	public int type;
	/** The virus name and its description, for a virus. */
	public String name;
	public String discription;
}
