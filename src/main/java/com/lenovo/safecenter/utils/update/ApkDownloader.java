/*
 * Runs a two-step download on its own thread: a GET to the update server's apkquery with package,
 * version code and channel, whose plain-text body is the APK URL, then a GET of that URL streamed
 * to files/<package>.apk. A non-200 status at either step ends the run with
 * onDownloadException(status), and any exception with -1. Success calls onQueryResponse and then
 * onDownloadComplete. Each start() spawns a new thread, so two starts on one instance run two
 * downloads into the same file.
 */
package com.lenovo.safecenter.utils.update;

import android.content.Context;

import com.lenovo.lps.sus.utils.SUSUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches the latest APK of a package from the update server (the one the update SDK uses) on a
 * background thread: the query answers the download URL of the newest build, which is saved as
 * files/&lt;package&gt;.apk.
 */
public final class ApkDownloader {
	/** Callbacks of one download, called on the download thread. */
	public interface DownloadListener {
		/** The server's answer to the version query. */
		void onQueryResponse(String response);

		/** The APK is saved at apkPath. */
		void onDownloadComplete(String apkPath);

		/** The query or the download failed: the HTTP status, or -1 when nothing was answered. */
		void onDownloadException(int code);

		void onInstallComplete();
	}

	private final Context context;
	private final String packageName;
	/**
	 * Sent as vc in the query string.
	 */
	private final int versionCode;
	private final String channel;
	private final DownloadListener listener;

	/** The three flags are the vendor SDK's download options; this server takes none of them. */
	public ApkDownloader(Context context, String packageName, int versionCode, String channel,
			boolean silent, boolean wifiOnly, boolean background, DownloadListener listener) {
		this.context = context;
		this.packageName = packageName;
		this.versionCode = versionCode;
		this.channel = channel;
		this.listener = listener;
	}

	public void start() {
		new Thread("ApkDownloader") {
			@Override
			public void run() {
				download();
			}
		}.start();
	}

	/** The same download; the flags are the vendor SDK's per-start options. */
	public void start(boolean silent, boolean wifiOnly, boolean background) {
		start();
	}

	void download() {
		HttpURLConnection conn = null;
		try {
			// URLEncoder encodes package and channel so characters like & or spaces cannot break
			// the query string; a null channel throws and ends as -1.
			conn = open(SUSUtils.getUpdateServer(context) + "/sss/1.0/apkquery?pkg=" + URLEncoder.encode(packageName, "UTF-8") + "&vc="
					+ versionCode + "&channel=" + URLEncoder.encode(channel, "UTF-8"));
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				listener.onDownloadException(conn.getResponseCode());
				return;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(conn.getInputStream(), body);
			// trim drops a trailing newline or spaces in the text body, which would otherwise end
			// up in the URL.
			String apkUrl = body.toString("UTF-8").trim();
			// The first connection is closed here because conn is reassigned below and the finally
			// block only closes the last one.
			conn.disconnect();
			listener.onQueryResponse(apkUrl);

			conn = open(apkUrl);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				listener.onDownloadException(conn.getResponseCode());
				return;
			}
			// FileOutputStream replaces any earlier file of that name.
			File apk = new File(context.getFilesDir(), packageName + ".apk");
			copy(conn.getInputStream(), new FileOutputStream(apk));
			listener.onDownloadComplete(apk.getAbsolutePath());
		} catch (Exception e) {
			// Malformed URLs, I/O errors and timeouts from either step all land here with -1.
			listener.onDownloadException(-1);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws java.io.IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 15 seconds for connecting and for each read, so a stalled server ends in the -1 path
		// instead of holding the thread.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		return conn;
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		// Both streams are closed even when a read or write fails, so the APK file is not left
		// open.
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
