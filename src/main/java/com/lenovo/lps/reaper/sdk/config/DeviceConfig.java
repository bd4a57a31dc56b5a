package com.lenovo.lps.reaper.sdk.config;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.lenovo.lps.reaper.sdk.device.DeviceId;
import com.lenovo.lps.reaper.sdk.monitor.SdkLog;
import com.lenovo.lps.reaper.sdk.monitor.SystemUtils;

import java.util.Locale;

public final class DeviceConfig {

    private String screenSize;
    private String uuid;
    private String hardwareId;
    private String osVersion;
    private String country;
    private String language;
    private String model;
    private String manufacturer;
    private String customDeviceId;
    private String phoneNumber;
    private String subscriberId;

    private Locale locale;
    private Context context;

    private boolean storagePermitted;
    private boolean settingsPermitted;

    public final String getScreenSize() {
        return screenSize;
    }

    public final String getHardwareId() {
        return hardwareId;
    }

    public final String getUuid() {
        return uuid;
    }

    public final String getOsVersion() {
        return osVersion;
    }

    public final String getLanguage2() {
        return language;
    }

    public final String getCountry2() {
        return country;
    }

    public final String getModel() {
        return model;
    }

    public final String getManufacturer() {
        return manufacturer;
    }

    public final String getCustomDeviceId() {
        return customDeviceId;
    }

    public final String getSubscriberId() {
        return subscriberId;
    }

    public final void load(Context c) {
        context = c;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenSize = "" + dm.widthPixels + "x" + dm.heightPixels;

        try {
            final TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            subscriberId = telMgr.getSubscriberId();
            phoneNumber = telMgr.getLine1Number();

            if (phoneNumber == null) {
                phoneNumber = "0";
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        DeviceId.load(context);
        uuid = DeviceId.getUuid();
        hardwareId = DeviceId.getHardwareId();

        locale = Locale.getDefault();

        country = Locale.getDefault().getCountry() == null ? "" :
                   Locale.getDefault().getCountry().toLowerCase();
        language = Locale.getDefault().getLanguage() == null ? "" :
                   Locale.getDefault().getLanguage().toLowerCase();

        osVersion = Build.VERSION.RELEASE;

        model = Build.MODEL;

        manufacturer = Build.MANUFACTURER;

        osVersion = osVersion == null ? "" : SystemUtils.sanitizeText(osVersion);

        model = model == null ? "" : SystemUtils.sanitizeText(model);

        manufacturer = manufacturer == null ? "" : SystemUtils.sanitizeText(manufacturer);
        screenSize = screenSize == null ? "" : SystemUtils.sanitizeText(screenSize);
        language = language == null ? "" : SystemUtils.sanitizeText(language);
        country = country == null ? "" : SystemUtils.sanitizeText(country);
        hardwareId = hardwareId == null ? "" : SystemUtils.sanitizeText(hardwareId);

        PackageManager pkgMgr = context.getPackageManager();
        String packageName = context.getPackageName();
        int intWriteSdcard = pkgMgr.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName);
        int intWriteSettings = pkgMgr.checkPermission(Manifest.permission.WRITE_SETTINGS, packageName);

        storagePermitted = (intWriteSdcard == PackageManager.PERMISSION_GRANTED);
        settingsPermitted = (intWriteSettings == PackageManager.PERMISSION_GRANTED);

        if (SdkLog.isTestMode()) {
            SdkLog.logInfo(TAG, "" + uuid + "; " + hardwareId + "; " + screenSize + "; " + osVersion + "; " + locale + "; " + country + "; " + language + "; " + model + "; " + manufacturer);
        }
    }

    public final boolean hasAllPermissions() {
        return storagePermitted && settingsPermitted;
    }

    public final boolean canWriteStorage() {
        return storagePermitted;
    }

    public final void reconcileDeviceId(String fromSettings, String fromStorage) {
        String toSystemSettings = null;

        if (fromSettings == null) {
            if (fromStorage != null && fromStorage.endsWith("\u0001" + hardwareId)) {
                toSystemSettings = saveToSystemSettings(fromStorage);
                if (toSystemSettings == null) {
                    toSystemSettings = fromStorage;
                }
            }
        } else if (fromStorage == null || !fromSettings.equals(fromStorage)) {
            saveToStorage(fromSettings);
        }

        if (toSystemSettings == null) {
            toSystemSettings = fromSettings;
        }

        if (toSystemSettings != null) {
            setCustomDeviceId(toSystemSettings);
        }
    }

    public final void assignDeviceId(String custom) {
        if (custom != null) {
            String finalDeviceId = custom + "\u0001" + hardwareId;
            String saved = saveToSystemSettings(finalDeviceId);
            if (saved != null) {
                finalDeviceId = saved;
            }
            setCustomDeviceId(finalDeviceId);
            saveToStorage(finalDeviceId);
        }
    }

    // Returns the id already stored in system settings, or the given one if it could be stored there.
    private String saveToSystemSettings(String finalDeviceId) {
        SdkLog.logInfo(TAG, "save device id into system settings.");
        String ret = null;
        String old = Settings.System.getString(context.getContentResolver(), KEY);

        if (old == null) {
            if (finalDeviceId != null) {
                try {
                    boolean success = Settings.System.putString(context.getContentResolver(), KEY, finalDeviceId);
                    if (success) {
                        ret = finalDeviceId;
                    }
                } catch (SecurityException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        } else {
            ret = old;
        }
        return ret;
    }

    private void saveToStorage(String toStorage) {
        SdkLog.logInfo(TAG, "saving device id into storage.");
        if (storagePermitted) {
            SystemUtils.writeSdCardFile(FILE, toStorage);
            SdkLog.logInfo(TAG, "saved device id into storage.");
        }
    }

    private void setCustomDeviceId(String finalDeviceId) {
        if (finalDeviceId != null) {
            int position = finalDeviceId.indexOf("\u0001");
            if (position != -1) {
                customDeviceId = finalDeviceId.substring(0, position);
            }
        }
    }

    private static final String TAG = "DeviceConfig";

    private static final String KEY = "ReaperAssignedDeviceId";

    private static final String FILE = "/LenovoReaper/did";
}
