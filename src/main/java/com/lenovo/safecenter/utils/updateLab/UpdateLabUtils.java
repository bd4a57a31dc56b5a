/*
 * Each method runs Const.init with the context first, so Const's store is loaded before its getter
 * or setter is touched.
 */
package com.lenovo.safecenter.utils.updateLab;

import android.content.Context;

import com.lenovo.safecenter.utils.Const;

/** The lab libraries' auto-update settings for callers holding only a Context: Const's own store. */
public final class UpdateLabUtils {
    private UpdateLabUtils() {
    }

    public static boolean isAutoUpdate(Context context) {
        Const.init(context);
        return Const.is_auto_update();
    }

    public static void setAutoUpdate(boolean on, Context context) {
        Const.init(context);
        Const.setIs_auto_update(on);
    }

    /** The auto-update mode, an index into the update_mode array. */
    public static void setUpdateState(int mode, Context context) {
        Const.init(context);
        Const.setAuto_update_mode(mode);
    }
}
