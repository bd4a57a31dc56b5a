/*
 * Reports whether the mobile network, or either wifi or mobile, is connected, treating a missing
 * NetworkInfo as not connected.
 */
package zenderen.modulelib.netmonitor.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {
	public static boolean isConnected(NetworkInfo ni) {
		return (ni != null) && ni.isConnected();
	}

    public static boolean isMobileConnected(Context context) {
        boolean flag = false;
        try {
            // Type 0 is ConnectivityManager.TYPE_MOBILE; any exception in the lookup gives false.
            flag = isConnected(((ConnectivityManager)context.getSystemService("connectivity")).getNetworkInfo(0));
        } catch(Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static boolean isAnyNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        // Type 1 is TYPE_WIFI and is checked first; unlike isMobileConnected, exceptions here
        // reach the caller.
        return isConnected(cm.getNetworkInfo(1))
                || isConnected(cm.getNetworkInfo(0));
    }
}
