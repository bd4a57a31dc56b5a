/*
 * Reports a number, its type and its content to the server with one GET request and maps the
 * outcome to REPORT_OK, REPORT_REJECTED or REPORT_FAILED. The public overload takes the URL from
 * UrlConfig, and the package-private one takes the URL as a parameter.
 */
package com.lenovo.safecenter.support;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import zenderen.net.url.UrlConfig;

/** Reports a harassing number to the cloud server (UrlConfig's report path). */
public final class HttpUtils {
	/** The server accepted the report. */
	public static final int REPORT_OK = 2;
	/** The server answered with an error status. */
	public static final int REPORT_REJECTED = 1;
	/** The server could not be reached. */
	public static final int REPORT_FAILED = -1;

	private HttpUtils() {
	}

	/** typeCode is "0" for an SMS and "1" for a call; blocks, so it runs off the UI thread. */
	public static int reportHarssLog(Context context, String number, String typeCode, String content) {
		return reportHarssLog(UrlConfig.getReportNoUrl(), number, typeCode, content);
	}

	static int reportHarssLog(String url, String number, String typeCode, String content) {
		try {
			// String.valueOf turns a null number or content into the text "null" before encoding,
			// while typeCode is appended as it is. The query is appended straight to url, so url
			// must already end where the parameters begin.
			String query = "number=" + URLEncoder.encode(String.valueOf(number), "UTF-8")
					+ "&type=" + typeCode
					+ "&content=" + URLEncoder.encode(String.valueOf(content), "UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(url + query).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			try {
				// Any status other than 200 counts as rejected; for example, a 500 gives
				// REPORT_REJECTED.
				return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? REPORT_OK : REPORT_REJECTED;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			// Encoding, connection and timeout failures all end up here; both the connect and the
			// read timeout are 15 seconds.
			return REPORT_FAILED;
		}
	}
}
