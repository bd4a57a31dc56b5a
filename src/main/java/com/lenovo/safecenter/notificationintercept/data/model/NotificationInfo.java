/*
 * Plain holder for one notification's time, small icon, title, text, owning package, id,
 * permission and report flag, with a getter and setter per field and no logic.
 */
package com.lenovo.safecenter.notificationintercept.data.model;

import android.graphics.drawable.Drawable;

public final class NotificationInfo {

	/**
	 * The notification's time as a long, 0 until set; this class attaches no unit to it.
	 */
	private long when;
	private Drawable smallIcon;
	/**
	 * Title and text are CharSequence, so styled text can be kept without converting it to a
	 * String.
	 */
	private CharSequence contentTitle;
	private CharSequence contentText;
	private String packageName;
	private int id;
	private int permission;
	/**
	 * Held as an int rather than a boolean, matching the reported column that markReported sets to
	 * 1.
	 */
	private int reported;

	public final long getWhen() {
		return when;
	}

	public final void setWhen(long when) {
		this.when = when;
	}

	public final Drawable getSmallIcon() {
		return smallIcon;
	}

	public final void setSmallIcon(Drawable smallIcon) {
		this.smallIcon = smallIcon;
	}

	public final CharSequence getContentTitle() {
		return contentTitle;
	}

	public final void setContentTitle(CharSequence contentTitle) {
		this.contentTitle = contentTitle;
	}

	public final CharSequence getContentText() {
		return contentText;
	}

	public final void setContentText(CharSequence contentText) {
		this.contentText = contentText;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public final int getId() {
		return id;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final int getPermission() {
		return permission;
	}

	public final void setPermission(int permission) {
		this.permission = permission;
	}

	public final int getReported() {
		return reported;
	}

	public final void setReported(int reported) {
		this.reported = reported;
	}
}
