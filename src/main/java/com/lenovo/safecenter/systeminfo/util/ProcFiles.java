package com.lenovo.safecenter.systeminfo.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the kernel's text files under /proc and /sys.
 */
final class ProcFiles {
    private ProcFiles() {
    }

    /** The first line of a file, or null when it can't be read. */
    static String firstLine(String path) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(path));
            try {
                return reader.readLine();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** The value of the first "key : value" line of /proc/cpuinfo with one of the keys, or null. */
    static String cpuinfo(String... keys) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    int colon = line.indexOf(':');
                    if (colon < 0) {
                        continue;
                    }
                    String key = line.substring(0, colon).trim();
                    for (String wanted : keys) {
                        if (wanted.equals(key) && line.substring(colon + 1).trim().length() > 0) {
                            return line.substring(colon + 1).trim();
                        }
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // no cpuinfo
        }
        return null;
    }
}
