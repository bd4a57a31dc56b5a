/*
 * Maps a raw APN name to one of the known base names and tells whether that base name belongs to
 * the net group or the wap group. matchApnPrefix lowercases its input and does a prefix match;
 * isNetApn and isWapApn compare exact, case-sensitive strings, so they are meant to receive the
 * lowercase value that matchApnPrefix returns.
 */
package telephony;

import android.text.TextUtils;

import java.util.Arrays;

final class ApnTypes {
	static final String apnUniwap = "uniwap";
	static final String apnUninet = "uninet";
	static final String apnCtwap = "ctwap";
	static final String apnCtnet = "ctnet";
	static final String apnCmwap = "cmwap";
	static final String apnCmnet = "cmnet";
	static final String apn3gwap = "3gwap";
	static final String apn3gnet = "3gnet";
	static final String apnDefault = "default";

	/**
	 * "default" is matched as a prefix but is in neither group below, so both group checks return
	 * false for it.
	 */
	private static final String[] allApns = new String[] { apnCmwap, apnCmnet, apn3gwap, apn3gnet, apnUniwap, apnUninet, apnCtwap, apnCtnet, apnDefault };
	private static final String[] netApns = new String[] { apnCmnet, apn3gnet, apnUninet, apnCtnet };
	private static final String[] wapApns = new String[] { apnCmwap, apn3gwap, apnUniwap, apnCtwap };

	ApnTypes() {
	}

	public static String matchApnPrefix(String apn) {
		if (!TextUtils.isEmpty(apn)) {
			String lowerCasedApn = apn.toLowerCase();
			for (int i = 0; i < allApns.length; i++) {
				// For example "CMNET.EXAMPLE" becomes "cmnet.example" and yields "cmnet"; null,
				// empty and unknown names return null.
				if (lowerCasedApn.startsWith(allApns[i])) {
					return allApns[i];
				}
			}
		}
		return null;
	}

	public static boolean isNetApn(String apnType) {
		return !TextUtils.isEmpty(apnType) ? Arrays.asList(netApns).contains(apnType) : false;
	}

	public static boolean isWapApn(String apnType) {
		return !TextUtils.isEmpty(apnType) ? Arrays.asList(wapApns).contains(apnType) : false;
	}
}
