package com.lenovo.safecenter.util;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

/**
 * One row of the permission screens: an app together with one of its permission types. The
 * callers reuse several fields for other meanings (size holds the state 0/1/2, priority the
 * suggestion, installTime the trusted flag, state the upload flag, path the permission name and
 * versionCode a popup icon id).
 */
public final class AppItem {
	public int uid;
	public String packageName;
	public String appName;
	public String label;
	public String path;
	public String dataDir;
	public ApplicationInfo appInfo;
	public Drawable icon;
	public int size;
	public int priority;
	public int versionCode;
	public int category;
	public int flags;
	public int installTime;
	public int state;
	public int suggest;
	public boolean checked;

	public String getPackageName() {
		return packageName;
	}
}
