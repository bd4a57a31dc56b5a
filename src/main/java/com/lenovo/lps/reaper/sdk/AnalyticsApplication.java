package com.lenovo.lps.reaper.sdk;

import android.app.Application;

/*
 Via Application Class, auto initialize the analytics tracker when the app starts.
 */
public class AnalyticsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        AnalyticsTracker.getInstance();
        // Smart mode makes the activities' later init calls skip initialization.
        AnalyticsTracker.smartInit(this);
    }

}
