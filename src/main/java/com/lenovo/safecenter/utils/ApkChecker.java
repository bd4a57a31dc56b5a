package com.lenovo.safecenter.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Telephony;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import galdevio.root.RootManager;
import galdevio.root.RootTransport;

/**
 * Checks of downloaded APKs, and the root-shell jobs of the permission and process screens
 * (through galdevio's root layer: the privileged service, else su).
 */
public final class ApkChecker {
    private static final String TAG = "ApkChecker";

    private ApkChecker() {
    }

    /** Whether the file is an APK of the given package. */
    public static boolean isApkValid(Context context, String apkPath, String packageName) {
        if (apkPath == null || !new File(apkPath).isFile()) {
            return false;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info != null && info.packageName != null && info.packageName.equals(packageName);
    }

    /** Runs the command in a root shell; false without root or when it could not run. */
    public static Boolean execRootCommand(Context context, String command) {
        RootTransport transport = new RootManager(context).getRootTransport();
        if (transport == null) {
            Log.w(TAG, "no root for: " + command);
            return Boolean.FALSE;
        }
        try {
            transport.execute(Arrays.asList(command.trim().split("\n")));
            return Boolean.TRUE;
        } catch (IOException e) {
            Log.w(TAG, "root command failed: " + command, e);
            return Boolean.FALSE;
        }
    }

    /** component: "package/class". */
    public static void enableComponent(Context context, String component) {
        execRootCommand(context, "pm enable " + component);
    }

    public static void disableComponent(Context context, String component) {
        execRootCommand(context, "pm disable " + component);
    }

    /** Puts the system-hook library that AppInfoHelper copied into the app's files in /system. */
    public static void installHookLibrary(Context context) {
        File lib = new File(context.getFilesDir(), "libsystemhook-22.so");
        if (!lib.exists()) {
            return;
        }
        execRootCommand(context, "mount -o remount,rw /system\n"
                + "cat " + lib.getAbsolutePath() + " > /system/libsystemhook-22.so\n"
                + "chmod 644 /system/libsystemhook-22.so\n"
                + "mount -o remount,ro /system");
    }

    /** A changed send-MMS permission takes effect when the messaging app starts again. */
    public static void applySendMmsSettings(Context context) {
        String sms = Telephony.Sms.getDefaultSmsPackage(context);
        if (sms != null) {
            execRootCommand(context, "am force-stop " + sms);
        }
    }
}
