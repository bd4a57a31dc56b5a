/*
 * Stores per-SIM traffic and correction settings in shared preferences. create picks a file keyed
 * by the card's IMSI for cards in slot 0 or 1, and one common file for anything else. Every
 * accessor goes through the subclass's getPrefs. The notification markers store year and month
 * strings, so they stop matching once the month or day changes and need no reset. Each write
 * commits synchronously.
 */
package zenderen.modulelib.netmonitor.sms;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import zenderen.modulelib.netmonitor.task.TimeUtils;
import zenderen.modulelib.sim.SimcardInfo;

/**
 * Read/write sim-specific preferences.
 */
public abstract class SimPreferences {
    /**
     * Returned by CommonPreferences.getPrefs; SimSpecificPreferences reads and writes through its
     * own file instead.
     */
    private SharedPreferences prefs;

    protected SimPreferences(Context context, SimcardInfo simcardInfo) {
        prefs = context.getSharedPreferences("SIM_properties-" + simcardInfo.getImsi(),
                Context.MODE_PRIVATE);
    }

    protected SimPreferences(Context context) {
        prefs = context.getSharedPreferences("SIM_properties_common",
                Context.MODE_PRIVATE);
    }

    /**
     * A null card, or a slot other than 0 or 1, selects the common file, so a card in slot 2
     * shares settings with every other such card.
     */
    public static SimPreferences create(Context context, SimcardInfo simcardInfo) {
        return simcardInfo == null || (simcardInfo.getSlot() != 0 && simcardInfo.getSlot() != 1) ?
                new CommonPreferences(context) : new SimSpecificPreferences(context, simcardInfo);
    }

    protected abstract SharedPreferences getPrefs();

    public final void setSmsAddress(String numer) {
        getPrefs().edit().putString("sms_address", numer).commit();
    }

    public final String getSmsAddress() {
        return getPrefs().getString("sms_address", "");
    }

    public final void setSmsMessage(String content) {
        getPrefs().edit().putString("sms_message", content).commit();
    }

    public final String getSmsMessage() {
        return getPrefs().getString("sms_message", "");
    }

    public final void setAutoCorrectNotice(boolean on) {
        getPrefs().edit().putBoolean("net_auto_correct_notice", on).commit();
    }

    public final boolean isAutoCorrectNotice() {
        return getPrefs().getBoolean("net_auto_correct_notice", false);
    }

    /**
     * The stored name is turned back with valueOf, which throws IllegalArgumentException for a
     * name that is no longer a constant. WEEKLY is used when nothing is stored.
     */
    public final AutoCorrectSettings.CorrectFrequency getCorrectCycle() {
        String name = getPrefs().getString("net_correct_cycle",
                AutoCorrectSettings.CorrectFrequency.WEEKLY.name());
        return AutoCorrectSettings.CorrectFrequency.valueOf(name);
    }

    public final void setCorrectCycle(AutoCorrectSettings.CorrectFrequency cycle) {
        getPrefs().edit().putString("net_correct_cycle", cycle.name()).commit();
    }

    public final long getEverydayLimit() {
        // The default matches the dailyQuotaBytes default in TrafficAlertSettings.
        return getPrefs().getLong("net_everyday_limit", 10485760L);
    }

    public final void setEverydayLimit(long limit) {
        getPrefs().edit().putLong("net_everyday_limit", limit).commit();
    }

    public final void setMonthFreeNotice(boolean on) {
        getPrefs().edit().putBoolean("net_month_free_notice", on).commit();
    }

    public final boolean isMonthFreeNotice() {
        return getPrefs().getBoolean("net_month_free_notice", true);
    }

    public final void setAutoDenyMode(boolean auto) {
        getPrefs().edit().putBoolean("auto_deny_mode", auto).commit();
    }

    public final boolean isAutoDenyMode() {
        return getPrefs().getBoolean("auto_deny_mode", true);
    }

    public final void setMonthLimitTraffic(long _monthLimitTraffic) {
        getPrefs().edit().putLong("Month_Limit_Traffic", _monthLimitTraffic).commit();
    }

    public final long getMonthLimitTraffic() {
        // Reads -1 when unset, the same value MonthlyQuota uses for no quota.
        return getPrefs().getLong("Month_Limit_Traffic", -1L);
    }

    public final void setBalanceSheetDate(int value) {
        getPrefs().edit().putInt("monthly_balance_sheet_date", value).commit();
    }

    public final int getBalanceSheetDate() {
        // The default of 1 matches MonthlyQuota's default billing day. NetSettingsAccessor and
        // initSimSettings copy this value into GlobalNetState.
        return getPrefs().getInt("monthly_balance_sheet_date", 1);
    }

    public final void setTodayUsedTraffic(long _todayUsedTraffic) {
        getPrefs().edit().putLong("today_Used_Traffic", _todayUsedTraffic).commit();
    }

