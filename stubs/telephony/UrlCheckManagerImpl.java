/*
 * Stand-in for the vendor security SDK's URL checker (the SDK and its cloud can't be had here): it
 * looks the URL's host up in the list that ships with it (asset urlcheck_list.txt:
 * "host|verdict|description" a line; verdict as IUrlMonitorCallback.DES_ID_*). A host that is not
 * listed, or a URL without one, is normal (0).
 */
package telephony;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import model.UrlCheckResult;

public final class UrlCheckManagerImpl {
	private final Map<String, String[]> hosts = new HashMap<String, String[]>();

	public void onCreate(Context context) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("urlcheck_list.txt"), "UTF-8"));
			try {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					String[] fields = line.trim().split("\\|", 3);
					if (fields.length == 3 && !fields[0].startsWith("#")) {
						hosts.put(fields[0].toLowerCase(Locale.US), new String[] {fields[1], fields[2]});
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int checkApkUrl(String url) {
		return checkUrl(url).desId;
	}

	public UrlCheckResult checkUrl(String url) {
		String host = url == null ? null : Uri.parse(url.contains("://") ? url : "http://" + url).getHost();
		String[] entry = host == null ? null : hosts.get(host.toLowerCase(Locale.US));
		if (entry == null) {
			return new UrlCheckResult(url, 0, "");
		}
		return new UrlCheckResult(url, Integer.parseInt(entry[0]), entry[1]);
	}

	public Map<String, UrlCheckResult> checkUrlEx(List<String> urls) {
		Map<String, UrlCheckResult> results = new HashMap<String, UrlCheckResult>();
		if (urls != null) {
			for (String url : urls) {
				results.put(url, checkUrl(url));
			}
		}
		return results;
	}
}
