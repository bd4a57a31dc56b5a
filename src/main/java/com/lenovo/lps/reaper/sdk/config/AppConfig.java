/*
 * Reads the host app's version name, version code, application token and channel from the package
 * manager and manifest meta-data once, when load is called, and keeps them for the getters. Until
 * load has run, the getters return null or 0.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.lps.reaper.sdk.monitor.SdkLog;
import com.lenovo.lps.reaper.sdk.monitor.SystemUtils;

public final class AppConfig {

    private String versionName;
    private int versionCode;
    private String applicationToken;
    private String channel;

    /**
     * Text fields are cleaned with SystemUtils.sanitizeText, and a missing value becomes an empty
     * string. Any exception is logged and swallowed. For example, if metaData is null, the
     * getString call throws; the version fields already read keep their values, while the token
     * and channel stay null and are not sanitized.
     */
    public final void load(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();

            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            PackageInfo pi = pm.getPackageInfo(packageName, 0);

            versionName = pi.versionName;
            versionCode = pi.versionCode;

            applicationToken = info.metaData.getString("lenovo:applicationToken");

            // Uses get rather than getString so that a non-text meta-data value is still turned
            // into text, for example 100 becomes "100". An absent entry gives the default channel
            // "All".
            Object channel_tmp = info.metaData.get("lenovo:channel");
            if (channel_tmp == null) {
                channel = "All";
            } else {
                channel = String.valueOf(channel_tmp);
            }

            channel = channel == null ? "" : SystemUtils.sanitizeText(channel);
            versionName = versionName == null ? "" : SystemUtils.sanitizeText(versionName);
            applicationToken = applicationToken == null ? "" : SystemUtils.sanitizeText(applicationToken);

            if (SdkLog.isTestMode()) {
                SdkLog.logInfo("AppConfig", "" + versionName + "; " + versionCode + "; " + applicationToken + "; " + channel);
            }

        } catch (Exception e) {
            SdkLog.logError("AppConfig", e.getMessage(), e);
        }
    }

    public final String getVersionName() {
        return versionName;
    }

    public final int getVersionCode() {
        return versionCode;
    }

    public final String getApplicationToken() {
        return applicationToken;
    }

    public final String getChannel() {
        return channel;
    }
}
