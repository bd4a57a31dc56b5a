/*
 * Provides two device identifiers: a hardware id read from the IMEI through up to three sources,
 * and a random UUID kept in preferences so that it stays the same across runs. load must run
 * before the getters, which otherwise return null.
 */
package com.lenovo.lps.reaper.sdk.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * DeviceId 为统计系统提供设备唯一标识，选取设备IMEI作为唯一标识
 */
public final class DeviceId {

    /**
     * 依次通过MultiSIM、GEMINI私有方法和TelephonyManager取得IMEI
     * 
     * @return 如果策略成功，则返回IMEI号，否则返回null
     */
    public static String getImei(Context context) {
        // Each later source is tried only when the earlier one gave null or an empty string. The
        // reflective call returns null when the method is missing, so that case falls through too.
        String imei = MultiSimHelper.getInstance(context).getDeviceId();
        final TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (imei == null || imei.length() == 0) {
            try {
                Object id = ReflectionUtil.invokeInstance(telephonyManager,
                        "getDeviceIdGemini", new Class<?>[] { int.class }, 1);
                imei = (String) id;
            } catch (Exception e) {
            }
        }
        if (imei == null || imei.length() == 0) {
            imei = telephonyManager.getDeviceId();
        }
        return imei;
    }

    private static String uuid;
    private static String hardwareId;

    /**
     * Reads the device ids once: the hardware id is the IMEI ("" when it can't be read), the uuid
     * is made on first use and kept in the preferences.
     */
    public static synchronized void load(Context context) {
        try {
            hardwareId = getImei(context);
        } catch (Exception e) {
            hardwareId = null;
        }
        if (hardwareId == null) {
            hardwareId = "";
        }
        SharedPreferences sp = context.getSharedPreferences("ReaperDeviceId", Context.MODE_PRIVATE);
        uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).commit();
        }
    }

    public static String getUuid() {
        return uuid;
    }

    public static String getHardwareId() {
        return hardwareId;
    }
}
