/*
 * Handles OK in the auto-correction frequency dialog: turns the activity's frequencyIndex into a
 * CorrectFrequency, stores it, resets the card's correction and rebuilds the activity's list.
 */
package com.lenovo.safecenter.net.ui;

import android.content.DialogInterface;

import zenderen.modulelib.netmonitor.sms.AutoCorrectSettings;
import zenderen.modulelib.netmonitor.sms.AutoCorrectSettings.CorrectFrequency;

final class AutoFrequencyListener implements DialogInterface.OnClickListener {
	final NetSetting setting;

	AutoFrequencyListener(NetSetting netSetting) {
		setting = netSetting;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AutoCorrectSettings.CorrectFrequency correctFrequency;

		// Index 0 is every day, 1 is three days and 2 is weekly; any other index turns automatic
		// correction off.
		if (setting.frequencyIndex == 0) {
			correctFrequency = CorrectFrequency.EVERY_DAY;
		} else {
			if (setting.frequencyIndex == 1) {
				correctFrequency = CorrectFrequency.THREE_DAYS;
			} else {
				if (setting.frequencyIndex == 2) {
					correctFrequency = CorrectFrequency.WEEKLY;
				} else {
					correctFrequency = CorrectFrequency.OFF;
				}
			}
		}
		// The frequency is saved before the reset and refresh, so refresh reads the new value.
		setting.trafficSetting.setAutoFrequency(correctFrequency);
		setting.trafficManager.saveAutoCorrectSettings(setting.context,
				setting.trafficSetting);
		setting.netMonitor.getTrafficStatsApi(setting.context).resetSimCorrection(
				setting.context, setting.simInfo);
		setting.refresh();
	}
}