    public final long getTodayUsedTraffic() {
        return getPrefs().getLong("today_Used_Traffic", 0L);
    }

    public final long getMonthFreeTraffic() {
        return getPrefs().getLong("Month_Free_Traffic", 0L);
    }

    public final void setMonthFreeTraffic(long _monthFreeTraffic) {
        getPrefs().edit().putLong("Month_Free_Traffic", _monthFreeTraffic).commit();
    }

    public final long getMonthUsedTraffic() {
        return getPrefs().getLong("month_used_traffic", 0L);
    }

    public final void setMonthUsedTraffic(long _monthUsedTraffic) {
        getPrefs().edit().putLong("month_used_traffic", _monthUsedTraffic).commit();
    }

    /**
     * True only if the stored stamp equals the current year, month and day joined by colons.
     * Calendar field 1 is the year and field 5 the day of month, and the month comes from
     * TimeUtils. The parts are not padded, and any other day, or an empty stamp, reads false.
     */
    public final boolean isTodayNotified() {
        int today = Calendar.getInstance().get(5);
        int month = TimeUtils.getCurrentMonth();
        int year = Calendar.getInstance().get(1);
        String time = getPrefs().getString("today_noticed_time", "");

        return time.equals(year + ":" + month + ":" + today);
    }

    /**
     * Must build the stamp exactly as isTodayNotified does, or that check never matches.
     */
    public final void markTodayNotified() {
        int today = Calendar.getInstance().get(5);
        int month = TimeUtils.getCurrentMonth();
        int year = Calendar.getInstance().get(1);
        getPrefs().edit().putString("today_noticed_time", year + ":" + month + ":" + today).commit();
    }

    /**
     * Month-level marker: it matches on every day of the current month and stops matching when the
     * year or month changes.
     */
    public final boolean isMonthAlarmed() {
        int month = TimeUtils.getCurrentMonth();
        int year = Calendar.getInstance().get(1);
        String time = getPrefs().getString("net_alarmed_time", "");
        return time.equals(year + ":" + month);
    }

    public final void markMonthAlarmed() {
        int month = TimeUtils.getCurrentMonth();
        int year = Calendar.getInstance().get(1);
        getPrefs().edit().putString("net_alarmed_time", year + ":" + month).commit();
    }

    public final void setTrafficProgress(int progress) {
        getPrefs().edit().putInt("progress_traffic_month_used", progress).commit();
    }

    public final int getTrafficProgress() {
        return getPrefs().getInt("progress_traffic_month_used", 0);
    }

    /**
     * Uses the same year:month scheme as isMonthAlarmed under its own key, so the two markers are
     * independent.
     */
    public final boolean isMonthLimitNotified() {
        int month = TimeUtils.getCurrentMonth();
        int year = Calendar.getInstance().get(1);
        String time = getPrefs().getString("net_limited_has_notice_time", "");

        return time.equals(year + ":" + month);
    }

    public final void markMonthLimitNotified() {
        int month = TimeUtils.getCurrentMonth();
        int year = Calendar.getInstance().get(1);
        getPrefs().edit().putString("net_limited_has_notice_time", year + ":" + month).commit();
    }

    /**
     * An empty string marks no correction result; NetSettingsAccessor writes it to clear both this
     * value and the inaccuracy after a billing day change.
     */
    public final void setCheckTime(String time) {
        getPrefs().edit().putString("checktime", time).commit();
    }

    public final String getCheckTime() {
        return getPrefs().getString("checktime", "");
    }

    public final void setInaccuracy(String inaccuracy) {
        getPrefs().edit().putString("inaccuracy", inaccuracy).commit();
    }

    public final String getInaccuracy() {
        return getPrefs().getString("inaccuracy", "");
    }

    /**
     * Stores wall-clock milliseconds; getAutoCorrectTime returns 0 if it was never marked.
     */
    public final void markAutoCorrectTime() {
        long now = System.currentTimeMillis();
        getPrefs().edit().putLong("auto_correct_checktime", now).commit();
    }

    public final long getAutoCorrectTime() {
        return getPrefs().getLong("auto_correct_checktime", 0L);
    }

    /**
     * Preferences for one card, held in a file named after its IMSI and opened in the constructor.
     */
    static final class SimSpecificPreferences extends SimPreferences {
        private SharedPreferences prefs;

        private SimSpecificPreferences(Context context, SimcardInfo simcardInfo) {
            super(context, simcardInfo);
            prefs = context.getSharedPreferences("SIM_properties" + simcardInfo.getImsi(),
                    Context.MODE_PRIVATE);
        }

        @Override
        protected final SharedPreferences getPrefs() {
            return prefs;
        }
    }

    /**
     * Shared fallback that returns the base class's common file.
     */
    static final class CommonPreferences extends SimPreferences {
        private CommonPreferences(Context context) {
            super(context);
        }

        @Override
        protected final SharedPreferences getPrefs() {
            return super.prefs;
        }
    }
}
