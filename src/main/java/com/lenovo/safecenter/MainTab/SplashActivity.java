/*
 * Everything in onCreate() runs on every launch of this activity. The one delayed step is opening
 * the main screen, which is posted to a handler so that onDestroy() can cancel it.
 */
package com.lenovo.safecenter.MainTab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lenovo.desktoptoast.FloatWindowBackService;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.services.SafeCenterService;
import com.lenovo.safecenter.services.SecurityService;

/**
 * Launcher: starts the analytics session, the background services (the float window's when it is on) and
 * the ad interception's start-up work, shows the splash for a moment, then opens the main
 * screen and finishes. The app-wide start-up work runs in the application, so that services and
 * receivers get it too.
 */
public class SplashActivity extends Activity {
	/**
	 * 1500 ms, so the main screen opens 1.5 s after onCreate().
	 */
	private static final long SPLASH_MILLIS = 1500;
	private static final String AD_INTERCEPT = "com.lenovo.safecenter.notification.intercept";
	/**
	 * Created along with the activity on the main thread, so openMain runs on the UI thread.
	 */
	private final Handler handler = new Handler();
	private final Runnable openMain = new Runnable() {
		@Override
		public void run() {
			startActivity(new Intent(SplashActivity.this, ZendeRenMainActivity.class));
			// Finishing after the main screen starts takes the splash off the back stack, so back
			// from the main screen does not return here.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsTracker.smartInit(getApplicationContext());
		startService(new Intent(this, SecurityService.class));
		startService(new Intent(this, SafeCenterService.class));
		// The desktop float window comes back when its setting is on ("FLOATWINDOW_STATE_SWITCH" false).
		if (!getSharedPreferences("FloatWindow_states", 0).getBoolean("FLOATWINDOW_STATE_SWITCH", true)) {
			startService(new Intent(this, FloatWindowBackService.class));
		}
		// ad interception: the ad-blocking rules' first set-up (the receiver does it once) and the
		// sync of the cloud notification black list and ad URL lists
		sendBroadcast(new Intent(AD_INTERCEPT).setPackage(getPackageName()).putExtra("action", 4));
		// Both broadcasts are limited to this package by setPackage, so only this app's receivers
		// get the action codes 4 and 5.
		sendBroadcast(new Intent(AD_INTERCEPT).setPackage(getPackageName()).putExtra("action", 5));
		setContentView(R.layout.splash);
		handler.postDelayed(openMain, SPLASH_MILLIS);
	}

	@Override
	protected void onDestroy() {
		// Drops a pending open when the splash is destroyed within the 1.5 s delay, e.g. by back,
		// so the main screen does not appear after the user has left.
		handler.removeCallbacks(openMain);
		super.onDestroy();
	}
}
