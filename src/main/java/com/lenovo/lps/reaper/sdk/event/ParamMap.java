/*
 * Holds up to five named custom parameters in 1-based slots, backed by two parallel arrays indexed
 * idx - 1. Names are cut to 128 characters and values to 512. A slot whose name is null or empty
 * counts as unset in isEmpty and copy.
 */
package com.lenovo.lps.reaper.sdk.event;

import android.util.Log;

import com.lenovo.lps.reaper.sdk.monitor.SdkLog;

public final class ParamMap {

    public ParamMap() {
        names = new String[MAXSIZE];
        values = new String[MAXSIZE];
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Copies only slots with non-empty names, each through put with its 1-based index, so the copy
     * keeps the same slot numbers and truncation limits.
     */
    public final ParamMap copy() {
        ParamMap ret = new ParamMap();
        for (int i = 0; i < MAXSIZE; i++) {
            if (names[i] == null || names[i].length() == 0) {
                continue;
            }
            ret.put(i + 1, names[i], values[i]);
        }
        return ret;
    }

    /**
     * Returns false and logs a warning for an index outside 1 to 5 or for a null name or value.
     * For example, put(6, "a", "b") fails, while put(1, "a", "b") sets slot 1. An empty name is
     * accepted but is then treated as unset.
     */
    public final boolean put(int idx, String name, String value) {
        boolean ret = false;
        try {
            boolean pass = true;

            if (idx < 1 || idx > MAXSIZE) {
                pass = false;
                SdkLog.logWarn(TAG, String.format(
                         "index of custom parameter should greater than %s and less than %s.", 0, MAXSIZE + 1));
            } else if (name == null) {
                pass = false;
                SdkLog.logWarn(TAG, "name of custom parameter should not be null or empty.");
            } else if (value == null) {
                pass = false;
                SdkLog.logWarn(TAG, "value of custom parameter should not be null or empty.");
            }

            if (pass) {
                names[idx - 1] = truncate(name, NAME_MAXLEN);
                values[idx - 1] = truncate(value, VALUE_MAXLEN);
                ret = true;
            }

        } catch (Exception e) {
            SdkLog.logError(TAG, "ParamMap.put Exception: " + e.getMessage(), e);
        }
        return ret;
    }

    /**
     * Replaces both arrays instead of nulling their entries, so every slot reads back as "".
     */
    public final void clear() {
        names = new String[MAXSIZE];
        values = new String[MAXSIZE];
    }

    public final boolean isEmpty() {
        for (int i = 0; i < MAXSIZE; i++) {
            if (names[i] != null && names[i].length() != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * An out-of-range index or an unset slot gives "", never null.
     */
    public final String getName(int idx) {
        return idx < 1 || idx > MAXSIZE ? ""
               : names[idx - 1] == null ? "" : names[idx - 1];
    }

    public final String getValue(int idx) {
        return idx < 1 || idx > MAXSIZE ? ""
               : values[idx - 1] == null ? "" : values[idx - 1];
    }

    private static String truncate(String s, int size) {
        String ret = s;
        try {
            // A 600-character value with size 512 keeps its first 512 characters. A null string
            // throws here and is returned unchanged.
            if (ret.length() > size) {
                Log.e(TAG, "Each length of parameters value should less than 128 character, or will be CUT");
                ret = s.substring(0, size);
            }
        } catch (Exception e) {
            // a null value is returned unchanged
        }
        return ret;
    }

    private static final String TAG = "ParamMap";

    private static final int MAXSIZE = 5;

    private static final int NAME_MAXLEN = 128;

    private static final int VALUE_MAXLEN = 512;

    private String[] names;

    private String[] values;
}
