/*
 * Copies traffic settings from an older layout into per-SIM settings reached through
 * NetMonitorManager. The older layout is a private legacy preferences file, the default shared
 * preferences and per-slot SIM property files. migrate runs once, guarded by a flag in
 * NetPreferences. If any SIM already has a monthly quota, it only sets the flag. Otherwise it
 * moves the monthly limits and usage, then the alert and auto-correct settings, then the SIM
 * location and operator data, and finally sets the flag. Which cards are handled depends on
 * getMigrationVersion and on isDualSim, whose answer is cached in static fields for the life of
 * the process.
 */
package zenderen.modulelib.netmonitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MultiSIMUtils;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import zenderen.modulelib.netmonitor.sms.AutoCorrectSettings;
import zenderen.modulelib.netmonitor.sms.AutoCorrectSettings.CorrectFrequency;
import zenderen.modulelib.netmonitor.sms.MonthlyQuota;
import zenderen.modulelib.netmonitor.sms.NetPreferences;
import zenderen.modulelib.netmonitor.sms.TrafficAlertSettings;
import zenderen.modulelib.netmonitor.task.NetMonitorHelper;
import zenderen.modulelib.sim.MobileProviderInfo;
import zenderen.modulelib.sim.MobileProviderInfo.MobileOperator;
import zenderen.modulelib.sim.SimcardInfo;
import zenderen.modulelib.sim.SimcardPreferences;

public final class TrafficMigrator {
    /**
     * Holds the migrated-once flag that migrate checks first and sets when it finishes.
     */
    private NetPreferences trafficSettings;
    private NetMonitorManager simManager;
    /**
     * Cached answer of isDualSim; meaningful only once multiSimChecked is non-null.
     */
    public static boolean multiSim = false;
    /**
     * Null means the dual-SIM probe has not run yet; any non-null value means multiSim holds its
     * result.
     */
    public static String multiSimChecked = null;

    public TrafficMigrator(Context cxt) {
        this.trafficSettings = NetPreferences.create(cxt);
        simManager = NetMonitorManager.getInstance();
    }

