/*
 * Homepage tile for harassment interception. It registers with the shared EventNotifier in
 * onActivityCreated and unregisters in onDestroy, so a destroyed tile no longer receives events.
 * It reads the blocked-SMS and blocked-call counts from static fields on AppUtils, and onResume
 * and update apply the same visibility logic. A click opens the anti-spam log with type 1 when SMS
 * were blocked, type 0 when only calls were blocked, and no type otherwise.
 */
package com.lenovo.safecenter.MainTab.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.safecenter.utils.EventNotifier;
import com.lenovo.safecenter.utils.AppUtils;

import java.util.Observable;
import java.util.Observer;
import com.lenovo.safecenter.R;

/**
 * Homepage tile for blocked calls and SMS. It shows counts from AppUtils and refreshes them
 * on resume and when EventNotifier reports a change.
 */
public class HomepageHarassInterceptFragment extends Fragment implements
		Observer {
	private View view;
	/**
	 * Parent of both count rows; it is hidden whenever neither count is positive.
	 */
	private LinearLayout container;
	private LinearLayout blockedSmsLayout, blockedCallLayout;
	private TextView smsCountView, callCountView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getActivity().getApplicationContext();
		// Registering here, after onCreateView has stored every view, means update never runs
		// against unset view fields.
		EventNotifier.getInstance().addObserver(this);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// SMS takes priority: when both counts are positive, the log opens with type 1.
				if (AppUtils.blockedSmsCount > 0) {
				 startActivity(new Intent().setClassName(getActivity(), "com.lenovo.safecenter.lenovoAntiSpam.fragment.AntiSpamLogActivity")
				 .putExtra("type",
				 1));
				} else if (AppUtils.blockedCallCount > 0) {
				 startActivity(new Intent().setClassName(getActivity(), "com.lenovo.safecenter.lenovoAntiSpam.fragment.AntiSpamLogActivity").putExtra(
				 "type", 0));
				} else {
				 startActivity(new Intent().setClassName(getActivity(), "com.lenovo.safecenter.lenovoAntiSpam.fragment.AntiSpamLogActivity"));
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.homepage_harass_intercept_item, container, false);

		ImageView iconImageView = (ImageView) view
				.findViewById(R.id.item_icon);
		TextView itemTextView = (TextView) view
				.findViewById(R.id.item_name);
		iconImageView.setImageResource(R.drawable.ic_harass_intercept);
		this.container = (LinearLayout) view
				.findViewById(R.id.intercept_count_container);
		blockedSmsLayout = (LinearLayout) view
				.findViewById(R.id.blocked_sms_layout);
		blockedCallLayout = (LinearLayout) view.findViewById(R.id.blocked_call_layout);
		smsCountView = (TextView) view.findViewById(R.id.blocked_sms_count);
		callCountView = (TextView) view.findViewById(R.id.blocked_call_count);
		itemTextView.setText(R.string.harass_intercept);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().getApplicationContext();
		EventNotifier.getInstance().deleteObserver(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Example: with SMS 0 and calls 3, the container is shown, the SMS row is hidden and the
		// call row reads 3. When both counts are 0 or below, the container is hidden and the row
		// texts keep their old values.
		if (AppUtils.blockedSmsCount <= 0 && AppUtils.blockedCallCount <= 0) {
			container.setVisibility(View.GONE);
		} else {
			container.setVisibility(View.VISIBLE);

			if (AppUtils.blockedSmsCount > 0) {
				smsCountView.setText(AppUtils.blockedSmsCount + "");
				blockedSmsLayout.setVisibility(View.VISIBLE);
			} else {
				blockedSmsLayout.setVisibility(View.GONE);
			}

			if (AppUtils.blockedCallCount > 0) {
				callCountView.setText(AppUtils.blockedCallCount + "");
				blockedCallLayout.setVisibility(View.VISIBLE);
			} else {
				blockedCallLayout.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Observer callback from EventNotifier. It acts only on an Integer argument equal to 53 or 54,
	 * and then repeats the onResume rendering with the current AppUtils counts. Any other value,
	 * or a payload that is not an Integer, changes nothing.
	 */
	@Override
	public void update(Observable arg0, Object arg1) {
		if (arg1 instanceof Integer) {
			switch ((Integer) arg1) {
			case 53:
			case 54:
				if (AppUtils.blockedSmsCount <= 0 && AppUtils.blockedCallCount <= 0) {
					container.setVisibility(View.GONE);
				} else {
					container.setVisibility(View.VISIBLE);

					if (AppUtils.blockedSmsCount > 0) {
						smsCountView.setText(AppUtils.blockedSmsCount + "");
						blockedSmsLayout.setVisibility(View.VISIBLE);
					} else {
						blockedSmsLayout.setVisibility(View.GONE);
					}

					if (AppUtils.blockedCallCount > 0) {
						callCountView.setText(AppUtils.blockedCallCount + "");
						blockedCallLayout.setVisibility(View.VISIBLE);
					} else {
						blockedCallLayout.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
