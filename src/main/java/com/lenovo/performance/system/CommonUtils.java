/*
 * Small helpers of the performance screens: a null check, drawable to bitmap, a memory warning
 * threshold, and event times stored per kind. The times live in private preferences named
 * "performance_times" under keys "time_" plus the kind number. The getters read fixed kinds, while
 * the setters take the kind from the caller, so a time is found only when the writer and reader
 * use the same number.
 */
package com.lenovo.performance.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Helpers of the accelerate screens: argument checks, icons as bitmaps, the memory warning level and
 * the times of the last boost, scan and activity switch (kept in the "performance_times" preferences,
 * one entry per kind: 1 boost, 2 scan, 5 activity switch).
 */
public final class CommonUtils {
    private static final int KIND_BOOST = 1;
    private static final int KIND_SCAN = 2;
    private static final int KIND_ACTIVITY_SWITCH = 5;

    private CommonUtils() {
    }

    /** Returns the reference, or throws NullPointerException when it is null. */
    public static Object checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /** The drawable as a bitmap of its own size (1x1 at least). */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable with a bitmap gives that bitmap object itself, with no drawing.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Intrinsic sizes are -1 for drawables without one, for example a plain color, so these
        // become 1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds is required before draw, or the drawable paints into its old bounds.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The memory usage percent from which the gauge warns: phones with less RAM run fuller. */
    public static int getWarnThreshold(long ramMB) {
        if (ramMB <= 512) {
            return 90;
        } else if (ramMB <= 1024) {
            return 85;
        }
        return 80;
    }

    public static long getLastBoostTime(Context context) {
        return getTime(context, KIND_BOOST);
    }

    public static void setLastBoostTime(Context context, long time, int kind) {
        setTime(context, time, kind);
    }

    public static long getLastScanTime(Context context) {
        return getTime(context, KIND_SCAN);
    }

    public static void setLastScanTime(Context context, long time, int kind) {
        setTime(context, time, kind);
    }

    public static long getLastActivitySwitchTime(Context context) {
        return getTime(context, KIND_ACTIVITY_SWITCH);
    }

    /** Records an event of the kind as happening the delay (ms) from now. */
    public static void notifyDelayed(Context context, long delay, int kind) {
        // With a 60000 ms delay the stored time is one minute ahead, so a read during that minute
        // returns a future time.
        setTime(context, System.currentTimeMillis() + delay, kind);
    }

    private static SharedPreferences times(Context context) {
        return context.getSharedPreferences("performance_times", Context.MODE_PRIVATE);
    }

    private static long getTime(Context context, int kind) {
        // 0 when that kind was never recorded.
        return times(context).getLong("time_" + kind, 0L);
    }

    private static void setTime(Context context, long time, int kind) {
        // commit() writes before returning; its success flag is ignored.
        times(context).edit().putLong("time_" + kind, time).commit();
    }
}
