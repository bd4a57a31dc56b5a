/*
 * Finds and clears notifications of blocked packages by parsing a text dump of the notification
 * service kept in files/notification. refresh stores the application context and runs intercept on
 * a new thread. intercept, holding the class lock, first calls AdblockerController's
 * readNotificationPackages, then parses the dump, loads the stored cloud black list once, saves a
 * record for each new blocked notification, clears each blocked package through the root shell and
 * raises the new-count setting. blackList and contentMap are static and used only under the class
 * lock, so one pass at a time touches them.
 */
package com.lenovo.safecenter.notificationintercept;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.lenovo.safecenter.notificationintercept.controller.AdblockerController;
import com.lenovo.safecenter.notificationintercept.data.InterceptPermission;
import com.lenovo.safecenter.notificationintercept.data.InterceptRecord;
import com.lenovo.safecenter.notificationintercept.data.dao.InterceptPermissionManager;
import com.lenovo.safecenter.notificationintercept.data.dao.InterceptRecordManager;
import com.lenovo.safecenter.notificationintercept.support.BlackListCodec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import galdevio.root.CommandChain;
import galdevio.root.RootManager;
import galdevio.root.RootTransport;

/**
 * Intercepts notifications. There is no notification listener: refresh reads the notifications on
 * show from the system's dump (dumpsys notification, run as root), records those of the packages
 * whose notifications are blocked (intercept permission 2, or on the cloud notification black
 * list) and clears them through the root shell. Each recorded notification adds one to the
 * "intercept_new_count" setting.
 */
public final class NotificationCleaner {
    private static Context context;
    /**
     * Set after the first load, so later passes keep the changes made by updateBlackList instead
     * of reading the file again; changes made before the first pass are merged with the file's
     * contents.
     */
    private static boolean blackListLoaded;
    /**
     * Package names, written by updateBlackList and by the first intercept pass.
     */
    private static final Set<String> blackList = new HashSet<String>();
    /**
     * Latest notification text for each package; getContentMap hands out copies, so callers never
     * see it change under them.
     */
    private static final Map<String, String> contentMap = new HashMap<String, String>();

    /** Runs one interception pass on a background thread. */
    public static void refresh(Context ctx) {
        context = ctx.getApplicationContext();
        new Thread("NotificationCleaner") {
            @Override
            public void run() {
                intercept(context);
            }
        }.start();
    }

    /** The cloud black list gained the packages of lastin and lost those of expired. */
    public static synchronized void updateBlackList(List<String> lastin, List<String> expired) {
        if (lastin != null) {
            blackList.addAll(lastin);
        }
        if (expired != null) {
            blackList.removeAll(expired);
        }
    }

    /** Package name to the text of its latest notification seen by refresh. */
    public static synchronized Map<String, String> getContentMap() {
        return new HashMap<String, String>(contentMap);
    }

