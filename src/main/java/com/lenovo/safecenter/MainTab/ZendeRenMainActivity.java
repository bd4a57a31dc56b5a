/*
 * Sets the main content first, then the menu behind it, then binds the health panel to its view.
 * The tile fragments, the tools page and the settings list are added in one transaction only on a
 * fresh start. After a recreation the fragment manager restores them, so adding them again would
 * duplicate every tile. The health panel follows the activity's resume, pause and destroy calls.
 */
package com.lenovo.safecenter.MainTab;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.HealthCheck.HealthCheckPanel;
import com.lenovo.safecenter.Laboratory.MyProcessObserver;
import com.lenovo.safecenter.MainTab.base.SlidingFragmentActivity;
import com.lenovo.safecenter.MainTab.fragment.HomepageAdvertiseInterceptFragment;
import com.lenovo.safecenter.MainTab.fragment.HomepageAntiThiefFragment;
import com.lenovo.safecenter.MainTab.fragment.HomepageAppManagerFragment;
import com.lenovo.safecenter.MainTab.fragment.HomepageChargeSafeFragment;
import com.lenovo.safecenter.MainTab.fragment.HomepageFileShareFragment;
import com.lenovo.safecenter.MainTab.fragment.HomepageHarassInterceptFragment;
import com.lenovo.safecenter.MainTab.fragment.HomepageKillVirusFragment;
import com.lenovo.safecenter.MainTab.fragment.HomepageLenovoBatteryFragment;
import com.lenovo.safecenter.MainTab.fragment.HomepagePhoneAccelerateFragment;
import com.lenovo.safecenter.MainTab.fragment.HomepagePrivacySafeFragment;
import com.lenovo.safecenter.MainTab.fragment.HomepageSafebackupFragment;
import com.lenovo.safecenter.MainTab.fragment.HomepageSettingListFragment;
import com.lenovo.safecenter.MainTab.fragment.HomepageToolsFragment;
import com.lenovo.safecenter.MainTab.fragment.HomepageToolsFragmentnew;
import com.lenovo.safecenter.MainTab.fragment.HomepageTrafficMonitorFragment;

/**
 * The main screen: the one-key health check and the home tiles, one fragment each, with the tools
 * grid below them, above the settings menu that slides in from the title bar's menu button. As the
 * older main screen did, it starts safe payment's foreground watch when its switch is on.
 */
public class ZendeRenMainActivity extends SlidingFragmentActivity {
	private HealthCheckPanel healthPanel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zenderen_main);
		// Inflated with no parent. Its menu_frame container is filled later by the settings list
		// fragment in the transaction below.
		setBehindContentView(getLayoutInflater().inflate(R.layout.zenderen_menu, null));
		// Must come after setContentView, since the panel is given a view looked up by id in that
		// layout.
		healthPanel = new HealthCheckPanel(this, findViewById(R.id.health_panel));
		findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the menu when it is closed and closes it when it is open.
				getSlidingMenu().toggle();
			}
		});
		// Safe payment's foreground watch runs while its switch is on.
		if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("safepaymen_on", true)) {
			// Runs on every creation, including recreations. The observer is a single per-process
			// instance, and the default of true means an unset switch still starts the watch.
			MyProcessObserver.getDefault(getApplicationContext()).register();
		}
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// The tiles are added to home_tiles in this array order, so reordering the array
			// changes the order in which they are added.
			for (Fragment tile : new Fragment[] {
					new HomepagePrivacySafeFragment(), new HomepageHarassInterceptFragment(),
					new HomepageTrafficMonitorFragment(), new HomepageKillVirusFragment(),
					new HomepageAntiThiefFragment(), new HomepagePhoneAccelerateFragment(),
					new HomepageAppManagerFragment(), new HomepageAdvertiseInterceptFragment(),
					new HomepageChargeSafeFragment(), new HomepageFileShareFragment(),
					new HomepageSafebackupFragment(), new HomepageLenovoBatteryFragment(),
					new HomepageToolsFragment() }) {
				transaction.add(R.id.home_tiles, tile);
			}
			transaction.add(R.id.tools_page, new HomepageToolsFragmentnew());
			transaction.add(R.id.menu_frame, new HomepageSettingListFragment());
			// A single commit adds all 15 fragments together: 13 tiles, the tools page and the
			// menu list. The commit is asynchronous, so the fragments are not yet attached when
			// onCreate() returns.
			transaction.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		healthPanel.onResume();
	}

	@Override
	protected void onPause() {
		// The panel is paused and destroyed before super, the mirror of onResume, where it resumes
		// after super.
		healthPanel.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		healthPanel.onDestroy();
		super.onDestroy();
	}
}
