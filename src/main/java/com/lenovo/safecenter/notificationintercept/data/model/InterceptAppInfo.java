/*
 * Holds one app for an intercept list: label, icon, package, permission, notification count, a
 * show flag and content text. Its ordering groups apps by permission and, within a group, puts the
 * apps with the most notifications first.
 */
package com.lenovo.safecenter.notificationintercept.data.model;

import android.graphics.drawable.Drawable;

/**
 * App entry with its intercept permission and notification count
 */
public final class InterceptAppInfo implements Comparable {

	private String label;
	private Drawable icon;
	private int notiCount;
	private int permission;
	private String packageName;
	private boolean show;
	private String content;

	/**
	 * Orders by permission ascending, then by notification count descending
	 */
	@Override
	public final int compareTo(Object obj) {
		InterceptAppInfo other = (InterceptAppInfo) obj;
		// A lower permission sorts first, e.g. 0 before 2, whatever the counts.
		int pdiff = this.permission - other.permission;
		if (pdiff == 0) {
			// Equal permissions fall back to the counts reversed, e.g. counts 9 and 4 give -5, so
			// 9 comes first; an argument that isn't an InterceptAppInfo throws ClassCastException
			// at the cast.
			return other.notiCount - this.notiCount;
		}
		return pdiff;
	}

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

	public final int getNotiCount() {
		return notiCount;
	}

	public final void setNotiCount(int notiCount) {
		this.notiCount = notiCount;
	}

	public final boolean isShow() {
		return show;
	}

	public final void setShow(boolean show) {
		this.show = show;
	}

	public final int getPermission() {
		return permission;
	}

	public final void setPermission(int permission) {
		this.permission = permission;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final void setPackageName(String pkgname) {
		this.packageName = pkgname;
	}

	public final String getContent() {
		return content;
	}

	public final void setContent(String content) {
		this.content = content;
	}

}
