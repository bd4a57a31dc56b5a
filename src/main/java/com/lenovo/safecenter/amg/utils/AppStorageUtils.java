/*
 * Holds static helpers for the apps manager screens. loadApps gathers the apps of one list from
 * AppManager, turns them into AppItems with labels and formatted sizes, and records their byte
 * total per list type. getTotalSize reads that total back later. The storage sizes walk a
 * directory tree and read StatFs block counts, and the indicator position is derived from the free
 * share of a volume.
 */
package com.lenovo.safecenter.amg.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.amg.base.AppItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenderen.modulelibs.appmgr.AppManager;

/**
 * Storage figures and app lists for the apps manager screens: what apps and data take on internal
 * storage and the SD card, where a usage indicator sits on its bar, the apps of each list, and the
 * notice shown over an empty or unusable list.
 */
public final class AppStorageUtils {
    /** Size in bytes of the apps last loaded, by list type. */
    private static final Map<Integer, Long> totalSizes = new HashMap<Integer, Long>();

    /**
     * Only static helpers, so no instances.
     */
    private AppStorageUtils() {
    }

    /**
     * An icon with a title and, unless messageId is -1, a message below it.
     */
    public static View createNoticeView(LayoutInflater inflater, int drawableId, int titleId, int messageId) {
        // Inflated without a parent, so the caller attaches the view wherever it needs it.
        View view = inflater.inflate(R.layout.amg_notice_view, null);
        ((ImageView) view.findViewById(R.id.amg_notice_icon)).setImageResource(drawableId);
        ((TextView) view.findViewById(R.id.amg_notice_title)).setText(titleId);
        TextView message = (TextView) view.findViewById(R.id.amg_notice_message);
        // With -1 the message view is hidden rather than left with the layout's own text.
        if (messageId == -1) {
            message.setVisibility(View.GONE);
        } else {
            message.setText(messageId);
        }
        return view;
    }

    /**
     * The apps of one list, this app's own and the excluded packages left out: 1 the user apps
     * (to uninstall), 3 the user apps on internal storage that can go to the SD card, 4 the user
     * apps on the SD card.
     */
    public static List<AppItem> loadApps(Context context, PackageManager packageManager, int type, List<String> excluded) {
        AppManager appManager = AppManager.getInstance(context);
        List<zenderen.modulelibs.appmgr.info.AppItem> found = new ArrayList<zenderen.modulelibs.appmgr.info.AppItem>();
        // Type 1 merges two AppManager lists into one. A type other than 1, 3 or 4 gives an empty
        // list and records a total of 0.
        if (type == 1) {
            found.addAll(appManager.getAppList(10, false, excluded));
            found.addAll(appManager.getAppList(11, false, excluded));
        } else if (type == 3) {
            found.addAll(appManager.getAppList(31, false, excluded));
        } else if (type == 4) {
            found.addAll(appManager.getAppList(30, false, excluded));
        }
        List<AppItem> apps = new ArrayList<AppItem>();
        long total = 0;
        for (zenderen.modulelibs.appmgr.info.AppItem item : found) {
            // The label comes from PackageManager and the size is shown in a human-readable form.
            // The raw byte size is kept alongside it.
            apps.add(new AppItem(item.applicationInfo.loadLabel(packageManager).toString(), item.applicationInfo,
                    Formatter.formatFileSize(context, item.size), item.size, item.state == 1));
            total += item.size;
        }
        // The map is a plain HashMap shared by all callers, so reads and writes are done under its
        // lock.
        synchronized (totalSizes) {
            totalSizes.put(type, total);
        }
        return apps;
    }

    /** Size in bytes of the apps that loadApps last returned for the type. */
    public static long getTotalSize(int type) {
        synchronized (totalSizes) {
            Long total = totalSizes.get(type);
            // A type that was never loaded reads as 0.
            return total == null ? 0 : total;
        }
    }

    /** Internal storage: 2 what the installed apps take, 1 what the rest (data) takes. */
    public static long getInternalSize(int kind) {
        return getSize(Environment.getDataDirectory(), "app", kind);
    }

    /** SD card: 2 what the apps moved there take, 1 what the rest (data) takes. */
    public static long getExternalSize(int kind) {
        return getSize(Environment.getExternalStorageDirectory(), ".android_secure", kind);
    }

    /**
     * kind 2 returns the app directory's size alone. Any other kind returns used space minus that
     * size, floored at 0. Example: 1000 blocks, 400 available, 4096-byte blocks gives 2,457,600
     * used bytes; with 1,000,000 in apps, the result is 1,457,600.
     */
    private static long getSize(File storage, String appDir, int kind) {
        long apps = sizeOf(new File(storage, appDir));
        if (kind == 2) {
            return apps;
        }
        StatFs stat = new StatFs(storage.getPath());
        return Math.max(0, (stat.getBlockCountLong() - stat.getAvailableBlocksLong()) * stat.getBlockSizeLong() - apps);
    }

    /**
     * listFiles returns null for a plain file and for a directory that cannot be listed. A file
     * counts its length; such a directory counts 0.
     */
    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    /**
     * Where the indicator goes on a bar of that height that stands for the storage (0 internal,
     * 1 SD card): its free share measured from the top.
     */
    public static int getIndicatorTop(int barHeight, int storage) {
        File path = storage == 0 ? Environment.getDataDirectory() : Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long total = stat.getBlockCountLong();
        // The product is taken in long before dividing, so nothing is lost to int overflow.
        // Example: a 200-pixel bar with 250 of 1000 blocks free gives 50. A volume that reports no
        // blocks gives 0.
        return total == 0 ? 0 : (int) (barHeight * stat.getAvailableBlocksLong() / total);
    }
}
