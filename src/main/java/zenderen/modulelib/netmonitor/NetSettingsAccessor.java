/*
 * Reads and writes the monthly-quota, auto-correction and alert settings of one SIM card. Quota
 * and alert values are built by the TrafficInfoFactory, while the other reads and all writes go
 * straight to that card's SimPreferences. Saving a new billing day also updates the cache in
 * GlobalNetState and clears the stored correction result. Both fields are final, so each instance
 * stays bound to one card.
 */
package zenderen.modulelib.netmonitor;

import android.content.Context;

import zenderen.modulelib.netmonitor.netstats.TrafficInfoFactory;
import zenderen.modulelib.netmonitor.sms.AutoCorrectSettings;
import zenderen.modulelib.netmonitor.sms.GlobalNetState;
import zenderen.modulelib.netmonitor.sms.MonthlyQuota;
import zenderen.modulelib.netmonitor.sms.SimPreferences;
import zenderen.modulelib.netmonitor.sms.TrafficAlertSettings;
import zenderen.modulelib.netstatus.NetStatusPrefs;
import zenderen.modulelib.sim.MobileProviderInfo;
import zenderen.modulelib.sim.SimcardInfo;
import zenderen.modulelib.sim.SimcardPreferences;

public final class NetSettingsAccessor {
	private final SimcardInfo simcardInfo;
	private final TrafficInfoFactory helper;

	private NetSettingsAccessor(SimcardInfo simcardInfo,
			TrafficInfoFactory helper) {
		this.simcardInfo = simcardInfo;
		this.helper = helper;
	}

	/**
	 * getMonthlyQuota and getAlertSettings need a non-null helper; only saveMonthlyQuota checks
	 * it.
	 */
	public static NetSettingsAccessor create(SimcardInfo simcardInfo,
			TrafficInfoFactory helper) {
		return new NetSettingsAccessor(simcardInfo, helper);
	}

	public final MonthlyQuota getMonthlyQuota(Context context) {
		return helper.buildLimitInfo(context, simcardInfo);
	}

	/**
	 * Builds a new AutoCorrectSettings from the four stored values. The stored cycle reads WEEKLY
	 * when unset, not the EVERY_DAY default of a new AutoCorrectSettings.
	 */
	public final AutoCorrectSettings getAutoCorrectSettings(Context context) {
		SimPreferences prefs = SimPreferences.create(context, simcardInfo);
		AutoCorrectSettings settings = new AutoCorrectSettings();
		settings.setSmsAddress(prefs.getSmsAddress());
		settings.setSmsMessage(prefs.getSmsMessage());
		settings.setAutoNotify(prefs.isAutoCorrectNotice());
		settings.setAutoFrequency(prefs.getCorrectCycle());
		return settings;
	}

	public final TrafficAlertSettings getAlertSettings(Context context) {
		return helper.buildWarningInfo(context, simcardInfo);
	}

	/**
	 * Returns without writing when helper or context is null. The limit is written first, and the
	 * billing day only when it differs from the cached day for this card's slot (slot 0 uses Sim1,
	 * any other slot Sim2). Example: with cached day 1 on slot 0, saving day 15 stores 15, sets
	 * Sim1 to 15 and blanks the check time and inaccuracy; saving day 1 again stores only the
	 * limit. Exceptions are printed and swallowed, so steps done before one stay saved.
	 */
	public final void saveMonthlyQuota(Context context, MonthlyQuota params) {
		try {
			if ((helper == null) || (context == null))
				return;
			SimcardInfo info = simcardInfo;
			SimPreferences prefs = SimPreferences.create(context, info);
			prefs.setMonthLimitTraffic(params.getMonthlyQuotaBytes());
			if (params.getBillingDate() != (info.getSlot() == 0 ? GlobalNetState.getBalanceDaySim1()
					: GlobalNetState.getBalanceDaySim2())) {
				prefs.setBalanceSheetDate(params.getBillingDate());
				if (info.getSlot() == 0) {
					GlobalNetState.setBalanceDaySim1(params.getBillingDate());
				} else {
					GlobalNetState.setBalanceDaySim2(params.getBillingDate());
				}
				// A new billing date invalidates the last correction result
				if (info != null) {
					SimPreferences correctionPrefs = SimPreferences.create(context, info);
					correctionPrefs.setCheckTime("");
					correctionPrefs.setInaccuracy("");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void saveAutoCorrectSettings(Context context,
			AutoCorrectSettings params) {
		// Each setter commits on its own, so the four values are written one after another.
		SimPreferences prefs = SimPreferences.create(context, simcardInfo);
		prefs.setSmsMessage(params.getSmsMessage());
		prefs.setSmsAddress(params.getSmsAddress());
		prefs.setCorrectCycle(params.getAutoFrequency());
		prefs.setAutoCorrectNotice(params.isAutoNotify());
	}

	/**
	 * Only the daily limit and the warning and auto-deny flags are per SIM. The display slot and
	 * the two net-status flags go to stores not keyed by this card.
	 */
	public final void saveAlertSettings(Context context,
			TrafficAlertSettings params) {
		SimPreferences prefs = SimPreferences.create(context, simcardInfo);
		SimcardPreferences simcardPrefs = SimcardPreferences.getInstance(context);
		prefs.setEverydayLimit(params.getDailyQuotaBytes());
		prefs.setMonthFreeNotice(params.isWarningEnabled());
		prefs.setAutoDenyMode(params.isCloseNetwork());
		simcardPrefs.setDefaultDisplayPosition(params.getSimSlot());
		NetStatusPrefs.setNetImmoveStatus(context, params.isFixed());
		NetStatusPrefs.setNetStatus(context, params.isDisplayEnabled());
	}

	/**
	 * Uses the card passed in, not the one this accessor was created with, and does nothing when
	 * that card has no provider info.
	 */
	public final void applySimInfo(Context context, SimcardInfo simcardInfo) {
		SimcardPreferences simcardPrefs = SimcardPreferences.getInstanceForSimcard(context, simcardInfo);
		MobileProviderInfo providerInfo = simcardInfo.getMobileProviderInfo();
		if (providerInfo != null) {
			simcardPrefs.setProvince(providerInfo.province);
			simcardPrefs.setCity(providerInfo.city);
			simcardPrefs.setOperator(providerInfo.operator);
			simcardPrefs.setBrands(providerInfo.brands);
		}
	}
}
