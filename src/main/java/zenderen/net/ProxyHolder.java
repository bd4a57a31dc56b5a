/*
 * Process-wide proxy settings read by HttpUtil.doGet, plus an enabled flag that SyncFetcher checks
 * before fetching.
 */
package zenderen.net;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ProxyHolder {

    private static HttpProxy proxy = null;
    /**
     * Starts true. Only disable() is shown changing it.
     */
    private static AtomicBoolean enabled = new AtomicBoolean(true);

    public static HttpProxy getProxy() {
        // Reads under the class lock.
        synchronized (ProxyHolder.class) {
            return ProxyHolder.proxy;
        }
    }

    public static void disable() {
        enabled.set(false);
    }

    public static boolean isEnabled() {
        return enabled.get();
    }
}
