/*
 * Talks to the sync server with form posts and turns the answers into state. downNetBlack parses
 * the black-list XML into the six static fields, which callers read after a result of 2. downsys
 * writes a new rule file beside the installed one and swaps it in only when it is newer. Both read
 * their request tags through execService; only downsys writes its tag back, while nothing in this
 * class stores lastintag or expiredtag. post is the shared transport: it returns null on any
 * failure and the answer's text otherwise.
 */
package com.lenovo.safecenter.lenovoAntiSpam.utils;

import android.content.Context;
import android.util.Xml;

import com.lenovo.safecenter.lenovoAntiSpam.util.HttpHelper;
import com.lenovo.safecenter.smschecker.RuleFileHeader;
import com.lenovo.safecenter.smschecker.SmsChecker;
import com.lenovo.safecenter.utils.NetworkUtils;

import org.apache.commons.httpclient.methods.PostMethod;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import zenderen.net.url.UrlConfig;

/**
 * The cloud black list and the SMS rule library, fetched from the sync server, and the tags of
 * the last downloads. A download answers 2 when it brought something new, 3 when nothing was
 * newer, 0 when the server could not be reached and 1 when there is no network.
 *
 * The black list request posts the stored tags (lastintag, expiredtag); the answer is
 * {@code <blacklist><lastin tag="ms"><call>n,n</call><sms>n</sms></lastin>
 * <expire tag="ms"><call>n</call><sms>n</sms></expire></blacklist>}, the numbers added since
 * lastintag and those dropped since expiredtag. The rule request posts the installed rule file's
 * version and gets a newer rule file back, or an empty answer.
 */
public class HttpUtils {
	/**
	 * These fields are static, so they are shared by every instance and thread; each successful
	 * download replaces all six. The number fields hold the comma-separated text exactly as the
	 * server sent it.
	 */
	public static String Lastin_CallNumbers = "";
	public static String Lastin_SmsNumbers = "";
	public static String Lastin_tag = "";
	public static String Expire_tag = "";
	public static String Expire_CallNumbers = "";
	public static String Expire_SmsNumbers = "";

	private static final String CONFIG = "antispam_config";

