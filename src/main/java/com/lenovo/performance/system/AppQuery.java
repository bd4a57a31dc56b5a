/*
 * Answers package questions for the cleaner through PackageManager and InputMethodManager: which
 * packages have launcher activities, which are home screens or input methods, and whether a
 * package provides a wallpaper service. Each call queries the system afresh and keeps no cache;
 * the constructor only stores the context and its PackageManager.
 */
package com.lenovo.performance.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This class will work with PackageManager to provide system data,
 * such as if package has wallpaper service,what packages are in launcher.
 *
 */
public final class AppQuery {

    /** The context used for the queries. */
    private Context context;
    /** PackageManager. */
    private PackageManager packageManager;

    /**
     * @param context
     *            The referenced Context.
     */
    public AppQuery(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    /**
     * Get packages in launcher.
     *
     * @return ArrayList<String> launcher package
     */
    public final ArrayList<String> getLauncherPackages() {
        // One entry per launcher activity, so a package with several launcher activities appears
        // more than once; callers only use contains, which is not affected.
        ArrayList<String> launcherPkgList = new ArrayList<String>();
        final Intent it = new Intent(Intent.ACTION_MAIN);
        it.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveList =
                packageManager.queryIntentActivities(it, 0);
        for (ResolveInfo ri : resolveList) {
            launcherPkgList.add(ri.activityInfo.packageName);
        }
        return launcherPkgList;
    }

    /**
     * Get input method packages.
     *
     * @return ArrayList<String> input method package
     */
    public final ArrayList<String> getInputMethodPackages() {
        ArrayList<String> result = new ArrayList<String>();
        // Returns every installed input method's package, enabled or not, as given by
        // getInputMethodList.
        InputMethodManager im = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> listInputMethodInfo = im.getInputMethodList();
        for (int i = 0; i < listInputMethodInfo.size(); i++) {
            InputMethodInfo imif = listInputMethodInfo.get(i);
            result.add(imif.getPackageName());
        }
        return result;
    }

    /**
     * Get home screen packages.
     *
     * @return ArrayList<String> home package
     */
    public final ArrayList<String> getHomePackages() {
        // Same as getLauncherPackages but for activities in the home category, so the installed
        // home screens.
        ArrayList<String> launcherPkgList = new ArrayList<String>();
        final Intent it = new Intent(Intent.ACTION_MAIN);
        it.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveList =
                packageManager.queryIntentActivities(it, 0);
        for (ResolveInfo ri : resolveList) {
            launcherPkgList.add(ri.activityInfo.packageName);
        }
        return launcherPkgList;
    }

    /**
     * Judge if the package provides a wallpaper service.
     *
     * @param pkgname
     *            the pkgname
     * @return true, if successful
     */
    public final boolean hasWallpaperService(String pkgname) {
        boolean hasWallpaper = false;
        // This package is always reported as having no wallpaper service, whatever it declares.
        if ("com.google.android.apps.maps".equals(pkgname)) {
            hasWallpaper = false;
        } else {
            // First test: the package holds the bind-wallpaper permission itself.
            if (packageManager.checkPermission(
                    android.Manifest.permission.BIND_WALLPAPER, pkgname)
                    == PackageManager.PERMISSION_GRANTED) {
                hasWallpaper = true;
            } else {
                PackageInfo pi;
                try {
                    // Second test: any declared service is guarded by the bind-wallpaper
                    // permission, which is how wallpaper services are declared; services with no
                    // permission are skipped.
                    pi =packageManager.getPackageInfo(pkgname,
                            PackageManager.GET_SERVICES);
                    if (pi.services != null) {
                        for (ServiceInfo psi : pi.services) {
                            if (psi.permission == null) {
                                continue;
                            }
                            if (psi.permission.equals(
                                    android.Manifest.permission.BIND_WALLPAPER)) {
                                hasWallpaper = true;
                                break;
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // An unknown package reports false.
                    e.printStackTrace();
                }
            }
        }
        return hasWallpaper;
    }
}
