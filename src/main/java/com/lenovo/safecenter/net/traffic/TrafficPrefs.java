/*
 * Reads and writes traffic settings in the private preferences file net_traffic_components. These
 * are the last correction time, a correction notice flag, the wlan and mobile all-data switches
 * and a traffic dialog notice flag. Unset keys default to 0 for the time, true for both switches
 * and false for both notice flags. Every setter commits synchronously.
 */
package com.lenovo.safecenter.net.traffic;

import android.content.Context;
import android.content.SharedPreferences;

public final class TrafficPrefs {

	public static TrafficPrefs create(Context context) {
		return new TrafficPrefs(context);
	}
	
	private SharedPreferences prefs;
	
	private TrafficPrefs(Context context) {
		prefs = context.getSharedPreferences("net_traffic_components", 0);
	}
	
	public final void saveCorrectTime() {
		// Stores the current wall-clock time in milliseconds; getLastCorrectTime returns 0 until
		// this has run.
		prefs.edit().putLong("last_correct_time", System.currentTimeMillis()).commit();
	}
	
	public final long getLastCorrectTime() {
		return prefs.getLong("last_correct_time", 0);
	}
	
	public final void setCorrectNotice(boolean value) {
		prefs.edit().putBoolean("net_traffic_correct_notice", value).commit();
	}
	
	public final boolean isCorrectNotice() {
		return prefs.getBoolean("net_traffic_correct_notice", false);
	}
	
	public final boolean isWlanDataAll() {
		return prefs.getBoolean("wlan_data_all_button_value", true);
	}
	
	public final void setWlanDataAll(boolean v) {
		prefs.edit().putBoolean("wlan_data_all_button_value", v).commit();
	}
	
	public final boolean isMobileDataAll() {
		return prefs.getBoolean("mobile_data_all_button_value", true);
	}
	
	public final void setMobileDataAll(boolean v) {
		prefs.edit().putBoolean("mobile_data_all_button_value", v).commit();
	}
	
	public final boolean isTrafficDialogNotice() {
		return prefs.getBoolean("traffic_dailog_notice_value", false);
	}
	
	public final void setTrafficDialogNotice(boolean isNotice) {
		prefs.edit().putBoolean("traffic_dailog_notice_value", isNotice).commit();
	}
}
