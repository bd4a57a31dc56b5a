/*
 * Carries a request from a sender to whatever handles it: an EventType naming what to show or
 * dismiss, an optional Context, and a Bundle of keyed values. A sender builds an Event, fills it
 * with the put methods and posts it. The handler switches on getType and reads each value back
 * with the matching get method and the same key.
 */
package com.lenovo.safecenter.alert;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public final class Event {

	private Context context = null;
	private EventType type = null;
	/**
	 * Starts as an empty Bundle so the put methods work right after construction; setExtras can
	 * replace it, including with null.
	 */
	private Bundle extras = new Bundle();
	private Uri uri = null;

	public static enum EventType {
		SHOW_UPDATE_VERSION_DIALOG, SHOW_PASSWORD_DIALOG, DISMISS_PASSWORD_DIALOG, SHOW_PASSWORD_INIT, 
		SHOW_SAFE_PAYMENT_DIALOG, SHOW_ACTIVITY_BY_PAKCAGE_CLASS, SHOW_ACTIVITY_BY_URI, 
		SHOW_NET_MAIN_PAGE, SHOW_NET_FILTER, SHOW_NET_SET_TRAFFIC_MONTH, SHOW_NET_TRAFFIC_DIALOG, SHOW_NET_LOCALATION_SETTING, 
		SHOW_HARSS_FIRST_ALERT, SHOW_HARSS_SMS_CONFIRM_PAGE, SHOW_HARSS_FIRST_SIGN_ALERT,
		SHOW_KID_MODE, SHOW_PRIVATE_ZONE, SHOW_APP_LOCK,SHOW_BETTERY_MAIN, SHOW_LENOVO_BETTERY_MAIN,SHOW_LE_CLOUD_SYNC_MAIN,
		SHOW_GUEST_MODE_MAIN, SHOW_APP_DOWNLOAD, SHOW_NOTIF_SMS_PAGE, SHOW_NOTIF_SMS_PAGE_FLAG_NO_MULTIPLE_TASK,
		SHOW_ANTI_TAPPING_PAGE, SHOW_BOOT_SPEED_PAGE, SHOW_ANTI_VIRUS_MAIN_PAGE,
		SHOW_ANTI_VIRUS_NOTIF_ACTIVITY, SHOW_APP_MANAGER, SHOW_PERMISSION_CONTROL
	};

	/**
	 * Leaves context null, so getContext returns null for events built with this constructor.
	 */
	public Event(EventType type) {
		this.type = type;
	}

	/**
	 * Delegates to the one-argument constructor first so the type is set, then adds the context.
	 */
	public Event(Context c, EventType type) {
		this(type);
		this.context = c;
	}
	
	public Context getContext() {
		return this.context;
	}

	public EventType getType() {
		return this.type;
	}

	public void setExtras(Bundle extras) {
		this.extras = extras;
	}

	public Bundle getExtras() {
		return this.extras;
	}

	public Uri getUri() {
		return uri;
	}

	public String getString(String key) {
		return extras == null ? null : extras.getString(key);
	}

	public void putString(String key, String value) {
		extras.putString(key, value);
	}
	
	public String[] getStringArray(String key) {
		return extras == null ? null : extras.getStringArray(key);
	}
	
	public void putStringArray(String key, String[] args) {
		extras.putStringArray(key, args);
	}

	public void putLong(String key, long value) {
		extras.putLong(key, value);
	}

	/**
	 * A null bundle gives -1, while a bundle that lacks the key gives Bundle's default of 0, so an
	 * unset key reads the same as a stored 0.
	 */
	public long getLong(String key) {
		return extras == null ? -1 : extras.getLong(key);
	}

	public void putInt(String key, int value) {
		extras.putInt(key, value);
	}
	
	/**
	 * Same fallbacks as getLong: -1 when the bundle is null, 0 when the key is missing.
	 */
	public int getInt(String key) {
		return extras == null ? -1 : extras.getInt(key);
	}
	
	public void putIntArray(String key, int[] value) {
		extras.putIntArray(key, value);
	}
	
	public int[] getIntArray(String key) {
		return extras.getIntArray(key);
	}

	/**
	 * Returns false both for a null bundle and for a missing key.
	 */
	public boolean getBoolean(String key) {
		return extras == null ? false : extras.getBoolean(key);
	}
	
}