    /** Removes every notification of the package, as root. */
    public static void clearPackage(String pkg) {
        // Removed under the class lock even when the name is refused below, so the stored text is
        // dropped either way.
        synchronized (NotificationCleaner.class) {
            contentMap.remove(pkg);
        }
        // the name goes into a root shell command, so only plain package names are accepted
        if (pkg == null || !pkg.matches("[A-Za-z0-9_.]+")) {
            return;
        }
        // the process's root shell (the system service, else su): no context of an earlier refresh is needed
        RootTransport transport = new RootManager(context).getRootTransport();
        try {
            // INotificationManager transaction 1: cancelAllNotifications(pkg, userId)
            new CommandChain(transport).addCommands(new String[]{
                    "service call notification 1 s16 " + pkg + " i32 0"}).run().execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holding the class lock for the whole pass keeps two refresh threads from recording the same
     * notification twice; clearPackage, called inside, takes the same lock again, which a
     * reentrant monitor allows.
     */
    private static synchronized void intercept(Context ctx) {
        // Runs first on this thread, so its work is finished before the dump file is read.
        AdblockerController.getInstance(ctx).readNotificationPackages();
        List<String[]> shown = parseDump(new File(ctx.getFilesDir(), "notification"));
        if (!blackListLoaded) {
            blackList.addAll(readBlackList(ctx));
            blackListLoaded = true;
        }
        PackageManager pm = ctx.getPackageManager();
        InterceptPermissionManager permissions = new InterceptPermissionManager(ctx);
        InterceptRecordManager records = new InterceptRecordManager(ctx);
        Set<String> cleared = new LinkedHashSet<String>();
        int count = 0;
        for (String[] notification : shown) {
            // Each entry is {package, id, text} as built by parseDump; finish makes sure package
            // and text are not null.
            String pkg = notification[0];
            // Every shown notification updates the map, blocked or not; when one package has
            // several, the last in the dump wins.
            contentMap.put(pkg, notification[2]);
            InterceptPermission permission = permissions.findByPackage(pkg);
            // A package is blocked if the cloud list names it or its stored permission is 2.
            // Example: permission 1 on a package the cloud list names is still cleared; permission
            // 1, or no row, off the list is skipped.
            if (!blackList.contains(pkg) && (permission == null || permission.getPermission() != 2)) {
                continue;
            }
            // Added before the duplicate check, so a notification recorded earlier is cleared
            // again if it still shows.
            cleared.add(pkg);
            int id = parseInt(notification[1]);
            List<InterceptRecord> old = records.getRecordsByPackage(pkg);
            // Compares only with the first record the manager returns for the package; an id that
            // fails to parse becomes 0, so such notifications differ only by text.
            if (old != null && !old.isEmpty() && old.get(0).getNotification_id() == id
                    && notification[2].equals(old.get(0).getNotification_content())) {
                // the same notification was recorded by the last pass and is still there
                continue;
            }
            InterceptRecord record = new InterceptRecord();
            record.setNotification_id(id);
            record.setPkgname(pkg);
            record.setApplabel(label(pm, pkg));
            record.setNotification_content(notification[2]);
            record.setTimestamp(System.currentTimeMillis());
            record.setRecord_permission(2);
            records.save(record);
            count++;
        }
        records.clear();
        permissions.clear();
        // Runs after recording, so the records exist even if the root command fails; one call per
        // package, however many of its notifications were shown.
        for (String pkg : cleared) {
            clearPackage(pkg);
        }
        // Example: three new blocked notifications with a stored count of 2 leave 5; repeats
        // skipped above add nothing.
        if (count > 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            prefs.edit().putInt("intercept_new_count", prefs.getInt("intercept_new_count", 0) + count).commit();
        }
    }

    /**
     * The notifications of a dump, each as {package, id, text}. A record starts with a
     * "NotificationRecord(... pkg=... id=...)" line; its text is the first of android.text,
     * tickerText and android.title that the lines after it hold, or "".
     */
    static List<String[]> parseDump(File dump) {
        List<String[]> list = new ArrayList<String[]>();
        // current is the record being read; title keeps android.title as a fallback, because a
        // text or ticker line, wherever it appears, takes precedence.
        String[] current = null;
        String title = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(dump), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // A new record line closes the previous one, so each record is added only when the
                // next begins.
                if (line.startsWith("NotificationRecord")) {
                    finish(current, title, list);
                    // Either field can come back null: finish drops a record with no package, and
                    // a null id later parses to 0.
                    current = new String[]{token(line, "pkg="), token(line, "id="), null};
                    title = null;
                } else if (current != null && current[2] == null) {
                    // A line reading exactly "tickerText=null" is skipped, so the text never
                    // becomes the word null.
                    if (line.startsWith("android.text=")) {
                        current[2] = value(line);
                    } else if (line.startsWith("tickerText=") && !line.equals("tickerText=null")) {
                        current[2] = value(line);
                    } else if (line.startsWith("android.title=")) {
                        title = value(line);
                    }
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Closes the last record, which no following NotificationRecord line would close.
        finish(current, title, list);
        return list;
    }

    private static void finish(String[] notification, String title, List<String[]> list) {
        if (notification != null && notification[0] != null) {
            if (notification[2] == null) {
                // Example: a record with only "android.title=Sale" gets the text "Sale"; one with
                // none of the three lines gets "".
                notification[2] = title == null ? "" : title;
            }
            list.add(notification);
        }
    }

    /** The value after "name" in a line of space-separated name=value tokens. */
    private static String token(String line, String name) {
        // Splitting on whitespace, braces and parentheses frees tokens from surrounding brackets,
        // and the first token with the prefix wins. Example: "NotificationRecord(0x1: pkg=com.a
        // user=UserHandle{0} id=7)" gives "com.a" for "pkg=" and "7" for "id=".
        for (String part : line.split("[\\s{}()]+")) {
            if (part.startsWith(name)) {
                return part.substring(name.length());
            }
        }
        return null;
    }

    /** "key=value", or "key=String (value)" as newer dumps print extras. */
    private static String value(String line) {
        // Splits at the first '=', so a value that itself holds '=' stays whole.
        String value = line.substring(line.indexOf('=') + 1);
        // Example: "android.text=String (Hello)" gives "Hello".
        if (value.startsWith("String (") && value.endsWith(")")) {
            value = value.substring("String (".length(), value.length() - 1);
        }
        return value;
    }

    private static int parseInt(String text) {
        try {
            // A null or non-numeric id becomes 0 instead of ending the pass.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String label(PackageManager pm, String pkg) {
        try {
            // An uninstalled package keeps its package name as its label.
            return pm.getApplicationInfo(pkg, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return pkg;
        }
    }

    /** The stored cloud black list, files/notifyblack. */
    private static List<String> readBlackList(Context ctx) {
        List<String> list = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(
                    new File(ctx.getFilesDir(), "notifyblack"))));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!"".equals(line)) {
                    // Each non-empty line is decoded by BlackListCodec, and the bytes are turned
                    // into a string with the platform's default charset.
                    list.add(new String(BlackListCodec.decode(line.getBytes())));
                }
            }
            reader.close();
        } catch (IOException e) {
            // no list stored yet
        }
        return list;
    }
}
