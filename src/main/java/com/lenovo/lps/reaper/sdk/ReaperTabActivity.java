/*
 * TabActivity base class wired to the tracker like ReaperActivity. Creating one while no current
 * activity is recorded initializes the tracker and makes it current; each resume and pause is
 * tracked as a page view named by the subclass's simple class name; destroy removes it from the
 * session's activities and clears the current slot only when it held that slot.
 */
package com.lenovo.lps.reaper.sdk;

import android.app.TabActivity;
import android.os.Bundle;

import com.lenovo.lps.reaper.sdk.monitor.AppSessionManager;

public class ReaperTabActivity extends TabActivity {

    private AppSessionManager appSessionManager;
    private AnalyticsTracker analyticsTracker;

    public ReaperTabActivity() {
        appSessionManager = AppSessionManager.getInstance();
        analyticsTracker = AnalyticsTracker.getInstance();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The slot is empty at startup and after the current activity is destroyed, so init may
        // run again and, in Normal mode, reset the session.
        if (appSessionManager.getCurrentActivity() == null) {
            analyticsTracker.init(this);
            appSessionManager.setCurrentActivity(this);
        }
        appSessionManager.addActivity(this);
    }

    protected void onResume() {
        super.onResume();
        analyticsTracker.trackPageResume(this);
    }

    protected void onPause() {
        analyticsTracker.trackPagePause(this);
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
        appSessionManager.removeActivity(this);
        // The current slot is left alone when another activity holds it.
        if (equals(appSessionManager.getCurrentActivity())) {
            appSessionManager.setCurrentActivity(null);
        }
    }

}
