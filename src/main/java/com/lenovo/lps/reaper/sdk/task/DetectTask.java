/*
 * Builds the diagnostic "__DETECT__" event in the prepare hook, which EventSaveTask runs before it
 * stores the event. A Domain detect type collects getprop output, ping output and IP lookups for
 * the target. Any other type collects HTTP status codes for the target. Real measurements are
 * taken only while AnalyticsTracker is enabled; otherwise each result keeps the
 * "TRAFFIC_NOT_PERMITTED" placeholder. The three setters must be called before run, because
 * prepare dereferences detectType and serverConfig.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.event.Event;
import com.lenovo.lps.reaper.sdk.event.ParamMap;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.monitor.Constants;
import com.lenovo.lps.reaper.sdk.monitor.Constants.LevelConfig.Level;
import com.lenovo.lps.reaper.sdk.monitor.SystemUtils;

/**
 * This class is an extended class of EventSaveTask which override prepare() to
 * construct event.
 * 
 */
public final class DetectTask extends EventSaveTask {
	/**
	 * Target host or URL; a null or empty value still produces an event, but with an empty
	 * ParamMap.
	 */
	private String detectUrl;

	/**
	 * Domain selects the network probes; every other value, Http included, takes the else branch,
	 * and null throws a NullPointerException at the equals call.
	 */
	private Constants.DetectType detectType;

	private ServerConfigStorage serverConfig;

	@Override
	protected final void prepare() {
		if (detectType.equals(Constants.DetectType.Domain)) {
			// type Domain
			String domainName = detectUrl;
			String appToken = localConfig.getApplicationToken();
			String functionType = Constants.DetectType.Domain.toString();
			// The additional parameters hold getprop output passed through
			// SystemUtils.execShellFiltered with the filter "dns".
			String adtlParams = SystemUtils.execShellFiltered("getprop", "dns");
			String deviceToken = localConfig.getSessionId();
			String sessionToken = localConfig.getSessionToken();
			// Priority is looked up by the event name together with the detect type's name.
			Level eventLevel = serverConfig.getEventPriority(
					"__DETECT__", Constants.DetectType.Domain
							.toString());
			ParamMap mapParam = new ParamMap();
			if (domainName != null && domainName.length() > 0) {
				// The placeholders are kept when the tracker is disabled, so all four entries are
				// still written below.
				String pingIpDomain = "TRAFFIC_NOT_PERMITTED";
				String pingIpLocal = "TRAFFIC_NOT_PERMITTED";
				String addressIpDomain = "TRAFFIC_NOT_PERMITTED";
				String addressIpLocal = "TRAFFIC_NOT_PERMITTED";
				if (AnalyticsTracker.getInstance().isEnabled()) {
					String result;
					// The target is placed into a shell command line, so it is pinged only if it
					// uses host-name characters and does not start with '-', which ping would read
					// as an option.
					if (isHostName(domainName)) {
						result = SystemUtils.execShell(String.format(
								"ping -c 3 %s", domainName));
						pingIpDomain = new String(result);
					} else {
						pingIpDomain = "";
					}
					result = SystemUtils.execShell(String.format(
							"ping -c 3 %s", ""));
					pingIpLocal = new String(result);
					// The address lookup runs even when isHostName rejected the target.
					addressIpDomain = SystemUtils.lookupIpAddresses(domainName);
					addressIpLocal = SystemUtils
							.lookupIpAddresses("");
				}
				// The slots are numbered 1 to 4, and each pairs a target with its measured result.
				mapParam.put(1,
						domainName, pingIpDomain);
				mapParam.put(2,
						"", pingIpLocal);
				mapParam.put(3,
						domainName, addressIpDomain);
				mapParam.put(4,
						"", addressIpLocal);
			}
			event = new Event(appToken, "__DETECT__",
					functionType, adtlParams, 1.0, deviceToken, sessionToken,
					eventLevel, mapParam);
		} else {
			// type Http
			String urlPath = detectUrl;
			String appToken = localConfig.getApplicationToken();
			String functionType = Constants.DetectType.Http.toString();
			String adtlParams = "";
			String deviceToken = localConfig.getSessionId();
			String sessionToken = localConfig.getSessionToken();
			Level eventLevel = serverConfig.getEventPriority(
					"__DETECT__", Constants.DetectType.Http
							.toString());
			ParamMap mapParam = new ParamMap();
			// The Http branch mirrors the Domain branch with two slots, and String.valueOf turns
			// each status code into text.
			if (urlPath != null && urlPath.length() > 0) {
				String httpStatusResponse = "TRAFFIC_NOT_PERMITTED";
				String httpStatusLocal = "TRAFFIC_NOT_PERMITTED";
				if (AnalyticsTracker.getInstance().isEnabled()) {
					httpStatusResponse = String.valueOf(SystemUtils
							.getHttpStatusCode(urlPath));
					httpStatusLocal = String.valueOf(SystemUtils
							.getHttpStatusCode(""));
				}
				mapParam.put(1,
						urlPath, httpStatusResponse);
				mapParam.put(2,
						"", httpStatusLocal);
			}
			event = new Event(appToken, "__DETECT__",
					functionType, adtlParams, 1.0, deviceToken, sessionToken,
					eventLevel, mapParam);
		}

		if (!event.isSendable()) {
		}

	}

	/**
	 * The caller's length check is a precondition, since charAt(0) throws on an empty string; for
	 * example "api.host-1.net" returns true, while "-c" and "a b" return false.
	 */
	private static boolean isHostName(String host) {
		if (host.charAt(0) == '-') {
			return false;
		}
		for (int i = 0; i < host.length(); i++) {
			char c = host.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '.' || c == '-'
					|| c == ':' || c == '_')) {
				return false;
			}
		}
		return true;
	}

	/**
	 * set the instance for ServerConfigStorage.
	 * 
	 * @param serverConfig
	 *            the instance for ServerConfigStorage.
	 */
	public final void setServerConfig(ServerConfigStorage serverConfig) {
		this.serverConfig = serverConfig;
	}

	/**
	 * set the detect target host.
	 * 
	 * @param url
	 *            the detect target host.
	 */
	public final void setDetectUrl(final String url) {
		this.detectUrl = url;
	}

	/**
	 * set the detect type.
	 * 
	 * @param type
	 *            the detect type.
	 */
	public final void setDetectType(final Constants.DetectType type) {
		this.detectType = type;
	}

}
