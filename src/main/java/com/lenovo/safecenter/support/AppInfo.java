/*
 * Plain mutable holder for one app row: callers fill the public fields directly, and nothing is
 * checked or given a default beyond Java's zero and null.
 */
package com.lenovo.safecenter.support;

import android.graphics.drawable.Drawable;

/**
 * One application row of the old permission lists: selected is 1 when the app is blocked for
 * appType ("internet", "call_phone", ...).
 */
public final class AppInfo {
	public int uid;
	public int selected;
	public String name;
	public String packageName;
	public String appType;
	public Drawable icon;
}
