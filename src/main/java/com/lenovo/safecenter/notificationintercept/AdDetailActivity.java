/*
 * Detail screen for one app's ad findings, looked up by the pkg extra through the inherited
 * dataManager. Views are found in onCreate, while all visibility and text decisions run in
 * onResume from the AdapkBean, so they are reapplied each time the screen returns to the
 * foreground. A missing bean leaves the layout as inflated.
 */
package com.lenovo.safecenter.notificationintercept;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.notificationintercept.data.AdapkBean;
import com.lenovo.safecenter.utils.ActivityTracker;

public class AdDetailActivity extends AdBaseActivity {

	private LinearLayout adTipLayout;
	private LinearLayout adInlineLayout;
	private LinearLayout adNotiLayout;
	private TextView plantCountView;
	private TextView plantNameView;
	private TextView adHintView;

	private AdapkBean appInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.noti_detail_layout);
		Intent intent = getIntent();
		// The extras must carry a pkg string. The bean looked up from it may be null, and onResume
		// handles that by returning early.
		String pkg = intent.getExtras().getString("pkg");
		appInfo = dataManager.getAdapkInfo(pkg);

		adTipLayout = (LinearLayout) findViewById(R.id.ad_tip_layout);
		adInlineLayout = (LinearLayout) findViewById(R.id.inline_layout);
		adNotiLayout = (LinearLayout) findViewById(R.id.noti_layout);
		plantCountView = (TextView) findViewById(R.id.ad_plant_count);
		plantNameView = (TextView) findViewById(R.id.ad_plant_name);
		adHintView = (TextView) findViewById(R.id.ad_plant_hint);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.trackResume(this);
		if (null == appInfo) {
			return;
		}
		setTitleText(appInfo.getLabel());
		// If the app has neither inline nor notification ads flagged, the inline section is hidden
		// and the plant details below are skipped.
		if (0 == appInfo.getAdInline() && 0 == appInfo.getNotiAd()) {
			adInlineLayout.setVisibility(View.GONE);
			return;
		}
		
		// The tip and notification rows show only when NotiAd is exactly 1.
		if (1 == appInfo.getNotiAd()) {
			adTipLayout.setVisibility(View.VISIBLE);
			adNotiLayout.setVisibility(View.VISIBLE);
			adHintView.setText(getString(R.string.ad_notiaction_hint_for_noti));
		} else {
			adNotiLayout.setVisibility(View.GONE);
			adTipLayout.setVisibility(View.GONE);
		}
		
		String plantStr = appInfo.getAdPlantName();
		// Plant names come as one comma-separated string. For example, "a,b,c" splits into 3
		// parts, so the count text gets 3 and the raw string is shown unchanged. A null or blank
		// value hides the name view.
		if (null != plantStr && !"".equals(plantStr.trim())) {
			try {
				String[] mPlantArray = plantStr.split(",");
				plantCountView.setText(Html.fromHtml(getString(
						R.string.ad_package_count, mPlantArray.length)));
				plantNameView.setText(plantStr);
				plantNameView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				plantNameView.setVisibility(View.GONE);
				e.printStackTrace();
			}
		} else {
			plantNameView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		ActivityTracker.trackPause(this);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
