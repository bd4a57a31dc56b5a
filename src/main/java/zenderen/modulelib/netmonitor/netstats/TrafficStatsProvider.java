/*
 * Picks the TrafficStatsApi backend on first request and reuses it within the same provider
 * object. Above API 13 it uses TrafficStatsManager over a StatsProvider when the application
 * context is a GaldevioContext, or over a ServiceStatsProvider for system apps. In every other
 * case it falls back to TrafficStatisticsManager.
 */
package zenderen.modulelib.netmonitor.netstats;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import galdevio.app.GaldevioContext;

public final class TrafficStatsProvider {
	private TrafficStatsApi instance = null;

	private TrafficStatsProvider() {
	}

	/**
	 * Each call builds a new provider, so the cached backend is shared only by callers that hold
	 * the same provider.
	 */
	public static TrafficStatsProvider getInstance() {
		return new TrafficStatsProvider();
	}

	public final TrafficStatsApi getTrafficStats(Context context) {
		if (this.instance == null) {
			// Above API 13, the NetworkStats-based manager is used when the application context is
			// a GaldevioContext or the app is a system app. Otherwise TrafficStatisticsManager is
			// used.
			if (Build.VERSION.SDK_INT > 13) {
				NetworkStatsProvider netStatsInterface = null;
					
				if(context.getApplicationContext() instanceof GaldevioContext)
				{
					netStatsInterface = new StatsProvider((GaldevioContext)context.getApplicationContext());
				}

				if (netStatsInterface == null){
					// The app counts as a system app when FLAG_SYSTEM is set in its application
					// flags.
					if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM){
						netStatsInterface = new ServiceStatsProvider();
					}
				}
				if (netStatsInterface != null) {
					this.instance = new TrafficStatsManager(netStatsInterface);
				}
			}
			if (this.instance == null) {
				this.instance = new TrafficStatisticsManager(context);
			}
		}
		return instance;
	}
}
