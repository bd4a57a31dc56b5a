/*
 * Keeps a snapshot of the device's network state in static volatile fields of NetworkState,
 * refreshed by update from the active network. The getters only read the last snapshot, so they
 * return false and type 0 until update has run once. typeOf maps a connection to wifi, 2G, 3G/4G
 * or not concerned.
 */
package com.lenovo.lps.reaper.sdk.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state of the device, read from the ConnectivityManager on init and on each connectivity
 * broadcast.
 */
public final class Connectivity {

    private Connectivity() {
    }

    public static final class NetworkState {
        /** Network type not concerned (none or unknown mobile class). */
        public static final int TYPE_NOT_CONCERN = 0;
        public static final int TYPE_WIFI = 2;
        public static final int TYPE_3G4G = 3;
        public static final int TYPE_2G = 4;

        /**
         * volatile so that values written by update are seen by other threads calling the getters.
         */
        private static volatile boolean active;
        private static volatile boolean available;
        private static volatile boolean connected;
        private static volatile boolean roaming;
        private static volatile int networkType;

        private NetworkState() {
        }

        public static void update(Context context) {
            NetworkInfo info = null;
            try {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                info = cm.getActiveNetworkInfo();
            } catch (Exception e) {
                // After a failure the error is logged and info stays null, so the snapshot becomes
                // not connected with type 0.
                SdkLog.logError("Connectivity", e.getMessage(), e);
            }
            available = info != null && info.isAvailable();
            connected = info != null && info.isConnected();
            // active always equals connected.
            active = connected;
            roaming = info != null && info.isRoaming();
            networkType = info == null ? TYPE_NOT_CONCERN : typeOf(info);
        }

        private static int typeOf(NetworkInfo info) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            }
            // Any type other than wifi or mobile, e.g. ethernet, is not concerned.
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return TYPE_NOT_CONCERN;
            }
            // For example, EDGE gives 2G, UNKNOWN gives 0, and LTE falls to default and gives
            // 3G/4G.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return TYPE_2G;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    return TYPE_NOT_CONCERN;
                default:
                    return TYPE_3G4G;
            }
        }

        /** A network is up and connected. */
        public static boolean isActive() {
            return active;
        }

        public static boolean isAvailable() {
            return available;
        }

        public static boolean isConnected() {
            return connected;
        }

        /** Connected and usable for a request. */
        public static boolean isNetworkOk() {
            // A network that is connected but not available returns false.
            return connected && available;
        }

        public static boolean isRoaming() {
            return roaming;
        }

        /** 2 wifi, 3 3G/4G, 4 2G, 0 not concerned. */
        public static int getNetworkType() {
            return networkType;
        }
    }
}
