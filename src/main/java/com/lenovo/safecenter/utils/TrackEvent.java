/*
 * Passes page resume and pause events of an Activity straight to AnalyticsTracker, and disables
 * the tracker on shutdown.
 */
package com.lenovo.safecenter.utils;

import android.app.Activity;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

/** Page tracking of the first-generation screens, handed to the analytics tracker. */
public final class TrackEvent {
    private TrackEvent() {
    }

    public static void trackResume(Activity activity) {
        AnalyticsTracker.trackPageResume(activity);
    }

    public static void trackPause(Activity activity) {
        AnalyticsTracker.trackPagePause(activity);
    }

    /** On leaving the app: the tracker stops sending until it is enabled again. */
    public static void shutdown() {
        AnalyticsTracker.disable();
    }
}