    /**
     * 将旧版本的流量设置迁移到按SIM卡保存的设置中，只执行一次
     */
    public final void migrate(Context cxt) {
        Log.i("migrate",
                "mTrafficSharePreferences.hasMigratedData = "
                        + this.trafficSettings.hasMigratedOldData());
        // Nothing further happens once the flag is set.
        if (!this.trafficSettings.hasMigratedOldData()) {
            // isNoSet stays false when getSimcards returns null, so that case goes straight to
            // setting the flag without copying anything.
            boolean isNoSet = false;
            List<SimcardInfo> simcards = simManager.getSimcards(cxt);
            if (simcards != null) {
                isNoSet = true;
                for (SimcardInfo info : simcards) {
                    if(info == null)
                        continue;

                    NetSettingsAccessor settings = simManager
                            .getTrafficSetting(info);
                    // A quota of -1 means none is set; one SIM with any other value is enough to
                    // skip copying, while an empty list leaves isNoSet true.
                    if (settings.getMonthlyQuota(cxt).getMonthlyQuotaMb() != -1L) {
                        isNoSet = false;
                    }
                }
            }
            Log.i("migrate", "isNoSet =" + isNoSet);
            // SIMs that are already configured keep their values: the flag is set and old data is
            // never copied over them.
            if (!isNoSet)
                this.trafficSettings.markMigratedOldData();
            else {
                // Version 13 path: when isNetMonitorSupported is false, the default card takes the
                // unsuffixed legacy keys through applyLimitMigrateData.
                if (getMigrationVersion(cxt) == 13) {
                    if (!simManager.isNetMonitorSupported(cxt)) {
                        SimcardInfo info = simManager.getDefaultSimcard(cxt,
                                false);
                        if (info != null)
                            applyLimitMigrateData(cxt, info);
                    }
                } else if (isDualSim(cxt)) {
                    // Each slot's subscriber id is appended to Month_Limit_Traffic to form that
                    // slot's limit key, for example id X gives the key Month_Limit_TrafficX.
                    String sub0 = MultiSIMUtils.getDefault(cxt).getSubscriberId(
                            0);
                    String sub1 = MultiSIMUtils.getDefault(cxt).getSubscriberId(
                            1);
                    if (!TextUtils.isEmpty(sub0)) {
                        // A missing key returns the default -1, which means slot 0 had no limit,
                        // and neither slot is migrated in this block.
                        String limit = getSafeCenterPrefs(cxt).getString(
                                new StringBuilder(
                                        "Month_Limit_Traffic").append(sub0)
                                        .toString(), "-1");

                        if (!"-1".equals(limit)) {
                            // Slot 0 receives the limit in MB, the billing date from
                            // monthly_balance_sheet_date (default 1), and a monthly correction
                            // from month_used_traffic (default 0).
                            SimcardInfo simcard_sim1 = simManager
                                    .getSimcardInSlot(cxt, 0, false);
                            {
                                NetSettingsAccessor simSettings = simManager.getTrafficSetting(simcard_sim1);
                                MonthlyQuota quota = simSettings
                                        .getMonthlyQuota(cxt);
                                quota.setMonthlyQuotaMb(Long.valueOf(limit)
                                        .longValue());
                                quota.setBillingDate(getSafeCenterPrefs(cxt)
                                        .getInt(
                                                "monthly_balance_sheet_date",
                                                1));

                                simSettings.saveMonthlyQuota(cxt, quota);
                            }
                            Log.i("migrate", "oldVersionMonthUsed = " + limit);

                            // 已用流量
                            long used = getSafeCenterPrefs(cxt).getLong(
                                    "month_used_traffic", 0L);
                            simManager.applyMonthlyCorrection(cxt, simcard_sim1, used);

                            // Slot 1 is tried only inside the slot 0 branch, so its limit is
                            // copied only when slot 0 also had one; it reads the keys ending in 2.
                            if (!TextUtils.isEmpty(sub1)) {
                                String limit1 = getSafeCenterPrefs(cxt)
                                        .getString(
                                                new StringBuilder(
                                                        "Month_Limit_Traffic")
                                                        .append(sub1).toString(),
                                                "-1");
                                if (!"-1".equals(limit1)) {
                                    SimcardInfo simcard_sim2 = simManager
                                            .getSimcardInSlot(cxt, 1, false);
                                    {
                                        NetSettingsAccessor simSettings2 = simManager.getTrafficSetting(simcard_sim2);
                                        MonthlyQuota quota2 = simSettings2
                                                .getMonthlyQuota(cxt);
                                        quota2.setMonthlyQuotaMb(Long.valueOf(
                                                limit1).longValue());
                                        quota2.setBillingDate(getSafeCenterPrefs(
                                                cxt)
                                                .getInt(
                                                        "monthly_balance_sheet_date2",
                                                        1));

                                        simSettings2.saveMonthlyQuota(cxt, quota2);
                                    }

                                    // 已用流量
                                    long used1 = getSafeCenterPrefs(cxt)
                                            .getLong("month_used_traffic2", 0L);

                                    simManager.applyMonthlyCorrection(cxt, simcard_sim2, used1);
                                }
                            }
                        }
                    }
                }
                SimcardInfo infoSim;
                SimcardInfo infoSim2;
                // Second pass: alert and auto-correct settings, chosen by the same version and
                // dual-SIM tests as the quota pass.
                if (getMigrationVersion(cxt) == 13) {
                    if (!simManager.isNetMonitorSupported(cxt)) {
                        SimcardInfo info = simManager.getDefaultSimcard(cxt,
                                false);
                        if (info != null) {
                            // Here the limit is only checked to decide whether the alert settings
                            // are copied; the quota itself was handled in the first pass.
                            String limit = getSafeCenterPrefs(cxt).getString("Month_Limit_Traffic", "-1");
                            Log.i("migrate", "oldVersionMonthLimit = " + limit);
                            if (!"-1".equals(limit))
                                applyTrafficAlertMigrateData(cxt, info);
                        }
                    }
                } else if (isDualSim(cxt)) {
                    String sub0 = MultiSIMUtils.getDefault(cxt).getSubscriberId(
                            0);
                    String sub1 = MultiSIMUtils.getDefault(cxt).getSubscriberId(
                            1);
                    // Slot 0 needs a non-empty subscriber id and a stored per-card limit; slot 1
                    // then needs only a non-empty id and has no limit check.
                    if ((!TextUtils.isEmpty(sub0))
                            && (!"-1".equals(getSafeCenterPrefs(cxt).getString(
                            new StringBuilder("Month_Limit_Traffic")
                                    .append(sub0).toString(), "-1")))) {
                        infoSim = simManager.getSimcardInSlot(cxt, 0, false);
                        applyTrafficAlertMigrateData(cxt, infoSim);

                        if (!TextUtils.isEmpty(sub1)) {
                            infoSim2 = simManager.getSimcardInSlot(cxt, 1,
                                    false);
                            // The slot 1 variant reads the keys ending in _sim2 or 2.
                            applyTrafficAlertMigrateData2(cxt, infoSim2);
                        }
                    }
                }
                // SIM properties are copied in every case except version 13 with
                // isNetMonitorSupported returning true.
                if ((getMigrationVersion(cxt) != 13)
                        || (!simManager.isNetMonitorSupported(cxt))) {
                    SharedPreferences simMsg = cxt.getSharedPreferences(
                            "SIM1_properties_safecenter", 0);
                    SimcardInfo simcard = null;
                    SimcardInfo simcard2 = null;
                    // Cards are fetched with provider info because migrateSimProperties writes the
                    // operator into it.
                    if (isDualSim(cxt)) {
                        simcard = simManager.getSimcardInSlot(cxt, 0, true);
                        simcard2 = simManager.getSimcardInSlot(cxt, 1, true);
                    } else {
                        simcard = simManager.getDefaultSimcard(cxt, true);
                    }
                    // The second property file is read only when the first has a province
                    // description; simcard2 stays null on single-SIM devices, and
                    // migrateSimProperties then returns at once.
                    if (!simMsg.getString("SIM_CARD_PROVINCE_DESC", "").equals(
                            "")) {
                        migrateSimProperties(cxt, simcard, simMsg);
                        simMsg = cxt.getSharedPreferences(
                                "SIM2_properties_safecenter", 0);
                        if (!simMsg.getString("SIM_CARD_PROVINCE_DESC", "")
                                .equals(""))
                            migrateSimProperties(cxt, simcard2, simMsg);
                    }
                }

                // Set only after all three passes finish; an exception before this line leaves the
                // flag unset, so migration runs again on the next call.
                this.trafficSettings.markMigratedOldData();

            }
        }
    }

