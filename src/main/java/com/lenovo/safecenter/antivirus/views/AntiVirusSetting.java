/*
 * Settings screen with three antivirus switches whose state lives in an AntivirusSettings store.
 * onCreate wires each switch icon to a click listener that flips the matching flag in the store
 * and then calls refreshSwitches. refreshSwitches rereads all three flags and redraws every icon
 * and the auto-scan status line, so the screen keeps no copy of the state. Turning off auto scan
 * or the real-time switch first asks for confirmation in a CustomDialog. Turning either on, and
 * toggling the cloud switch either way, takes effect at once, and only auto-scan changes are also
 * reported through EventNotifier.
 */
package com.lenovo.safecenter.antivirus.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.antivirus.settings.AntivirusSettings;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.platform.BaseTitleActivity;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.EventNotifier;

public class AntiVirusSetting extends BaseTitleActivity {

	/**
	 * The store that every switch handler writes and that refreshSwitches reads; it is created in
	 * onCreate before any listener can fire.
	 */
	AntivirusSettings antiVirusConfig;
	private ImageView realtimeSwitchIcon;
	private ImageView scanSwitchIcon;
	private ImageView cloudSwitchIcon;
	private TextView descriptionText;
	private TextView statusText;
	private TextView realtimeText;
	private TextView cloudText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antivirus_setting);
		// This must exist before refreshSwitches runs below, since that method reads all three
		// flags from it.
		antiVirusConfig = new AntivirusSettings(this);
		initTitleBar(Integer.valueOf(R.drawable.title_icon), R.string.antivirus_setting_title, null);
		scanSwitchIcon = (ImageView) findViewById(R.id.scan_switch);
		statusText = (TextView) findViewById(R.id.scan_status_text);
		realtimeText = (TextView) findViewById(R.id.realtime_text);
		realtimeSwitchIcon = (ImageView) findViewById(R.id.realtime_switch);
		descriptionText = (TextView) findViewById(R.id.description_text);
		cloudText = (TextView) findViewById(R.id.cloud_text);
		cloudText.setText(normalText(R.string.cloud_scan_label).toString());
		descriptionText.setText(warningText(R.string.setting_description).toString());
		realtimeText.setText(normalText(R.string.realtime_scan_label).toString());
		cloudSwitchIcon = (ImageView) findViewById(R.id.cloud_switch);
		// Sets the first icon states from the stored flags; all three icon fields are assigned
		// above this call, because it dereferences each one.
		refreshSwitches();
		scanSwitchIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Disabling needs the user to confirm in a dialog, while enabling in the else
				// branch is applied at once.
				if (antiVirusConfig.isAutoScanEnabled()) {
					CustomDialog.DialogBuilder dialogBuilder = new CustomDialog.DialogBuilder(AntiVirusSetting.this);
					dialogBuilder.setTitle(R.string.auto_scan_dialog_title).setMessage(R.string.auto_scan_disable_message)
							.setPositiveButtonColored(false).setNegativeButtonColored(true)
							.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Only the OK button writes the flag, so dismissing or
									// cancelling leaves auto scan on and the icon unchanged.
									antiVirusConfig.setAutoScanEnabled(false);
									// Auto-scan changes are the only ones passed to EventNotifier;
									// the real-time and cloud handlers make no such call.
									EventNotifier.getInstance().onSettingChanged();
									refreshSwitches();
								}
							}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

								// Cancel does nothing, so the current setting stays as it was.
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				} else {
					antiVirusConfig.setAutoScanEnabled(true);
					EventNotifier.getInstance().onSettingChanged();
					refreshSwitches();
				}

			}
		});
		realtimeSwitchIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Follows the same confirm-before-disable pattern as auto scan, but neither path
				// notifies EventNotifier.
				if (antiVirusConfig.isNetScanEnabled()) {
					CustomDialog.DialogBuilder dialogBuilder = new CustomDialog.DialogBuilder(AntiVirusSetting.this);
					dialogBuilder.setTitle(R.string.dialog_title_notice).setMessage(R.string.net_scan_disable_message)
							.setPositiveButtonColored(false).setNegativeButtonColored(true)
							.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									antiVirusConfig.setNetScanEnabled(false);
									refreshSwitches();
								}
							}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				} else {
					antiVirusConfig.setNetScanEnabled(true);
					refreshSwitches();
				}
			}
		});

		cloudSwitchIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The cloud icon is bound to the weekly-scan flag and flips it with no
				// confirmation in either direction.
				if (antiVirusConfig.isWeeklyScanEnabled()) {
					antiVirusConfig.setWeeklyScanEnabled(false);
				} else {
					antiVirusConfig.setWeeklyScanEnabled(true);
				}
				refreshSwitches();
			}
		});
	}

	@Override
	protected void onPause() {
		ActivityTracker.trackPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.trackResume(this);
	}

	/**
	 * Handles title bar clicks: the back button finishes the activity, and any other view id is
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if(vid==R.id.title_back){
			finish();
		}else{
			return;
		}
	}

	/**
	 * Sets each icon to switch_on or switch_off from its flag; the auto-scan flag also chooses
	 * which status string is shown. Every toggle path ends here, so the icons always match the
	 * store after a change.
	 */
	public final void refreshSwitches() {
		if (antiVirusConfig.isAutoScanEnabled()) {
			statusText.setText(warningText(R.string.auto_scan_on_status).toString());
			scanSwitchIcon.setImageResource(R.drawable.switch_on);
		} else {
			statusText.setText(warningText(R.string.auto_scan_off_status).toString());
			scanSwitchIcon.setImageResource(R.drawable.switch_off);
		}

		if (antiVirusConfig.isNetScanEnabled()) {
			realtimeSwitchIcon.setImageResource(R.drawable.switch_on);
		} else {
			realtimeSwitchIcon.setImageResource(R.drawable.switch_off);
		}
		if (antiVirusConfig.isWeeklyScanEnabled()) {
			cloudSwitchIcon.setImageResource(R.drawable.switch_on);
		} else {
			cloudSwitchIcon.setImageResource(R.drawable.switch_off);
		}
	}
	
	/**
	 * Wraps a string resource in a SpannableString with a warning_text_color span covering the
	 * whole string, from 0 to the length of the same resource.
	 */
	private SpannableString warningText(int resID) {
	    SpannableString warningText = new SpannableString(getString(resID));
		warningText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.warning_text_color)), 0, getString(resID).length(), 0);
		return warningText;
	}

	
	/**
	 * Builds the same kind of span as warningText but colours it with normal_text_color.
	 */
	private SpannableString normalText(int resID) {
		SpannableString warningText = new SpannableString(getString(resID));
		warningText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.normal_text_color)), 0, getString(resID).length(), 0);
		return warningText;
	}

}
