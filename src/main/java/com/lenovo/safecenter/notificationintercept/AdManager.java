/*
 * Runs the ad scan behind an animated ScanSplitLayout and then hands off to ADInfoActivity.
 * Messages reaching uiHandler pick a step by code: 0 prepares the animations and status text, 1
 * starts the split, 2 starts a ScanThread that calls dataManager.startMonitor off the main thread,
 * and 5, sent when that call returns, stops the animation and opens the results. While the screen
 * is resumed, EventReceiver is registered with the controller so that progress and stop events
 * update the layout.
 */
package com.lenovo.safecenter.notificationintercept;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.notificationintercept.controller.AdUpdateEvent;
import com.lenovo.safecenter.notificationintercept.controller.AdblockerController;
import com.lenovo.safecenter.notificationintercept.controller.StopEvent;
import com.lenovo.safecenter.notificationintercept.support.AdDataProvider;
import com.lenovo.safecenter.notificationintercept.support.DefaultNotifyCleaner;
import com.lenovo.safecenter.notificationintercept.support.ScanSplitLayout;
import com.lenovo.safecenter.utils.ActivityTracker;

public class AdManager extends Activity {

	private ScanSplitLayout scanLayout;
	private AdDataProvider scanHelper;
	private int scanState = 0;

	private AdblockerController dataManager;
	private EventReceiver eventReceiver = new EventReceiver();

	/**
	 * Set in onResume and cleared by onBackPressed; openAdInfo checks it before clearing the
	 * first-scan flag.
	 */
	private boolean resumed;
	private Handler uiHandler = new Handler() {
		@Override
		public final void handleMessage(Message message) {
			switch (message.what) {
			case 5:
				// scan finished
				scanLayout.requestStop();
				openAdInfo();
				return;
			case 0:
				scanLayout.prepareAnimations();
				scanLayout.setStatusText(R.string.scaning);
				return;
			case 1:
				scanLayout.startSplit();
				return;
			case 2:
				new ScanThread().start();
				return;
			}

		}
	};

	/**
	 * Finishing right after launching means back from the results skips the scan screen. The
	 * ad_first_scan preference goes from true to false at most once, and only while resumed is
	 * still set.
	 */
	protected final void openAdInfo() {
		startActivity(new Intent(this, ADInfoActivity.class));
		finish();
		if (resumed) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			if (prefs.getBoolean("ad_first_scan", true)) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("ad_first_scan", false);
				editor.commit();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notiintercept_ui_ad_layout);
		scanLayout = (ScanSplitLayout) findViewById(R.id.scan_layout);
		scanLayout.setHandler(uiHandler);
		scanHelper = new DefaultNotifyCleaner();
		dataManager = AdblockerController.getInstance(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.trackResume(this);
		resumed = true;
		dataManager.register(eventReceiver);
	}

	@Override
	protected void onPause() {
		ActivityTracker.trackPause(this);
		dataManager.unregister(eventReceiver);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		String s = " AD Manager onBackPressed !! currentMills == " 
					+ System.currentTimeMillis();
		resumed = false;
		dataManager.stopMonitor();
	}

	final class ScanThread extends Thread {

		@Override
		public final void run() {
			// Blocks this worker thread until startMonitor returns; only then is message 5 posted
			// to the main-thread handler.
			dataManager.startMonitor();
			String msg = "AdScan END !!  CurrentMillis == " + System.currentTimeMillis();
			Log.i("scanlog",msg);
			uiHandler.sendEmptyMessage(5);
		}
	}

	private final class EventReceiver {

		/**
		 * Passes the icon, name and progress carried by each update event to the scan layout.
		 */
		public final void onEventMainThread(AdUpdateEvent updateEvent) {
			scanLayout.showAppInfo(updateEvent.getAppIcon(), updateEvent.getAppName(), updateEvent.getProgress());
		}

		/**
		 * A stop event starts the layout's sweep-in animation.
		 */
		public final void onEventMainThread(StopEvent stopEvent) {
			scanLayout.startSweepIn();
		}
	}
}
