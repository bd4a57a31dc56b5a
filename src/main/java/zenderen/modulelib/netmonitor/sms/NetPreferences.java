/*
 * Wraps the private preference file for module-wide flags: first run, firewall setup, boot and
 * shutdown markers, and traffic correction data. Every write commits synchronously and ignores the
 * returned success flag. The key strings are the stored names, so changing one makes earlier saved
 * values unreadable.
 */
package zenderen.modulelib.netmonitor.sms;

import android.content.Context;
import android.content.SharedPreferences;

public final class NetPreferences {
    private SharedPreferences prefs;

    private NetPreferences(Context context) {
        prefs = context.getSharedPreferences("safecenter_nac", Context.MODE_PRIVATE);
    }

    public static NetPreferences create(Context context) {
        return new NetPreferences(context);
    }

    public final boolean isTrafficDialogNotice() {
        return prefs.getBoolean("traffic_dailog_notice_value", false);
    }

    /**
     * Set by NetMonitorStarter after its firewall rebuild; no method here clears it.
     */
    public final void markIptablesExtended() {
        prefs.edit().putBoolean("iptables_has_extend_value", true).commit();
    }

    public final boolean isIptablesExtended() {
        return prefs.getBoolean("iptables_has_extend_value", false);
    }

    public final void setIpoBoot(boolean isIpoEnable) {
        prefs.edit().putBoolean("is_ipo_boot", isIpoEnable).commit();
    }

    public final boolean isIpoBoot() {
        return prefs.getBoolean("is_ipo_boot", false);
    }

    public final void setIpoBootBug(boolean ipoBootBug) {
        prefs.edit().putBoolean("has_ipo_boot_bug", ipoBootBug).commit();
    }

    public final boolean hasIpoBootBug() {
        return prefs.getBoolean("has_ipo_boot_bug", false);
    }

    public final void setBootTime(long now) {
        prefs.edit().putLong("boot_time", now).commit();
    }

    public final void setShutdownMonth(int shutdownMonth) {
        prefs.edit().putInt("shutdowm_month", shutdownMonth).commit();
    }

    public final void setShutdownDaily(int date) {
        prefs.edit().putInt("shutdowm_daily", date).commit();
    }

    public final void setShutdownTime(long currentTimeMillis) {
        prefs.edit().putLong("shutdowm_time", currentTimeMillis).commit();
    }

    public final void markFirstShutIpo() {
        prefs.edit().putBoolean("first_shut_ipo", true).commit();
    }

    /**
     * Reads true until clearFirstRun is called, so a fresh install counts as a first run.
     */
    public final boolean isFirstRun() {
        return prefs.getBoolean("zenderen_net_first_run_flag", true);
    }

    public final void clearFirstRun() {
        prefs.edit().putBoolean("zenderen_net_first_run_flag", false).commit();
    }

    /**
     * Stores the current wall-clock time in milliseconds; a getter result of 0 means it was never
     * marked.
     */
    public final void markTrafficCorrectTime() {
        prefs.edit().putLong("traffic_correct_time", System.currentTimeMillis()).commit();
    }

    public final long getTrafficCorrectTime() {
        return prefs.getLong("traffic_correct_time", 0L);
    }

    public final String getTrafficCorrectNumber() {
        return prefs.getString("traffic_correct_number", "");
    }

    public final void setTrafficCorrectNumber(String phoneNumber) {
        prefs.edit().putString("traffic_correct_number", phoneNumber).commit();
    }

    public final void setTrafficAutoCorrect(boolean auto) {
        prefs.edit().putBoolean("traffic_auto_correct_flag", auto).commit();
    }

    /**
     * Shares one key with markMigratedOldData; once marked, it stays true.
     */
    public final boolean hasMigratedOldData() {
        return prefs.getBoolean("has_migrate_data_from_oldversion", false);
    }

    public final void markMigratedOldData() {
        prefs.edit().putBoolean("has_migrate_data_from_oldversion", true).commit();
    }
}