	/** The stored value of the key ("lastintag", "expiredtag", "systime"), "" when never stored. */
	public static String execService(String key, Context context) {
		return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).getString(key, "");
	}

	public void UpdateConfig(String key, String value, Context context) {
		context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** A time in ms as "yyyy-MM-dd"; other text is returned as it is. */
	public static String getDate(String ms) {
		try {
			// A new formatter is made on each call because SimpleDateFormat is not thread-safe,
			// and it uses the device's default time zone. Non-numeric text such as "abc" comes
			// back unchanged, while null fails at trim with a NullPointerException that is not
			// caught.
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(ms.trim())));
		} catch (NumberFormatException e) {
			return ms;
		}
	}

	/** Downloads what changed in the cloud black list into the static fields. */
	public int downNetBlack(Context context) {
		// Without a network no request is made.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			return 1;
		}
		// The stored tags tell the server where the last sync stopped.
		String body = post(UrlConfig.getBlackNoListSyncUrl(), "lastintag", execService("lastintag", context),
				"expiredtag", execService("expiredtag", context));
		// Null means the server was unreachable or did not answer 200; the static fields keep
		// their previous values.
		if (body == null) {
			return 0;
		}
		// The fields are cleared before parsing, so an element missing from the answer reads as ""
		// instead of keeping old numbers; a parse failure returns 0 but may leave some fields
		// filled.
		Lastin_CallNumbers = Lastin_SmsNumbers = Lastin_tag = "";
		Expire_CallNumbers = Expire_SmsNumbers = Expire_tag = "";
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(body));
			// part remembers the enclosing section. Because the else branches handle every part
			// other than lastin, a call or sms element seen before any section (part still null)
			// fills the Expire fields.
			String part = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if ("lastin".equals(name) || "expire".equals(name)) {
					part = name;
					// A section without a tag attribute stores "".
					String tag = parser.getAttributeValue(null, "tag");
					if ("lastin".equals(name)) {
						Lastin_tag = tag == null ? "" : tag;
					} else {
						Expire_tag = tag == null ? "" : tag;
					}
				} else if ("call".equals(name) || "sms".equals(name)) {
					// nextText returns the element's text, and trimming makes whitespace-only
					// content count as empty.
					String numbers = parser.nextText().trim();
					if ("lastin".equals(part)) {
						if ("call".equals(name)) {
							Lastin_CallNumbers = numbers;
						} else {
							Lastin_SmsNumbers = numbers;
						}
					} else if ("call".equals(name)) {
						Expire_CallNumbers = numbers;
					} else {
						Expire_SmsNumbers = numbers;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		// Only numbers count as a change; an answer that holds nothing but new tags returns 3.
		boolean added = Lastin_CallNumbers.length() > 0 || Lastin_SmsNumbers.length() > 0;
		boolean dropped = Expire_CallNumbers.length() > 0 || Expire_SmsNumbers.length() > 0;
		return added || dropped ? 2 : 3;
	}

	/** Replaces the SMS rule library with the server's when it is newer; keeps its build date in "systime". */
	public int downsys(Context context) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			return 1;
		}
		String path = context.getFilesDir().getAbsolutePath() + "/rule_store.sys";
		AtomicReference<RuleFileHeader> installed = new AtomicReference<RuleFileHeader>();
		// getRuleFileInfo returns 0 when it could read the header into installed; otherwise
		// version "0" is sent so that any server file counts as newer. An installed version 5, for
		// example, is sent as "5".
		String version = SmsChecker.getRuleFileInfo(context, path, installed) == 0
				? String.valueOf(installed.get().version) : "0";
		// The stored build date goes along as "time"; the date is written back below after a
		// successful swap.
		String body = post(UrlConfig.getRuleStoreUrl(), "version", version, "time", execService("systime", context));
		if (body == null) {
			return 0;
		}
		// An empty or whitespace-only answer, including post's "" for a missing body, means
		// nothing newer.
		if (body.trim().length() == 0) {
			return 3;
		}
		try {
			// The download goes to a ".new" file beside the rule file, so the installed file is
			// replaced only after the download is checked.
			File download = new File(path + ".new");
			FileOutputStream out = new FileOutputStream(download);
			out.write(body.getBytes("UTF-8"));
			out.close();
			AtomicReference<RuleFileHeader> header = new AtomicReference<RuleFileHeader>();
			// The download is rejected if its header cannot be read or if it is not newer. With
			// installed version 5, a download of version 5 is deleted and returns 3, while version
			// 6 is renamed into place.
			if (SmsChecker.getRuleFileInfo(context, download.getPath(), header) != 0
					|| header.get().version <= Integer.parseInt(version)) {
				download.delete();
				return 3;
			}
			// A failed rename returns 0 and leaves the ".new" file, which the next download's
			// FileOutputStream overwrites.
			if (!download.renameTo(new File(path))) {
				return 0;
			}
			// The header's time is stored as yyyy-MM-dd through getDate and is sent as "time" on
			// the next request.
			UpdateConfig("systime", getDate(String.valueOf(header.get().time)), context);
			return 2;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** The answer's text, null when the server did not answer 200. */
	private static String post(String url, String name, String value, String name2, String value2) {
		PostMethod post = HttpHelper.sendPost(url, name, value, name2, value2);
		try {
			// Callers map this null to result 0.
			if (post == null || post.getStatusCode() != 200) {
				return null;
			}
			InputStream in = post.getResponseBodyAsStream();
			if (in == null) {
				return "";
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// The body is read in 4 KB chunks until the end of the stream.
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			// The text is always decoded as UTF-8, whatever charset the response declares.
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (post != null) {
				// The connection is released on every path, including the early return for a
				// non-200 answer.
				post.releaseConnection();
			}
		}
	}
}
