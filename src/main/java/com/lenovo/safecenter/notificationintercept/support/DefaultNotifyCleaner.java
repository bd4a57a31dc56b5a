/*
 * Scans installed user apps for ad plugins by matching component class names against prefixes from
 * an asset file, and keeps two tables in step with the results. getAdApks walks all apps, posting
 * a progress event per app to AdblockerController; store then saves the apps found, marks new ones
 * and drops the rows of clean apps. getAdApksByPkg does the same for one package, and getNotiAds
 * and getNotiAdsByPkg rebuild the notification-ad table in the same way. The parsed feature list
 * is loaded once into a static field shared by all instances, and clear() only sets a volatile
 * flag the scan loop checks.
 */
package com.lenovo.safecenter.notificationintercept.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lenovo.safecenter.notificationintercept.controller.AdblockerController;
import com.lenovo.safecenter.notificationintercept.data.AdFeature;
import com.lenovo.safecenter.notificationintercept.data.AdapkBean;
import com.lenovo.safecenter.notificationintercept.data.AnimationFrames;
import com.lenovo.safecenter.notificationintercept.data.InterceptPermission;
import com.lenovo.safecenter.notificationintercept.data.NotiAdBean;
import com.lenovo.safecenter.notificationintercept.data.dao.AdApkManager;
import com.lenovo.safecenter.notificationintercept.data.dao.InterceptPermissionManager;
import com.lenovo.safecenter.notificationintercept.data.dao.NotiAdManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the ad plugins that the installed user apps hold. A plugin is known by the class-name
 * prefix of the components it adds to an app (assets/ad_features.txt: prefix, kind, name; kind 1
 * shows ads inside the app's screens, 2 pushes ads to the notification bar, 3 both). The results
 * go to the ad-app table; an app newly found with notification ads gets intercept permission 2
 * (its notifications are intercepted) and the notification-ad table names its plugins.
 */
public final class DefaultNotifyCleaner implements AdDataProvider {
    /**
     * Bits of an AdFeature's featureId; kind 3 sets both.
     */
    private static final int KIND_INLINE = 1;
    private static final int KIND_NOTIFICATION = 2;
    /**
     * Components must be requested, or the arrays that componentNames reads are null and no app
     * matches.
     */
    private static final int FLAGS = PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
            | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS;
    /**
     * Parsed once, under the class lock, and shared by every instance.
     */
    private static List<AdFeature> features;

    /**
     * Volatile, so a scan running on another thread sees clear() at its next step.
     */
    private volatile boolean stopped;

    /**
     * Scans every user app, posting each step to the controller's subscribers, and stores the
     * result. A scan stopped by clear() keeps the rows of the apps it did not reach.
     */
    @Override
    public List<AdapkBean> getAdApks(Context context) {
        // Reset at the start, so a clear() made before this call has no effect.
        stopped = false;
        AdblockerController controller = AdblockerController.getInstance(context);
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> apps = userPackages(context);
        List<AdapkBean> found = new ArrayList<AdapkBean>();
        List<String> scanned = new ArrayList<String>();
        int count = apps.size();
        // The flag is checked before each app, so a stop takes effect after the app being scanned.
        for (int i = 0; i < count && !stopped; i++) {
            // i + 1 makes the position 1-based. Example: with 40 apps, the third posts 3 and 40.
            controller.postUpdate(frames(pm, apps, i), i + 1, count);
            PackageInfo info = apps.get(i);
            scanned.add(info.packageName);
            AdapkBean bean = scan(context, info);
            if (bean != null) {
                found.add(bean);
            }
        }
        // Called whether the loop ran to the end or was stopped.
        controller.requestStop();
        AdApkManager apks = new AdApkManager(context);
        // The stored packages are read before the table is cleared, because their names are needed
        // below.
        List<String> stored = apks.getAllPackages();
        apks.clearAll();
        if (!stopped && stored != null) {
            // rows of apps that are gone are dropped too
            scanned.addAll(stored);
        }
        store(context, scanned, found);
        return found;
    }

    @Override
    public List<AdapkBean> getAdApksByPkg(Context context, String pkg) {
        List<AdapkBean> found = new ArrayList<AdapkBean>();
        AdapkBean bean = scan(context, packageInfo(context, pkg));
        if (bean != null) {
            found.add(bean);
        }
        // A package found clean, or no longer installed so that scan returns null, loses its row.
        store(context, Collections.singletonList(pkg), found);
        return found;
    }

    /**
     * Rewrites the notification-ad table from a scan of every user app.
     */
    @Override
    public List<NotiAdBean> getNotiAds(Context context) {
        List<NotiAdBean> found = new ArrayList<NotiAdBean>();
        for (PackageInfo info : userPackages(context)) {
            NotiAdBean bean = notiAd(context, info);
            if (bean != null) {
                found.add(bean);
            }
        }
        NotiAdManager table = new NotiAdManager(context);
        List<NotiAdBean> old = table.getAll();
        // Old rows are deleted one by one before the new list is saved, so apps that no longer
        // match disappear.
        if (old != null) {
            for (NotiAdBean bean : old) {
                table.deleteById(bean.getId());
            }
        }
        table.saveAll(found);
        table.clear();
        return found;
    }

    @Override
    public List<NotiAdBean> getNotiAdsByPkg(Context context, String pkg) {
        List<NotiAdBean> found = new ArrayList<NotiAdBean>();
        NotiAdBean bean = notiAd(context, packageInfo(context, pkg));
        NotiAdManager table = new NotiAdManager(context);
        // The old row is deleted whether or not the app still matches; a new one is saved only
        // when it does.
        NotiAdBean old = table.findByPackage(pkg);
        if (old != null) {
            table.deleteById(old.getId());
        }
        if (bean != null) {
            found.add(bean);
            table.saveAll(found);
        }
        table.clear();
        return found;
    }

    /** Stops a running scan. */
    @Override
    public void clear() {
        stopped = true;
    }

    /**
     * Saves the apps found; the rows of scanned packages that were not found are dropped.
     */
    private static void store(Context context, List<String> scanned, List<AdapkBean> found) {
        AdApkManager apks = new AdApkManager(context);
        InterceptPermissionManager permissions = new InterceptPermissionManager(context);
        // Packages found this time; the removal loop below keeps their rows.
        Set<String> names = new HashSet<String>();
        List<AdapkBean> added = new ArrayList<AdapkBean>();
        List<AdapkBean> updated = new ArrayList<AdapkBean>();
        for (AdapkBean bean : found) {
            String pkg = bean.getPackageName();
            names.add(pkg);
            boolean known = apks.findByPackage(pkg) != null;
            // Looked up before saving. Example: a package already stored gets 0 and is saved as an
            // update; one with no row gets 1 and is saved by saveAll.
            bean.setIsNew(known ? 0 : 1);
            (known ? updated : added).add(bean);
            // A permission row is created only when none exists, so an earlier choice for the
            // package is never overwritten; an app without notification ads gets no row.
            if (bean.getNotiAd() == 1 && permissions.findByPackage(pkg) == null) {
                InterceptPermission permission = new InterceptPermission();
                permission.setPkgname(pkg);
                permission.setPermission(2);
                permissions.save(permission);
            }
        }
        apks.saveAll(added);
        apks.saveInTransaction(updated);
        for (String pkg : scanned) {
            // Found packages are skipped by name; every other scanned package loses its row if it
            // has one.
            AdapkBean old = names.contains(pkg) ? null : apks.findByPackage(pkg);
            if (old != null) {
                apks.deleteById(old.get_id());
            }
        }
        permissions.clear();
        apks.clearAll();
    }

    private static AdapkBean scan(Context context, PackageInfo info) {
        if (info == null) {
            return null;
        }
        Set<String> plugins = new LinkedHashSet<String>();
        int kinds = 0;
        // Every feature is tried, so one app can hold several plugins and kinds collects their
        // bits. Example: matches of a kind 1 and a kind 2 prefix give kinds 3, so both flags are
        // 1.
        for (AdFeature feature : features(context)) {
            if (holds(info, feature)) {
                plugins.add(feature.getAdName());
                kinds |= feature.getFeatureId();
            }
        }
        if (plugins.isEmpty()) {
            return null;
        }
        AdapkBean bean = new AdapkBean();
        bean.setPackageName(info.packageName);
        bean.setLabel(info.applicationInfo.loadLabel(context.getPackageManager()).toString());
        // Plugin names in feature-file order, duplicates dropped, joined by commas.
        bean.setAdPlantName(TextUtils.join(",", plugins));
        bean.setAdInline((kinds & KIND_INLINE) != 0 ? 1 : 0);
        bean.setNotiAd((kinds & KIND_NOTIFICATION) != 0 ? 1 : 0);
        return bean;
    }

    /** The app's notification-ad plugins, or null when it has none. */
    private static NotiAdBean notiAd(Context context, PackageInfo info) {
        Set<String> names = new LinkedHashSet<String>();
        // A null info loops over an empty list and so returns null without loading the features.
        for (AdFeature feature : info == null ? new ArrayList<AdFeature>() : features(context)) {
            // Only features of kind 2 or 3 count here.
            if ((feature.getFeatureId() & KIND_NOTIFICATION) != 0 && holds(info, feature)) {
                names.add(feature.getAdName());
            }
        }
        if (names.isEmpty()) {
            return null;
        }
        NotiAdBean bean = new NotiAdBean();
        bean.setPkgName(info.packageName);
        bean.setAdname(TextUtils.join(",", names));
        bean.setDescription(info.applicationInfo.loadLabel(context.getPackageManager()).toString());
        return bean;
    }

    private static boolean holds(PackageInfo info, AdFeature feature) {
        for (String name : componentNames(info)) {
            // Prefix match on the component's class name as declared in the app's manifest data.
            if (name.startsWith(feature.getFeature())) {
                return true;
            }
        }
        return false;
    }

    private static List<String> componentNames(PackageInfo info) {
        List<String> names = new ArrayList<String>();
        // A group is null when the app declares no component of that kind.
        ComponentInfo[][] groups = {info.activities, info.services, info.receivers, info.providers};
        for (ComponentInfo[] group : groups) {
            if (group != null) {
                for (ComponentInfo component : group) {
                    names.add(component.name);
                }
            }
        }
        return names;
    }

    private static PackageInfo packageInfo(Context context, String pkg) {
        try {
            // Same flags as the full scan, so a single-app scan finds the same plugins.
            return context.getPackageManager().getPackageInfo(pkg, FLAGS);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The installed apps that are not part of the system, this app left out. */
    private static List<PackageInfo> userPackages(Context context) {
        List<PackageInfo> apps = new ArrayList<PackageInfo>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(FLAGS)) {
            // Updated system apps also carry FLAG_SYSTEM and are left out as well.
            if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && !context.getPackageName().equals(info.packageName)) {
                apps.add(info);
            }
        }
        return apps;
    }

    /** The icons of the apps around position i, and the label of the app at i. */
    private static AnimationFrames frames(PackageManager pm, List<PackageInfo> apps, int i) {
        AnimationFrames frames = new AnimationFrames();
        // Positions outside the list give null icons. Example: at i = 0 both earlier icons are
        // null; at the last app both later ones are.
        frames.setDrawablePrePre(icon(pm, apps, i - 2));
        frames.setDrawablePre(icon(pm, apps, i - 1));
        frames.setDrawableCur(icon(pm, apps, i));
        frames.setDrawableNext(icon(pm, apps, i + 1));
        frames.setDrawableNextNext(icon(pm, apps, i + 2));
        frames.setLabel(apps.get(i).applicationInfo.loadLabel(pm).toString());
        frames.setPkgname(apps.get(i).packageName);
        return frames;
    }

    private static Drawable icon(PackageManager pm, List<PackageInfo> apps, int i) {
        return i < 0 || i >= apps.size() ? null : apps.get(i).applicationInfo.loadIcon(pm);
    }

    private static synchronized List<AdFeature> features(Context context) {
        if (features == null) {
            List<AdFeature> list = new ArrayList<AdFeature>();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        context.getAssets().open("ad_features.txt"), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.split("\\|");
                    // A line is "prefix|kind|name"; lines starting with # or without exactly three
                    // fields are skipped.
                    if (!line.startsWith("#") && parts.length == 3) {
                        AdFeature feature = new AdFeature();
                        feature.setFeature(parts[0].trim());
                        feature.setFeatureId(Integer.parseInt(parts[1].trim()));
                        feature.setAdName(parts[2].trim());
                        list.add(feature);
                    }
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Assigned even after an I/O error, so the lines read before it are kept and the file
            // is not read again.
            features = list;
        }
        return features;
    }
}
