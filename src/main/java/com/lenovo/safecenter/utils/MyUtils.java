package com.lenovo.safecenter.utils;

/**
 * Text helper of the harassment report.
 */
public final class MyUtils {

	/**
	 * A number or message as one line of the report (HttpUtils encodes it for the request): line
	 * breaks become spaces; null gives "".
	 */
	public static String replaceString(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ');
	}
}
