/*
 * Stores the subscriber ID of each ready SIM in SharedPreferences and offers a pair of reversible
 * character-shift functions keyed by a string. saveSimSerials asks AntiThiefSimCardUtil whether
 * the device is multi-SIM and reads the ID of each ready slot. Each ID is written under a per-slot
 * key, or an empty string is written when no ID comes back.
 */
package com.lenovo.safecenter.sim;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class SimSerialStore {
	/**
	 * Adds each text code unit to the key code unit at the same position, cycling through the key,
	 * and reduces sums above 0xffff mod 0xffff. For example, 'a' (97) with key 'b' (98) gives char
	 * 195. An empty key returns the text unchanged, and a null text gives an empty string.
	 */
	public static String encrypt(String text, String key) {
		String retStr = "";
		if (0 != key.length()) {
			if (text != null) {
				int i = 0;// 明文指针
				int j = 0;// 密钥指针
				while (i < text.length()) {
					if (j > key.length() - 1) {
						j = j % key.length(); // 如果密钥指针越界了，就重新指向密钥开头
					}
					int tempValue = text.codePointAt(i)
							+ key.codePointAt(j);
					if (tempValue > 0xffff) {
						tempValue = tempValue % 0xffff; // 如果超过16位的上限，就取它的模
					}
					retStr += (char) tempValue;
					i++;
					j++;
				}
			}
			return retStr;
		} else {
			return text;
		}
	}

	/**
	 * Reverses encrypt by adding 0xffff, subtracting the key unit, then reducing mod 0xffff. For
	 * example, 0xffff + 195 - 98 = 65632, and 65632 % 0xffff = 97, which gives 'a' back. A text
	 * equal to the key returns an empty string.
	 */
	public static String decrypt(String text, String key) {
		String retStr = "";
		if (0 != key.length()) {
			if (!text.equals(key)) {
				int i = 0;
				int j = 0;
				while (i < text.length()) {
					if (j > key.length() - 1) {
						j = j % key.length();
					}
					int tempValue = 0xffff + text.codePointAt(i)
							- key.codePointAt(j);
					if (tempValue > 0xffff) {
						tempValue = tempValue % 0xffff;
					}
					retStr += (char) tempValue;
					i++;
					j++;
				}
			}

			return retStr;

		} else {
			return text;
		}
	}

	public static void saveSimSerials(Context context, SharedPreferences sp) {
		String simSerialNumber = null;
		AntiThiefSimCardUtil mAntiThiefSimCardUtil = new AntiThiefSimCardUtil(
				context);
		// Slots that are not ready keep whatever value was stored for them before.
		if (mAntiThiefSimCardUtil
				.isMultiSim()) {
			int ret[] = mAntiThiefSimCardUtil
					.getSimStates();
			boolean isSimNumbr1 = ret[0] == TelephonyManager.SIM_STATE_READY ? true
					: false;
			boolean isSimNumbr2 = ret[1] == TelephonyManager.SIM_STATE_READY ? true
					: false;
			if (isSimNumbr1) {
				simSerialNumber = mAntiThiefSimCardUtil.getSubscriberId2(0);
				if (TextUtils.isEmpty(simSerialNumber)) {
					sp.edit().putString(
							"ORG_SIM_NUMBER1", "")
							.commit();
				} else {
					sp.edit().putString(
							"ORG_SIM_NUMBER1",
							simSerialNumber).commit();
				}
			}
			if (isSimNumbr2) {
				simSerialNumber = mAntiThiefSimCardUtil.getSubscriberId2(1);
				if (TextUtils.isEmpty(simSerialNumber)) {
					sp.edit().putString(
							"ORG_SIM_NUMBER2", "")
							.commit();
				} else {
					sp.edit().putString(
							"ORG_SIM_NUMBER2",
							simSerialNumber).commit();
				}
			}

		} else {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			boolean isSimNumbr = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY ? true
					: false;
			if (isSimNumbr) {
				simSerialNumber = mAntiThiefSimCardUtil.getSubscriberId2(-1);
				if (TextUtils.isEmpty(simSerialNumber)) {
					sp.edit().putString("ORG_SIM_NUMBER",
							"").commit();
				} else {
					sp.edit()
							.putString("ORG_SIM_NUMBER",
									simSerialNumber).commit();
				}
			}
		}
	}
}
