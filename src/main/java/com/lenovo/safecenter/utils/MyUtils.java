package com.lenovo.safecenter.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Text helper of the harassment report.
 */
public final class MyUtils {

	/** Makes a number or message safe to send as a form value; null gives "". */
	public static String replaceString(String text) {
		if (text == null) {
			return "";
		}
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}
