/*
 * Keeps four per-SIM operator settings as strings: province, city, carry and brand. They live in a
 * private preferences file named after the SIM's IMSI, so each card has its own values. With a
 * null context or SimcardInfo no file is opened: setters then do nothing and getters return an
 * empty string, which is also the default for unset keys. Writes use commit and block until
 * stored.
 */
package com.lenovo.safecenter.net.traffic;

import android.content.Context;
import android.content.SharedPreferences;

import zenderen.modulelib.sim.SimcardInfo;

public final class OperatorPrefs {
	
	public static OperatorPrefs create(Context context, SimcardInfo info) {
		return new OperatorPrefs(context, info);
	}
	
	private SharedPreferences prefs;
	
	private OperatorPrefs(Context context, SimcardInfo info) {
		if (context != null && info != null) {
			// Two instances for the same IMSI share one file and therefore the same values.
			prefs = context.getSharedPreferences(
					"net_simcard-" + info.getImsi(), Context.MODE_PRIVATE);
		}
	}
	
	public final void setProvince(String province) {
		if (prefs != null) {
			prefs.edit().putString("operator_data_provice_setting" + ".code", province).commit();
		}
	}
	
	public final String getProvince() {
		if (prefs != null) {
			return prefs.getString("operator_data_provice_setting" + ".code", "");
		} else {
			return "";
		}
	}
	
	public final void setCity(String city) {
		if (prefs != null) {
			prefs.edit().putString("operator_data_city_setting" + ".code", city).commit();
		}
	}
	
	public final String getCity() {
		if (prefs != null) {
			return prefs.getString("operator_data_city_setting" + ".code", "");
		} else {
			return "";
		}
	}
	
	public final void setCarry(String value) {
		if (prefs != null) {
			prefs.edit().putString("operator_data_carry_setting" + ".code", value).commit();
		}
	}
	
	public final String getCarry() {
		if (prefs != null) {
			return prefs.getString("operator_data_carry_setting" + ".code", "");
		} else {
			return "";
		}
	}
	
	public final void setBrand(String value) {
		if (prefs != null) {
			prefs.edit().putString("operator_data_brand_setting" + ".code", value).commit();
		}
	}
	
	public final String getBrand() {
		if (prefs != null) {
			return prefs.getString("operator_data_brand_setting" + ".code", "");
		} else {
			return "";
		}
	}
	
}
