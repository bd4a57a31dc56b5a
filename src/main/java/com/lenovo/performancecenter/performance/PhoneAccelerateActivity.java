/*
 * Shows current memory use on an arc gauge and lets the user stop running apps to free memory. On
 * resume, the screen offers a start button only when at least one running launcher app is found
 * and the last boost is more than 15 seconds old. Pressing start runs loadBoostableApps on a
 * background thread and posts its list to ResultHandler after a 2000 ms delay. The handler then
 * fills the grid, relabels the button and animates the gauge. The button's text doubles as the
 * state between the start and done phases, and the back paths return to the main tab screen and
 * finish this activity.
 */
package com.lenovo.performancecenter.performance;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.cleanmanager.CleanMainActivity;
import com.lenovo.performance.process.RunningAppItem;
import com.lenovo.performance.process.RunningAppManager;
import com.lenovo.performance.system.CommonUtils;
import com.lenovo.performance.system.MemInfo;
import com.lenovo.performance.view.ArcArea;
import com.lenovo.performance.view.GridViewArea;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.MainTab.ZendeRenMainActivity;
import com.lenovo.safecenter.utils.ActivityTracker;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import galdevio.app.GaldevioActivity;
import galdevio.app.GaldevioActivityManager;

public class PhoneAccelerateActivity extends GaldevioActivity implements
		View.OnClickListener {
	/** showing status area */
	private ArcArea arcArea;
	private TextView statusText;
	/** button */
	private Button actionButton;

	private LinearLayout taskEntryLayout;
	private LinearLayout resultLayout;
	/** APP list container */
	LinearLayout appListLayout;
	private GridViewArea appGrid;

	private GaldevioActivityManager galdevioManager;
	private RunningAppManager appScanner;
	private MemInfo memoryInfo = new MemInfo();
	private ResultHandler resultHandler = new ResultHandler();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phone_accelerate);

		((TextView) (findViewById(R.id.title_text)))
				.setText(R.string.phone_accelerate_title);
		findViewById(R.id.title_back).setOnClickListener(this);
		ImageView administration = (android.widget.ImageView)(findViewById(
				R.id.whitelist_button));
		administration.setBackgroundResource(R.drawable.whitelist_icon);
		administration.setVisibility( View.VISIBLE);
		administration.setOnClickListener(this);
		/** find controls */
		arcArea = (ArcArea) findViewById(R.id.arc_area);
		statusText = (TextView) findViewById(R.id.status_text);
		actionButton = (Button) findViewById(R.id.action_button);
		actionButton.setOnClickListener(this);

		taskEntryLayout = (LinearLayout) findViewById(R.id.task_entry_layout);
		taskEntryLayout.setOnClickListener(this);
		resultLayout = (LinearLayout) findViewById(R.id.result_layout);

		appListLayout = (LinearLayout) findViewById(R.id.app_list_layout);
		appGrid = (GridViewArea) findViewById(R.id.app_grid);

		findViewById(R.id.clean_entry).setOnClickListener(this);
		findViewById(R.id.boot_speed_entry).setOnClickListener(this);
		// The cast assumes the service registered under this name is a GaldevioActivityManager;
		// loadBoostableApps relies on it to stop packages.
		galdevioManager = (GaldevioActivityManager) getSystemService("galdevio_activity");
		appScanner = new RunningAppManager(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.trackResume(this);
		// The total memory is divided by 1024 before it sets the threshold, so a total of
		// 2,097,152 gives 2048.
		arcArea.setThresholdFromRam(memoryInfo.getTotalMemory() / 1024L);
		arcArea.setProgress(memoryInfo.getMemUsagePercent());

		// update controls
		statusText.setVisibility(View.VISIBLE);
		statusText.setText(R.string.accelerate_status_initial);
		actionButton.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
		taskEntryLayout.setVisibility(View.GONE);
		appGrid.setVisibility(View.GONE);

		ArrayList<String> apps;
		// Elapsed is the time since the last boost recorded by setLastBoostTime in onClick.
		final long elapsed = System.currentTimeMillis()
				- CommonUtils.getLastBoostTime(this);
		// A rescan happens only after 15 s, or when the stored time is not in the past. For
		// example, a boost 10,000 ms ago gives an empty list and the "nothing to do" text. A
		// negative elapsed value still triggers a rescan.
		if (elapsed > 15000 || elapsed <= 0) {
			apps = RunningAppManager.getRunningLauncherAppList(this);
		} else {
			apps = new ArrayList<String>();
		}

		if (apps.size() == 0) {
			statusText.setText(R.string.accelerate_nothing_to_do);
			appListLayout.setVisibility(View.VISIBLE);
		} else {
			statusText.setVisibility(View.GONE);
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setText(R.string.accelerate_start);
			resultLayout.setVisibility(View.VISIBLE);
			taskEntryLayout.setVisibility(View.VISIBLE);
			appListLayout.setVisibility(View.VISIBLE);
			TextView txtAppsCount = ((TextView) findViewById(R.id.apps_count_text));
			txtAppsCount.setText(Html.fromHtml(getString(R.string.running_apps_count,
					apps.size())));
		}
	}

	@Override
	protected void onPause() {
		arcArea.stopAnimation();
		ActivityTracker.trackPause(this);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_back) {

			initApplication();

		} else if (id == R.id.whitelist_button) {
			Intent intent = new Intent(
					"com.lenovo.safecenter.action.START_PERFWHITELISTACTIVITY");
			this.startActivity(intent);
		} else if (id == R.id.action_button) {

			// The button text identifies the phase. ResultHandler changes it to accelerate_done,
			// so a second press takes the done branch instead of starting again.
			if (actionButton.getText().equals(getString(R.string.accelerate_start))) {

				// begin in a new thread
				new Thread() {
					// Scanning and stopping happen off the UI thread. Only the result crosses back
					// to the UI, through the handler message with what = 1.
					public final void run() {
						// loading applications to boost
						ArrayList<RunningAppItem> runningApps = loadBoostableApps();

						// get a message and show them
						Message msg = resultHandler.obtainMessage(1);
						msg.obj = runningApps;
						// The 2000 ms delay gives the loading animation time to play even when the
						// scan finishes quickly.
						resultHandler.sendMessageDelayed(msg, 2000);

					};
				}.start();

				// change button's state
				actionButton.setEnabled(false);
				// boosting animations
				Animation out = AnimationUtils
						.loadAnimation(this, R.anim.grid_show);
				Animation in = AnimationUtils
						.loadAnimation(this, R.anim.list_hide);
				// Hiding the list when its animation ends keeps it gone, because the animation
				// alone does not change the view's visibility.
				in.setAnimationListener(new Animation.AnimationListener() {
					// app list frame container
					@Override
					public final void onAnimationStart(Animation animation) {
					}

					@Override
					public final void onAnimationRepeat(Animation animation) {
					}

					@Override
					public final void onAnimationEnd(Animation animation) {
						appListLayout.setVisibility(View.GONE);
					}
				});
				appListLayout.startAnimation(in);

				// app grid container
				appGrid.showLoading();
				appGrid.setVisibility(View.VISIBLE);
				appGrid.startAnimation(out);
				// update the time of last boost
				CommonUtils.setLastBoostTime(this, System.currentTimeMillis(), 1);
				ActivityTracker.trackAccelerate(this);
			} else if (actionButton.getText().equals(
					getString(R.string.accelerate_done))) {
				initApplication();
			}

		} else if (id == R.id.task_entry_layout) {
			Intent intent = new Intent(this, TaskManagerActivity.class);
			startActivity(intent);

		}
		else if (id == R.id.clean_entry) {
			Intent intent = new Intent(this,
					CleanMainActivity.class);
			startActivity(intent);

		} else if (id == R.id.boot_speed_entry) {
			Intent intent = new Intent(this, BootSpeedActivity.class);
			startActivity(intent);

		}
	}

	// detect back button click down
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// return to main screen
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			initApplication();
		}
		// After launching the main screen and finishing, the key is still passed to the default
		// handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Both back paths and the done button go through this method, so all of them return to the
	 * main tab screen rather than to whatever activity lies below this one.
	 */
	private void initApplication() {
		Intent intent = new Intent(this, ZendeRenMainActivity.class);
		this.startActivity(intent);
		finish();
	}

	/**
	 * The method builds labelled, iconed items for the apps to show in the grid, and it calls
	 * forceStop for every package in the scan. It runs on the worker thread started in onClick.
	 */
	private ArrayList<RunningAppItem> loadBoostableApps() {
		ArrayList<RunningAppItem> runningAppInfo = new ArrayList<RunningAppItem>();
		HashMap<String, int[]> runningApps = appScanner.getRunningAppInfo();
		PackageManager pm = this.getPackageManager();
		ApplicationInfo appInfo;
		String pkg;
		String appLabel;
		SoftReference<Bitmap> appIcon;
		for (Map.Entry<String, int[]> element : runningApps.entrySet()) {
			pkg = element.getKey();

			// Index 2 of the value array decides whether the app appears in the result, and index
			// 1 is passed to the RunningAppItem constructor. Entries with any other flag are
			// stopped but not listed.
			if (element.getValue()[2] == 1) {
				try {
					appInfo = pm.getApplicationInfo(pkg, 0);
					// Concatenating with an empty string turns the CharSequence label into a
					// String.
					appLabel = "" + appInfo.loadLabel(pm);
					appIcon = new SoftReference<Bitmap>(
							CommonUtils.drawableToBitmap(appInfo
									.loadIcon(pm)));
					RunningAppItem item = new RunningAppItem(pkg,
							element.getValue()[1]);
					item.setLabelAndIcon(appLabel, appIcon.get());
					runningAppInfo.add(item);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}

			// finally, force stop running app
			galdevioManager.forceStop(pkg);
		}

		return runningAppInfo;
	}

	/**
	 * The handler is created while the activity object is being built, so it binds to that
	 * thread's Looper. Its handleMessage updates views there, not on the scan thread.
	 */
	final class ResultHandler extends Handler {
		@Override
		public final void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			// The case-1 message is the only one sent, from the start branch of onClick, and its
			// obj holds the list returned by loadBoostableApps.
			case 1:
				@SuppressWarnings("unchecked")
				ArrayList<RunningAppItem> apps = (ArrayList<RunningAppItem>) message.obj;
				appGrid.showApps(apps);
				actionButton.setText(R.string.accelerate_done);
				actionButton.setEnabled(true);
				// The gauge animates to a freshly read usage value, so it reflects memory after
				// the stopped packages.
				arcArea.animateTo(memoryInfo.getMemUsagePercent());
				break;
			default:
				break;
			}
		}
	}
}
