package com.lenovo.safecenter.MainTab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.MainTab.base.SlidingFragmentActivity;
import com.lenovo.safecenter.MainTab.fragment.HomepageSettingListFragment;

/**
 * The main screen: the home tiles, one fragment each, above the settings menu that slides in from
 * the title bar's menu button.
 */
public class ZendeRenMainActivity extends SlidingFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zenderen_main);
		setBehindContentView(getLayoutInflater().inflate(R.layout.zenderen_menu, null));
		findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSlidingMenu().toggle();
			}
		});
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			for (Fragment tile : new Fragment[] {
			}) {
				transaction.add(R.id.home_tiles, tile);
			}
			transaction.add(R.id.menu_frame, new HomepageSettingListFragment());
			transaction.commit();
		}
	}
}
