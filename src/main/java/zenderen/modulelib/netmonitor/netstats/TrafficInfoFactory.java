/*
 * Builds the model objects the traffic screens display, reading current settings on each call and
 * returning a fresh object. The limit info carries the monthly quota and billing date from the
 * card's `SimPreferences`. The warning info combines that card's daily quota, warning and
 * auto-deny flags with status-bar settings from `NetStatusPrefs` and the default display slot from
 * `SimcardPreferences`.
 */
package zenderen.modulelib.netmonitor.netstats;

import android.content.Context;

import zenderen.modulelib.netmonitor.sms.MonthlyQuota;
import zenderen.modulelib.netmonitor.sms.SimPreferences;
import zenderen.modulelib.netmonitor.sms.TrafficAlertSettings;
import zenderen.modulelib.netstatus.NetStatusPrefs;
import zenderen.modulelib.sim.SimcardPreferences;
import zenderen.modulelib.sim.SimcardInfo;

/**
 * 流量工厂
 */
public final class TrafficInfoFactory {

    /**
     * 产生一个保存到界面的SIM卡流量信息
     */
    public static MonthlyQuota buildLimitInfo(Context context, SimcardInfo simcardInfo) {
        MonthlyQuota quota = new MonthlyQuota(); // 更新到界面的流量信息
        SimPreferences simPrefs = SimPreferences.create(context, simcardInfo);
        quota.setMonthlyQuotaBytes(simPrefs.getMonthLimitTraffic()); // setLimit
        quota.setBillingDate(simPrefs.getBalanceSheetDate()); // setDate
        return quota;
    }

    /**
     * Only the daily quota and the two flags depend on the given card. The fixed and display
     * states and the SIM slot come from preferences that are not per card, so both cards receive
     * the same values for them.
     */
    public static TrafficAlertSettings buildWarningInfo(Context context, SimcardInfo simcardInfo) {
        SimPreferences simPrefs = SimPreferences.create(context, simcardInfo);
        SimcardPreferences preferences = SimcardPreferences.getInstance(context);

        TrafficAlertSettings warning = new TrafficAlertSettings();
        warning.setDailyQuotaBytes(simPrefs.getEverydayLimit());
        warning.setWarningEnabled(simPrefs.isMonthFreeNotice()); // 消息
        warning.setCloseNetwork(simPrefs.isAutoDenyMode()); // 关闭网络
        warning.setFixed(NetStatusPrefs.getNetImmoveStatus(context));
        warning.setDisplayEnabled(NetStatusPrefs.getNetStatus(context));
        warning.setSimSlot(preferences.getDefaultDisplayPosition());
        return warning;
    }
}
