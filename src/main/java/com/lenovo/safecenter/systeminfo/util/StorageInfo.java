package com.lenovo.safecenter.systeminfo.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.lenovo.safecenter.cleanmanager.expand.SizeFormatter;

import java.io.File;

/**
 * Free and total space of the internal (data) and external storage.
 */
public class StorageInfo {
    private static final StorageInfo INSTANCE = new StorageInfo();

    public static StorageInfo getInstance() {
        return INSTANCE;
    }

    public String getInternalStorage() {
        return "Internal storage: " + space(Environment.getDataDirectory());
    }

    public String getExternalStorage(Context context) {
        File dir = Environment.getExternalStorageDirectory();
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || dir == null) {
            return "External storage: not available";
        }
        return "External storage: " + space(dir);
    }

    private static String space(File dir) {
        StatFs stat = new StatFs(dir.getPath());
        return SizeFormatter.format(stat.getAvailableBytes()) + " free of " + SizeFormatter.format(stat.getTotalBytes());
    }
}
