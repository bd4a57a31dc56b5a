/*
 * Opens the correction settings screen for the activity's current card when the correction
 * dialog's setting row is clicked.
 */
package com.lenovo.safecenter.net.ui;

import android.view.View;

final class OpenCorrectListener implements View.OnClickListener {
	final NetSetting setting;

	OpenCorrectListener(NetSetting netSetting) {
		setting = netSetting;
	}

	@Override
	public void onClick(View v) {
		setting.openCorrectSetting(setting.simInfo);
	}

}