    // 只检测一次，结果缓存在静态字段中
    private static boolean isDualSim(Context context) {
        // multiSimChecked is set before probing, so a failed probe is cached too and later calls
        // return the stored answer without retrying.
        if (multiSimChecked == null) {
            multiSimChecked = "true";
            try {
                // Loading the class first turns a missing MultiSIMUtils into a
                // ClassNotFoundException, which counts as single SIM; a SecurityException is
                // treated the same way.
                Class.forName("android.provider.MultiSIMUtils");
                // More than one phone slot counts as dual SIM.
                multiSim = MultiSIMUtils.getDefault(context).getPhoneCount() > 1;
                return multiSim;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                multiSim = false;
                return  multiSim;
            } catch (SecurityException e2) {
                e2.printStackTrace();
                multiSim = false;
                return multiSim;
            }
        }
        return multiSim;
    }

    /**
     * The legacy quota, notice and auto-deny keys come from this private file; the daily limit and
     * correction cycle are read from the default shared preferences instead.
     */
    private static SharedPreferences getSafeCenterPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "safecenter_nac", Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * Single-card quota migration using the unsuffixed keys; a limit of -1 leaves the card
     * untouched. For example, a stored limit "500" with no billing-date or used key saves a 500 MB
     * quota with billing date 1 and corrects the monthly usage to 0.
     */
    private void applyLimitMigrateData(Context context, SimcardInfo simcard) {
        String limit = getSafeCenterPrefs(context).getString("Month_Limit_Traffic", "-1");
        Log.i("migrate", "oldVersionMonthLimit = " + limit);
        if ("-1".equals(limit))
            return;

        NetSettingsAccessor simTraffic = simManager.getTrafficSetting(simcard);
        MonthlyQuota quota = simTraffic.getMonthlyQuota(context);
        // A limit that is not a decimal number makes Long.valueOf throw NumberFormatException,
        // which leaves migrate before the flag is set.
        quota.setMonthlyQuotaMb(Long.valueOf(limit).longValue());
        quota.setBillingDate(getSafeCenterPrefs(context)
                .getInt("monthly_balance_sheet_date", 1));
        simTraffic.saveMonthlyQuota(context, quota);

        long used = getSafeCenterPrefs(context).getLong("month_used_traffic",
                0L);
        Log.i("migrate", "oldVersionMonthUsed = " + used);
        simManager.applyMonthlyCorrection(context, simcard, used);
    }

