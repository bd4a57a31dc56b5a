/*
 * Plain holder for an app's label, icon, package name and a count, with a getter and setter for
 * each field and no other behaviour.
 */
package com.lenovo.safecenter.notificationintercept.data.model;

import android.graphics.drawable.Drawable;

public final class AppInfo2 {

	private String label;
	private Drawable icon;
	/**
	 * Stays 0 until setCount is called.
	 */
	private int count;
	private String packageName;

	public final Drawable getIcon() {
		return icon;
	}

	public final void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final int getCount() {
		return count;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final void setPackageName(String pkgname) {
		this.packageName = pkgname;
	}

}
