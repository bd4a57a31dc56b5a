/*
 * Static adapters over the permission store: one copies AppDbHelper's app items into AppInfo
 * objects, the other finds a permission's description by scanning the permission ids.
 */
package com.lenovo.safecenter.database;

import android.content.Context;

import com.lenovo.safecenter.permission.AppDbHelper;
import com.lenovo.safecenter.permission.AppPermissionUtil;
import com.lenovo.safecenter.support.AppInfo;
import com.lenovo.safecenter.util.AppItem;

import java.util.ArrayList;

/** The old permission screens' view of the permission store. */
public final class AppUtil {
    private AppUtil() {
    }

    /** The installed apps that hold a permission of the type, each with its decision (selected 1 = denied). */
    public static ArrayList<AppInfo> getPartAPPInfo(Context context, String type) {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        // A new AppDbHelper per call; the false argument is passed through unchanged.
        for (AppItem item : new AppDbHelper(context).getAppList(context, type, false)) {
            AppInfo app = new AppInfo();
            app.uid = item.uid;
            // The item's size field carries the decision.
            app.selected = item.size;
            app.name = item.appName;
            app.packageName = item.packageName;
            // The item's label becomes the app's permission type.
            app.appType = item.label;
            app.icon = item.icon;
            apps.add(app);
        }
        return apps;
    }

    /** What a permission (e.g. "android.permission.SEND_SMS") lets an app do, "" for one without a description. */
    public static String getPerDescription(Context context, String perm) {
        // Scans pids 1 to 54 inclusive; the first pid whose permission equals perm gives the
        // description.
        for (int pid = 1; pid <= 54; pid++) {
            // String.valueOf turns a null perm into the text "null" instead of throwing.
            if (String.valueOf(perm).equals(AppPermissionUtil.getPermissionByPid(pid))) {
                return AppPermissionUtil.getPidDescription(context, pid);
            }
        }
        return "";
    }
}