    private static int getMigrationVersion(Context context) {
        // Returns 14 only for a system app on an SDK level above 13; every other case returns 13,
        // which selects the default-card branches in migrate.
        return NetMonitorHelper.isSystemApp(context) && Build.VERSION.SDK_INT > 13 ? 14 : 13;
    }

    /**
     * Copies slot 0 alert settings: the daily limit from net_everyday_limit (default 10), the
     * warning from net_month_free_notice1, and the network cut-off from auto_deny_mode (both
     * default true).
     */
    private void applyTrafficAlertMigrateData(Context context,
                                              SimcardInfo simcardInfo) {
        long everydayLimit = PreferenceManager.getDefaultSharedPreferences(context).getLong("net_everyday_limit", 10L);
        Boolean noticeMonth = Boolean.valueOf(getSafeCenterPrefs(context).getBoolean("net_month_free_notice1", true));
        Boolean autoDeny = Boolean.valueOf(getSafeCenterPrefs(context).getBoolean("auto_deny_mode", true));

        NetSettingsAccessor trafficStats = simManager.getTrafficSetting(simcardInfo);
        TrafficAlertSettings alert = trafficStats.getAlertSettings(context);
        alert.setDailyQuotaMb(everydayLimit);

        alert.setWarningEnabled(noticeMonth.booleanValue());
        alert.setCloseNetwork(autoDeny.booleanValue());

        trafficStats.saveAlertSettings(context, alert);

        // Auto notification defaults to off when the key is missing.
        boolean autoNotifcation = getSafeCenterPrefs(context).getBoolean("net_auto_correct_notice", false);

        AutoCorrectSettings correctSettings = trafficStats.getAutoCorrectSettings(context);

        correctSettings.setAutoNotify(autoNotifcation);
        int cycle = PreferenceManager.getDefaultSharedPreferences(context).getInt("net_correct_cycle", 0);
        // Starts from the stored frequency, so a cycle outside 0 to 3 keeps it; otherwise 0 means
        // every day, 1 every three days, 2 weekly and 3 off.
        CorrectFrequency frequency = correctSettings.getAutoFrequency();
        if (cycle == 0)
            frequency = CorrectFrequency.EVERY_DAY;
        else if (cycle == 1)
            frequency = CorrectFrequency.THREE_DAYS;
        else if (cycle == 2)
            frequency = CorrectFrequency.WEEKLY;
        else if (cycle == 3)
            frequency = CorrectFrequency.OFF;
        correctSettings.setAutoFrequency(frequency);

        trafficStats.saveAutoCorrectSettings(context, correctSettings);
    }

    /**
     * Same steps as applyTrafficAlertMigrateData for slot 1, reading keys ending in _sim2 or 2;
     * auto_deny_mode is shared by both slots.
     */
    private void applyTrafficAlertMigrateData2(Context context,
                                               SimcardInfo simcardInfo) {
        long everydayLimit = PreferenceManager.getDefaultSharedPreferences(
                context).getLong("net_everyday_limit_sim2", 10L);
        Boolean noticeMonth = Boolean.valueOf(getSafeCenterPrefs(context)
                .getBoolean("net_month_free_notice2", true));
        Boolean autoDeny = Boolean.valueOf(getSafeCenterPrefs(context)
                .getBoolean("auto_deny_mode", true));
        NetSettingsAccessor trafficStats = simManager.getTrafficSetting(simcardInfo);
        TrafficAlertSettings alert = trafficStats.getAlertSettings(context);
        alert.setDailyQuotaMb(everydayLimit);

        alert.setWarningEnabled(noticeMonth.booleanValue());
        alert.setCloseNetwork(autoDeny.booleanValue());

        trafficStats.saveAlertSettings(context, alert);

        boolean autoNotifcation = getSafeCenterPrefs(context).getBoolean(
                "net_auto_correct_notice2", false);
        AutoCorrectSettings correctSettings = trafficStats.getAutoCorrectSettings(context);
        correctSettings.setAutoNotify(autoNotifcation);
        int cycle = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("net_correct_cycle2", 0);
        // Same 0 to 3 mapping as slot 0; any other value keeps the stored frequency.
        CorrectFrequency frequency = correctSettings.getAutoFrequency();
        if (cycle == 0)
            frequency = CorrectFrequency.EVERY_DAY;
        else if (cycle == 1)
            frequency = CorrectFrequency.THREE_DAYS;
        else if (cycle == 2)
            frequency = CorrectFrequency.WEEKLY;
        else if (cycle == 3)
            frequency = CorrectFrequency.OFF;
        correctSettings.setAutoFrequency(frequency);
        trafficStats.saveAutoCorrectSettings(context, correctSettings);
    }

