/*
 * Sends list-page visits to the analytics tracker as a start event and an end event, both tagged
 * with the screen and the page.
 */
package com.lenovo.safecenter.antispam.utils;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

/** Page views of the list pages (a page shown inside a screen), handed to the analytics tracker. */
public final class TraceLogger {
	private TraceLogger() {
	}

	public static void onPageStart(String screen, String page) {
		AnalyticsTracker.trackEvent(screen, "pageStart", page);
	}

	public static void onPageEnd(String screen, String page) {
		AnalyticsTracker.trackEvent(screen, "pageEnd", page);
	}
}
