/*
 * Holds static flags shared by the safe-mode screens, and sends behaviour reports as HTTP GET
 * requests. Each public report builds key-value pairs for report, which encodes them into the
 * query string and maps the outcome to 2, 1 or -1.
 */
package com.lenovo.safecenter.utils;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import zenderen.net.url.UrlConfig;

/**
 * Flags of the safe-mode screens, and the reports of an app's behaviour to the cloud server
 * (UrlConfig's report paths). A report gives 2 when the server accepted it, 1 when it answered
 * with an error status and -1 when it could not be reached; it blocks, so it runs off the UI thread.
 */
public final class SafeModeState {
	/** Cleared when a safe-mode contact or conversation screen closes. */
	public static boolean active;
	/** Cleared when the safe-mode SMS list screen closes. */
	public static boolean enabled;
	/** Set when a private SMS conversation is opened from the safe-mode SMS page. */
	public static boolean smsDetailOpened;

	private SafeModeState() {
	}

	/** Reports an app that sent an SMS: the package, its label, the time (encoded), the number and the text. */
	public static int sendSms(Context context, String packageName, String label, String time, String number,
			String body) {
		return report(UrlConfig.getReportStealFeeSoftUrl(), "pkg", packageName, "label", label, "time", time,
				"number", number, "content", body);
	}

	/** Reports an app's access of the user's data: the package, the log's title and its content. */
	public static int getState(Context context, String packageName, String title, String content) {
		// The context is not used in building the request.
		return report(UrlConfig.getReportAccessUnderUrl(), "pkg", packageName, "title", title, "content", content);
	}

	/** As getState, with the log's extra value and its type. */
	public static int getStateWithExtras(Context context, String packageName, String title, String content,
			Object extra, Object extraType) {
		return report(UrlConfig.getReportAccessUnderUrl(), "pkg", packageName, "title", title, "content", content,
				"extra", String.valueOf(extra), "extratype", String.valueOf(extraType));
	}

	static int report(String url, String... pairs) {
		try {
			StringBuilder query = new StringBuilder(url);
			// pairs must alternate key and value. An odd count reads past the array, and the catch
			// below turns that into -1.
			for (int i = 0; i < pairs.length; i += 2) {
				// The first pair follows the URL directly, so the URL must already end where
				// parameters begin. Keys go in as they are, and values are UTF-8 encoded. Example:
				// ("pkg","a b","time","1") appends "pkg=a+b&time=1".
				query.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(pairs[i + 1]), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(query.toString()).openConnection();
			// 15-second connect and read limits cap how long the calling thread blocks.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			try {
				// getResponseCode sends the request. Only 200 counts as accepted; every other
				// status gives 1.
				return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? 2 : 1;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			// Any failure, including a bad URL, a timeout or no network, gives -1.
			return -1;
		}
	}
}
