/*
 * Holds one ad app for display, with its label, icon, package, ad type, report flag and report
 * count; instances sort by report count.
 */
package com.lenovo.safecenter.notificationintercept.data.model;

import android.graphics.drawable.Drawable;

/**
 * Ad app entry with its report count
 */
public final class AdAppInfo implements Comparable {

	private String label;
	private Drawable icon;
	private String packageName;
	/**
	 * Can be set but has no getter in this class.
	 */
	private int adType;
	private int reported;
	private int reportCount;

	@Override
	public final int compareTo(Object obj) {
		AdAppInfo other = (AdAppInfo) obj;
		// Sorts by ascending report count, e.g. counts 3 and 7 give -4, so the app with 3 comes
		// first; an argument of another type throws ClassCastException at the cast.
		return this.reportCount - other.reportCount;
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

	public final String getPackageName() {
		return packageName;
	}

	public final void setPackageName(String pkgname) {
		this.packageName = pkgname;
	}

	public final void setAdType(int adType) {
		this.adType = adType;
	}

	public final int getReported() {
		return reported;
	}

	public final void setReported(int reported) {
		this.reported = reported;
	}

	public final int getReportCount() {
		return reportCount;
	}

	public final void setReportCount(int reportCount) {
		this.reportCount = reportCount;
	}

}
