/*
 * Homepage tile for intercepted notification ads. onCreateView inflates the layout and caches its
 * views. onResume reads the count of newly intercepted notifications from AdblockerController and
 * displays it. onClick reuses that cached count to choose where to go: a positive count opens the
 * notification record list. Otherwise the ad_first_scan default preference chooses between the ad
 * manager, started with code 0, and the notification tab screen.
 */
package com.lenovo.safecenter.MainTab.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.notificationintercept.controller.AdblockerController;

public class HomepageAdvertiseInterceptFragment extends Fragment implements View.OnClickListener,
		Animation.AnimationListener {
	private Context context;
	private View view;

	private LinearLayout firstLayout, secondLayout;
	private TextView firstTextView, secondTextView;
	private TextView countTextView;

	/**
	 * Set on every onResume and read by onClick, so a click acts on the count as it was at the
	 * last resume, not a fresh query.
	 */
	private int interceptCount;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for onResume and onClick; onResume reaches the controller through this context's
		// application context.
		context = getActivity();

		view = inflater.inflate(R.layout.homepage_advertise_intercept, container, false);

		firstLayout = (LinearLayout) view.findViewById(R.id.advertise_first_layout);
		secondLayout = (LinearLayout) view.findViewById(R.id.advertise_second_layout);
		countTextView = (TextView) view.findViewById(R.id.advertise_count);
		firstTextView = (TextView) view.findViewById(R.id.advertise_first_text);
		secondTextView = (TextView) view.findViewById(R.id.advertise_second_text);

		view.findViewById(R.id.advertise_second_text).setOnClickListener(this);
		
		firstLayout.setOnClickListener(this);
		firstTextView.setOnClickListener(this);
		secondTextView.setOnClickListener(this);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// notifications intercepted since the record list was last opened
		interceptCount = AdblockerController.getInstance(context.getApplicationContext()).getNewInterceptCount();
		countTextView.setText(String.valueOf(interceptCount));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.advertise_first_layout) {
			// Example: a count of 3 opens the record list directly, while 0 falls through to the
			// first-scan check below.
			if (interceptCount > 0)
				startActivity(new Intent().setClassName(getActivity(),
						"com.lenovo.safecenter.notificationintercept.NotificationRecordActivity"));
			else {

				// The key defaults to true, so a device that has never written ad_first_scan takes
				// the ad manager path.
				boolean firstScan = PreferenceManager
						.getDefaultSharedPreferences(context).getBoolean(
								"ad_first_scan", true);

				if (firstScan) {
					Intent intent = new Intent().setClassName(context, "com.lenovo.safecenter.notificationintercept.AdManager");
					// Only this first-scan path passes the code extra, with the value 0.
					intent.putExtra("code", 0);
					startActivity(intent);
				} else {
					startActivity(new Intent().setClassName(getActivity(), "com.lenovo.safecenter.notificationintercept.NotificationTabActivity"));
				}

			}

		} else if (id == R.id.advertise_first_text) {
		} else if (id == R.id.advertise_second_text) {
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

}
