/*
 * Forwards a category and an action to AnalyticsTracker.trackEvent with no label.
 */
package com.zenderen.utils.analytics;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

/** User-action events (category, action) handed to the analytics tracker. */
public final class StatsLogger {
	private StatsLogger() {
	}

	public static void track(String category, String action) {
		AnalyticsTracker.trackEvent(category, action, null);
	}
}
