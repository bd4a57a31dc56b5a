/*
 * Handles three broadcasts. After boot it may launch AutoRunDialogActivity when many managed apps
 * start at boot. On a first install it re-arms that dialog and records the new package in the
 * whitelist table. On an activity-switch broadcast it may schedule a delayed notification. The
 * boot and install branches share the "autorun_should_dialog" flag in the "autorun_dialog"
 * preferences. Showing the dialog clears the flag and each non-replacing install sets it again, so
 * between two installs the dialog is started at most once.
 */
package com.lenovo.performance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lenovo.performance.startup.StartupItem;
import com.lenovo.performance.startup.StartupManager;
import com.lenovo.performance.system.AppQuery;
import com.lenovo.performance.system.CommonUtils;
import com.lenovo.performance.system.WhiteLists;
import com.lenovo.performance.whitelist.WhiteListManager;
import com.lenovo.performancecenter.performance.AutoRunDialogActivity;

import java.util.ArrayList;
import java.util.List;

import galdevio.app.GaldevioContext;

public class LeemCenterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
            // The application context must be a GaldevioContext, or this cast throws. The dialog
            // check runs only on rooted devices.
            if (((GaldevioContext)context.getApplicationContext()).isRooted()) {
                SharedPreferences sp = context.getSharedPreferences("autorun_dialog", Context.MODE_PRIVATE);
                boolean neverAgain = sp.getBoolean("autorun_never_dialog", false);
                boolean shouldShowDialog = sp.getBoolean("autorun_should_dialog", true);
                // neverAgain is only read here. The dialog check is skipped if it is true, or if
                // the dialog was already shown since the last install.
                if (!neverAgain && shouldShowDialog) {
                    StartupManager manager = new StartupManager(context);
                    manager.setManageAppsOnly();
                    manager.setManageAppList(WhiteLists.getCloudWhiteList());
                    manager.setNotManageAppList(WhiteLists.getSafeCenterWhiteList());
                    // Only items with at least one enabled component are counted below.
                    List<StartupItem> items = manager.queryItems(new Intent[] {
                            new Intent(Intent.ACTION_BOOT_COMPLETED) });
                    int count = 0;
                    for (StartupItem item : items) {
                        if (item.hasEnabledComponent()) {
                            count ++;
                        }
                    }
                    // The threshold is eight. With seven enabled boot starters nothing is shown
                    // and the flag stays set, so the same check runs again on the next boot.
                    if (count >= 8) {
                        Intent startDialog = new Intent(context, AutoRunDialogActivity.class);
                        startDialog.putExtra("autorunCount", count);
                        // A receiver's context is not an activity, so the new-task flag is
                        // required to start an activity from it.
                        startDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(startDialog);
                        // Clearing the flag blocks the dialog on later boots until a new package
                        // is installed.
                        setAutoRunDialogShown(context, false);
                    }
                }
            }
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            Bundle bundle = intent.getExtras();
            boolean replace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            // Updates of an already installed package carry EXTRA_REPLACING true and are ignored.
            // Only first installs re-arm the dialog and touch the whitelist table.
            if (!replace) {
                setAutoRunDialogShown(context, true);
                // A package broadcast's data URI has the form package:<name>, so its
                // scheme-specific part is the package name.
                String pkgName = intent.getData().getSchemeSpecificPart();
                WhiteListManager wlManager = new WhiteListManager(context);
                wlManager.addPackageIfMissing(pkgName);
            }
        }
        if ("com.lenovo.safecenter.activityswitch".equals(action)) {
            long duration = System.currentTimeMillis()
                    - CommonUtils.getLastActivitySwitchTime(context);
            // Continues only when the last recorded switch was 1 to 15000 ms ago. For example, a
            // 4000 ms gap passes, while 20000 ms, zero or a negative gap from a clock change
            // skips.
            if (!(duration > 15000 || duration <= 0)) {
                String foregroundAPP = intent.getStringExtra("newPkg");
                // Collects the packages that never trigger the notification: this app itself,
                // every input method and every home app.
                ArrayList<String> pkgList = new ArrayList<String>();
                AppQuery ac = new AppQuery(context);
                pkgList.add(context.getPackageName());
                pkgList.addAll(ac.getInputMethodPackages());
                pkgList.addAll(ac.getHomePackages());

                if (!pkgList.contains(foregroundAPP)) {
                    CommonUtils.notifyDelayed(context, 1L, 5);
                }
            }
        } 
    }
    
    /**
     * Stores the shared show-dialog flag. commit writes synchronously, so the value is on disk
     * before onReceive returns.
     */
    private static void setAutoRunDialogShown(Context context, boolean should) {
        SharedPreferences sp = context.getSharedPreferences("autorun_dialog", Context.MODE_PRIVATE);
        sp.edit().putBoolean("autorun_should_dialog", should).commit();
    }
}