    private void migrateSimProperties(Context context, SimcardInfo simcardInfo,
                                      SharedPreferences preferences) {
        // A null card, such as simcard2 on a single-SIM device, leaves nothing to migrate.
        if (simcardInfo == null)
            return;

        String province = preferences.getString("SIM_CARD_PROVINCE_DESC", "");

        String city = preferences.getString("SIM_CARD_CITY_DESC", "");

        String carry = preferences.getString("SIM_CARD_CARRY_DESC", "");

        String brand = preferences.getString("SIM_CARD_BRAND_DESC", "");

        // With no stored position, the default 0 selects the first operator constant.
        int carryPosition = preferences.getInt("SIM_CARD_CARRY_POSTION", 0);

        // All four descriptions must be non-empty; otherwise nothing on the card is changed.
        if ((TextUtils.isEmpty(province))
                || (TextUtils.isEmpty(city))
                || (TextUtils.isEmpty(carry))
                || (TextUtils.isEmpty(brand))) {
            return;
        }

        MobileProviderInfo info = simcardInfo.getMobileProviderInfo();
        // Positions 0 and 1 pick the first two operator constants; any other value, negative ones
        // included, picks the third.
        if (carryPosition == 0)
            info.operator = MobileOperator.CHINA_MOBILE;
        else if (carryPosition == 1)
            info.operator = MobileOperator.CHINA_UNICOM;
        else
            info.operator = MobileOperator.CHINA_TELECOM;

        SimcardPreferences simPrefs = SimcardPreferences
                .getInstanceForSimcard(context, simcardInfo);
        simPrefs.setProvince(province);
        simPrefs.setCity(city);
        simPrefs.setOperator(info.operator);
        simPrefs.setBrands(brand);

        String provinceCode = preferences.getString("SIM_CARD_PROVINCE", "");
        String cityCode = preferences.getString("SIM_CARD_CITY", "");
        String carryCode = preferences.getString("SIM_CARD_CARRY", "");
        String brandCode = preferences.getString("SIM_CARD_BRAND", "");
        // The code values go to a preferences file named from the card's IMSI, with one commit per
        // key; missing codes are stored as empty strings.
        SharedPreferences simSettingPrefs = context
                .getSharedPreferences(
                        "net_simcard-"
                                + simcardInfo.getImsi(), Context.MODE_PRIVATE);

        simSettingPrefs
                .edit()
                .putString("operator_data_provice_setting.code", provinceCode)
                .commit();
        simSettingPrefs
                .edit()
                .putString("operator_data_city_setting.code", cityCode)
                .commit();
        simSettingPrefs
                .edit()
                .putString("operator_data_carry_setting.code", carryCode).commit();
        simSettingPrefs
                .edit()
                .putString("operator_data_brand_setting.code", brandCode).commit();

        String address = preferences.getString("sms_address", "");
        String message = preferences.getString("sms_message", "");

        NetSettingsAccessor trafficSettings = simManager.getTrafficSetting(simcardInfo);
        // The settings are read before the SMS check but saved only when both the address and the
        // message are non-empty.
        AutoCorrectSettings autoSettings = trafficSettings.getAutoCorrectSettings(context);

        if ((TextUtils.isEmpty(address)) || (TextUtils.isEmpty(message)))
            return;
        autoSettings.setSmsAddress(address);
        autoSettings.setSmsMessage(message);

        trafficSettings.saveAutoCorrectSettings(context, autoSettings);
    }
}
