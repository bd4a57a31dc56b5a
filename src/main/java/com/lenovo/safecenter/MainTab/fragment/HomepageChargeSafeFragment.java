/*
 * Homepage tile for charge safety that shows a badge while a new-feature flag is pending. On each
 * resume, onResume asks NewFlagUtils whether new_flag_module_charge_safe is set, shows or hides
 * the badge, and hides the summary line. A click clears that flag before opening the charge safety
 * screen, so the badge is gone the next time the tile resumes.
 */
package com.lenovo.safecenter.MainTab.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.utils.NewFlagUtils;
import com.lenovo.safecenter.R;

public class HomepageChargeSafeFragment extends Fragment {
	private View view;
	private ImageView newFlagBadge, backgroundIcon;
	private TextView titleView;
	private TextView summaryView;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is cleared under new_flag_module_charge_safe, the same key that
				// onResume checks, so the two strings must stay identical or the badge never
				// disappears.
				NewFlagUtils.clearNewFlag(getActivity(), "new_flag_module_charge_safe",
						"itemChargeSafe");
				HomepageChargeSafeFragment.this
						.startActivity(new Intent().setClassName(getActivity(), "com.lenovo.safecenter.AppsManager.ChargeSafeNew"));
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.homepage_charge_safe_item,
				container, false);
		
		newFlagBadge = (ImageView) view.findViewById(R.id.item_new_flag);
		backgroundIcon = (ImageView) view.findViewById(R.id.item_icon);
		backgroundIcon.setBackgroundResource(R.drawable.ic_charge_safe);
		titleView = (TextView) view.findViewById(R.id.item_name);
		titleView.setText(R.string.charge_safe);
		summaryView = (TextView) view.findViewById(R.id.item_summary);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (NewFlagUtils.hasNewFlag(getActivity(), "new_flag_module_charge_safe")) {
			newFlagBadge.setVisibility(View.VISIBLE);
		} else {
			newFlagBadge.setVisibility(View.GONE);
		}
		
		// The summary view is hidden on every resume, whatever the flag state.
		summaryView.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
