/*
 * Wraps the shared traffic statistics provider so per-app network usage can be loaded off the main
 * thread through the support LoaderManager, and hands out the iptables-backed firewall.
 * loadNetApps registers a NetAppLoaderCallbacks under an id taken from the listener's hashCode.
 * The callbacks build a NetAppLoader from the provider's stats and the given SIM cards, then push
 * the results into the listener with setItems, or clear it when the loader is reset. Because
 * initLoader reuses an existing loader with the same id, calling again with the same listener
 * reconnects to the earlier load instead of starting a new one.
 */
package zenderen.modulelib.netmonitor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;

import zenderen.modulelib.netmonitor.netstats.Firewall;
import zenderen.modulelib.netmonitor.netstats.IptablesFirewall;
import zenderen.modulelib.netmonitor.netstats.NetApp;
import zenderen.modulelib.netmonitor.netstats.NetAppLoader;
import zenderen.modulelib.netmonitor.netstats.TrafficStatsProvider;
import zenderen.modulelib.sim.SimcardInfo;

/**
 * <p>
 * 包含流量操作的由本类完成
 * <ul>
 * <li>异步加载 APP流量统计 {@link #loadNetApps(Context, LoaderManager, SimcardInfo[], ListLoader)}
 * </ul>
 * <p>
 * 防火墙操作由{@link #getNetAppStore(Context)}完成
 */
final class NetAppManager {
    /**
     * NetMonitorManager passes in its own provider here, and onCreateLoader reads the traffic
     * stats for each load from it.
     */
    private final TrafficStatsProvider statsManager;

    protected NetAppManager(TrafficStatsProvider statsManager) {
        this.statsManager = statsManager;
    }

    /**
     * Static, so it needs no instance; each call goes through IptablesFirewall.create with the
     * given context.
     */
    public static Firewall getNetAppStore(Context context) {
        return IptablesFirewall.create(context);
    }

    public final <T extends NetApp> void loadNetApps(Context context,
            LoaderManager loaderManager, SimcardInfo[] simcardInfos,
            ListLoader<T> loadListener) {
        if (loadListener != null) {
            // The loader id is the listener's hashCode, so a repeated call with the same listener
            // finds its existing loader.
            loaderManager.initLoader(loadListener.hashCode(), null,
                    new NetAppLoaderCallbacks<T>(context, this, simcardInfos, loadListener));
        } else 
            Log.w(NetAppManager.class.getSimpleName(),
                    "OnNetAppListLoadListener is null, and igorned this loader task");
    }

    private static final class NetAppLoaderCallbacks<T extends NetApp> implements
            LoaderManager.LoaderCallbacks<List<T>> {

        private NetAppManager netAppManager;
        /**
         * A weak reference does not keep the context reachable, so contextRef.get() in
         * onCreateLoader can return null once the context has been collected.
         */
        private WeakReference<Context> contextRef;

        private SimcardInfo[] simcardInfos;
        private ListLoader<T> loadListener;

        public NetAppLoaderCallbacks(Context context, NetAppManager netAppManager,
                SimcardInfo[] simcardInfos, ListLoader<T> loadListener) {
            this.contextRef = new WeakReference<Context>(context);
            this.netAppManager = netAppManager;
            this.simcardInfos = simcardInfos;
            this.loadListener = loadListener;
        }

        @Override
        public Loader<List<T>> onCreateLoader(int id, Bundle args) {
            NetAppLoader loader = null;
            if (loadListener != null) {
                // The listener is refreshed each time the LoaderManager needs a new loader, before
                // that loader is built.
                loadListener.refresh();
                
                loader = new NetAppLoader<T>(contextRef.get(), netAppManager.statsManager.getTrafficStats(contextRef.get()), simcardInfos,
                        loadListener.getItemClass());
            } else {
                Log.w("NetAppManager", "NetAppLoader cannot be created, because OnNetAppListLoadListener is null");
            }
            // Null when there is no listener.
            return  loader;
        }

        @Override
        public void onLoadFinished(Loader<List<T>> loader, List<T> data) {
            if (loadListener != null) 
                loadListener.setItems(data);
        }

        @Override
        public void onLoaderReset(Loader<List<T>> loader) {
            if (loadListener != null)
                loadListener.clear();
        }
    }
}
