/*
 * Helpers that read connectivity, start screens and other apps, and install APKs bundled as
 * assets. Every start from a possibly non-Activity context adds FLAG_ACTIVITY_NEW_TASK, which
 * Android requires there. installAssetApk chains copyToDir, prepareFile and installApk, and
 * reports the already-installed case to a Handler through sendMessage.
 */
package com.lenovo.safecenter.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.dialog.PasswordVerifyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Network state, screen starts and bundled-APK installs. */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only the active network counts: a Wi-Fi link that is not the active one gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable(Const.context());
    }

    /** Installed in the system image (its APK lies under system/app). */
    public static boolean isSystemApp() {
        return Const.isSystemApp;
    }

    /** Guest and child modes need the system's guest-mode screen. */
    public static boolean isGuestModeSupported() {
        Context context = Const.context();
        Intent intent = new Intent("com.lenovo.safecenter.view.GuestModeSet");
        // An empty result means no installed activity handles the action.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static void startActivityByAction(Context context, String action, int flags) {
        Intent intent = new Intent(action);
        intent.addFlags(flags | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Starts a screen of this app by its class name. */
    public static void open(Context context, String className) {
        Intent intent = new Intent();
        intent.setClassName(context, className);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void startWithPassword(Context context, String action) {
        Intent intent = new Intent(action);
        PackageManager pm = context.getPackageManager();
        // Takes the first handler that is this app or is signed with the same key, so another
        // package declaring the same action is never chosen.
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            String pkg = info.activityInfo.packageName;
            if (pkg.equals(context.getPackageName())
                    || pm.checkSignatures(context.getPackageName(), pkg) == PackageManager.SIGNATURE_MATCH) {
                intent.setClassName(pkg, info.activityInfo.name);
                break;
            }
        }
        // With no matching handler the call returns quietly; the caller gets no sign that nothing
        // was opened.
        if (intent.getComponent() == null) {
            return;
        }
        // setFlags replaces any flags already on the intent instead of adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The target screen receives the stored privacy password in the "pwd" extra, "" when none
        // is set.
        intent.putExtra("pwd", PasswordUtils.getPassword(context));
        context.startActivity(intent);
    }

    public static void startPrivateZone(Context context) {
        startWithPassword(context, "com.lenovo.safecenter.privatezone");
    }

    public static void startAppLock(Context context) {
        startWithPassword(context, "com.lenovo.safecenter.LENOVO_APPLOCK");
    }

    public static void startKidMode(Context context) {
        startWithPassword(context, "com.lenovo.intent.action.kidmode");
    }

    /** Opens the password setting screen for an action (set, modify with the old password or the answer). */
    public static void startPasswordAction(Context context, String action, int state) {
        Intent intent = new Intent(action);
        // The explicit class pins the screen, while the action and the "state" extra tell it which
        // password flow to run.
        intent.setClassName(context, "com.lenovo.safecenter.MainTab.FirstUsePasswordSettingActivity");
        intent.putExtra("state", state);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** A forgotten password is found again through the security question. */
    public static void startFindPassword(Context context) {
        PasswordVerifyDialog.show2(context, "action_modify_password_use_answer", 2);
    }

    private static void startPackage(Context context, String pkg) {
        // Precondition: the package must be installed with a launch activity, since
        // getLaunchIntentForPackage returns null otherwise.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openCloudSync(Context context) {
        startPackage(context, "com.lenovo.leos.cloud.sync");
    }

    public static void openPowerCenter(Context context) {
        startPackage(context, "com.lenovo.powercenter");
    }

    /** Copies a bundled asset into a folder; null when it can't be copied. */
    public static File copyToDir(Context context, String asset, String dir) {
        // The file is named after the asset, so a later copy of the same asset overwrites it.
        File file = new File(dir, asset);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(asset);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop; each chunk writes
            // only the n bytes just read.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The finally block closes the output stream before the caller gets the file, so the
            // bytes are flushed when it is used.
            return file;
        } catch (IOException e) {
            // A failed copy deletes the partial file, so a null result never leaves a truncated
            // APK behind.
            file.delete();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    /** Lets the package installer read a copied APK. */
    public static void prepareFile(File file) {
        if (file != null && file.exists()) {
            // The cache folder is private to this app, so the file is made readable by everyone
            // for the installer to open it.
            file.setReadable(true, false);
        }
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Installs a bundled APK unless its package is already there; the handler hears 4 once installed. */
    public static void installAssetApk(String asset, String pkg, Context context, Handler handler) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which falls
            // through to the copy and install.
            context.getPackageManager().getPackageInfo(pkg, 0);
            // Only the already-installed case sends message 4; a fresh install sends nothing here.
            sendMessage(4, context.getString(R.string.widget_installed), handler);
            return;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed: copy and install it
        }
        File file = copyToDir(context, asset, context.getCacheDir().getAbsolutePath());
        prepareFile(file);
        // A failed copy gives null, and then no install screen opens.
        if (file != null) {
            installApk(context, file.getAbsolutePath());
        }
    }

    public static void sendMessage(int what, String obj, Handler handler) {
        // obtainMessage takes a pooled Message with what and obj already set.
        Message msg = handler.obtainMessage(what, obj);
        handler.sendMessage(msg);
    }

    /** A duration in seconds as h:mm:ss. */
    public static String formatDuration(Context context, int seconds) {
        return WflUtils.convertTimeFormat(context, seconds);
    }
}
