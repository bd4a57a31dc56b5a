/*
 * Hosts two tabs that both open HarassLog, one for call entries and one for SMS entries, differing
 * only in their intent flag value (2 or 3), title and icon. onCreate builds both tabs and then
 * picks the opening tab from the harass counters held statically in SafeCenterService. onResume
 * clears those counters, refreshes the service's harass logs, saves the counts and updates the
 * notification. When the launching intent carries a "key" string extra, each child intent is given
 * "from" = 1.
 */
package com.lenovo.safecenter.AppsManager;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.support.SafeCenterService;
import com.lenovo.safecenter.utils.Const;
import zenderen.baseui.notification.NotificationHelper;
import com.lenovo.safecenter.utils.TrackEvent;

public class HarassLogTab extends TabActivity {

	private TabHost tabHost;
	/**
	 * Set to 1 in onCreate when the launching intent has a non-null "key" string extra; both tab
	 * setup methods read it, so it must be set before they run.
	 */
	private int formNotice = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_tab_main);
		tabHost = getTabHost();

		Intent intent = getIntent();
		if (intent != null && intent.getStringExtra("key") != null) {
			formNotice = 1;
		}

		setupCallHarassLogTab();
		setupSmsHarassLogTab();

		// Runs before onResume clears the counters, so the tab choice still sees the counts the
		// service left.
		setCurrentTab(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();

		SafeCenterService.harass_call_count = 0;
		SafeCenterService.harass_msg_count = 0;
		SafeCenterService.refreshHarassLogs(HarassLogTab.this);
		Const.saveHarassLogsCount(HarassLogTab.this);
		NotificationHelper.updateTrafficNotification(HarassLogTab.this);

		TrackEvent.trackResume(HarassLogTab.this);
	}

	@Override
	protected void onPause() {
		TrackEvent.trackPause(HarassLogTab.this);
		super.onPause();
	}

	private void setupCallHarassLogTab() {
		Intent intent = new Intent(this, HarassLog.class);
		intent.setFlags(2);
		if (formNotice == 1) {
			intent.putExtra("from", 1);
		}
		tabHost.addTab(tabHost
				.newTabSpec("callharass_log")
				.setIndicator(
						createTabView(this, getString(R.string.mancallinfo),
								R.drawable.call_log,
								R.drawable.main_tab_index_bg_selector))
				.setContent(intent));
	}

	private void setupSmsHarassLogTab() {
		Intent intent = new Intent(this, HarassLog.class);
		intent.setFlags(3);
		if (formNotice == 1) {
			intent.putExtra("from", 1);
		}
		tabHost.addTab(tabHost
				.newTabSpec("smsharass_log")
				.setIndicator(
						createTabView(this, getString(R.string.mansmsinfo),
								R.drawable.message_log,
								R.drawable.main_tab_index_bg_selector))
				.setContent(intent));
	}

	/**
	 * Opens the SMS tab (index 1) only when there are no new harassing calls but some messages.
	 * For example, calls 0 and messages 3 selects tab 1, while calls 2 and messages 5 selects tab
	 * 0.
	 */
	private void setCurrentTab(Intent intent) {
		if (SafeCenterService.harass_call_count > 0) {
			tabHost.setCurrentTab(0);
		} else if (SafeCenterService.harass_msg_count > 0) {
			tabHost.setCurrentTab(1);
		} else {
			tabHost.setCurrentTab(0);
		}
		SafeCenterService.harass_call_count = 0;
		SafeCenterService.harass_msg_count = 0;
		NotificationHelper.updateTrafficNotification(HarassLogTab.this);
	}

	private View createTabView(final Context context, final String text,
			final int imgRsb, final int bgRsb) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.activity_home_tab_view, null);
		RelativeLayout bg = (RelativeLayout) view
				.findViewById(R.id.tab_widget_bg);
		ImageView img = (ImageView) view.findViewById(R.id.tab_widget_icon);
		TextView tv = (TextView) view.findViewById(R.id.tab_widget_content);
		img.setImageResource(imgRsb);
		tv.setText(text);
		bg.setBackgroundResource(bgRsb);
		return view;
	}
}
