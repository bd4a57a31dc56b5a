/*
 * Stores two boolean flags in the app's default shared preferences: the net status flag reads as
 * true until first written, and the net immove flag reads as false until written. Both setters
 * write with commit, so the value is saved before they return.
 */
package zenderen.modulelib.netstatus;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class NetStatusPrefs {
    public static boolean getNetStatus(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("net_status", true);
    }

    public static void setNetStatus(Context context, boolean open) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("net_status", open);
        editor.commit();
    }

    public static void setNetImmoveStatus(Context context, boolean isfirst) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("net_immove_status", isfirst);
        editor.commit();
    }

    public static boolean getNetImmoveStatus(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("net_immove_status", false);
    }
}
