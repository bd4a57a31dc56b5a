/*
 * Starts a thread that requests the list address taken from UrlConfig and turns its JSON answer
 * into two string lists. fetch() reports through the callback: a non-200 status as onError with
 * that status, any exception as onError with -1, otherwise onResult with the map. The callback
 * runs on that background thread.
 */
package com.lenovo.safecenter.utils.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenderen.net.url.UrlConfig;

/**
 * Fetches the ad-blocking URL white and black lists from the cloud server (UrlConfig) on a
 * background thread. The server answers a JSON object with the arrays "whiteList" and "blackList".
 */
public final class CloudUpdater {
	public static final int RTID_URL_LIST = 1;

	public static void updateUrl(Context context, final CloudCallbackHost.UpdateCallback callback) {
		new Thread("CloudUpdater") {
			@Override
			public void run() {
				fetch(UrlConfig.getBlackUrlListSyncUrl(), callback);
			}
		}.start();
	}

	/**
	 * status stays -1 until a response code is read; the 15-second timeouts send a silent server
	 * down the -1 path.
	 */
	static void fetch(String url, CloudCallbackHost.UpdateCallback callback) {
		int status = -1;
		Map<String, List<String>> lists;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			try {
				status = conn.getResponseCode();
				// A non-200 answer reports its status and returns; the finally block still
				// disconnects.
				if (status != HttpURLConnection.HTTP_OK) {
					callback.onError(RTID_URL_LIST, status);
					return;
				}
				JSONObject body = new JSONObject(read(conn.getInputStream()));
				lists = new HashMap<String, List<String>>();
				// A missing or non-array key gives an empty list, not null, so the result always
				// carries both keys.
				lists.put("whiteList", toList(body.optJSONArray("whiteList")));
				lists.put("blackList", toList(body.optJSONArray("blackList")));
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			callback.onError(RTID_URL_LIST, -1);
			return;
		}
		// onResult runs after the connection is closed and outside the try, so an exception thrown
		// by the callback itself is not turned into onError.
		callback.onResult(RTID_URL_LIST, lists);
	}

	private static List<String> toList(JSONArray array) {
		List<String> list = new ArrayList<String>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(array.optString(i));
			}
		}
		return list;
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// read returns -1 at the end of the stream, ending the loop; the collected bytes are then
		// decoded as UTF-8.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
