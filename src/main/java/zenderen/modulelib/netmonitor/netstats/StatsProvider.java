/*
 * Chooses a statistics backend once, at construction: the manager from the application context
 * when it is non-null, otherwise a ServiceStatsProvider. Each method then forwards to that backend
 * with its arguments unchanged.
 */
package zenderen.modulelib.netmonitor.netstats;

import android.net.NetworkStats;
import android.net.NetworkTemplate;
import android.util.Log;

import galdevio.app.GaldevioContext;
import galdevio.app.GaldevioNetworkStatsManager;

/**
 * Uses the GaldevioNetworkStatsManager when the context provides one, and otherwise the system
 * netstats service.
 */
final class StatsProvider implements NetworkStatsProvider {
	private final GaldevioNetworkStatsManager galdevioStats;

	private final NetworkStatsProvider fallback;

	StatsProvider(GaldevioContext context) {
		// The fallback is created even when galdevioStats is present.
		fallback = new ServiceStatsProvider();
		// May be null, and that null is what selects the fallback in every method.
		galdevioStats = context.getNetStatsManager();
		Log.i("TrafficStatistics", "GaldevioNetworkStats: " + galdevioStats);
	}

	@Override
	public NetworkStats querySummary(NetworkTemplate template, long start,
			long end) {
		return galdevioStats != null ? galdevioStats.getSummaryForNetwork(
				template, start, end) : fallback.querySummary(template, start,
				end);
	}

	@Override
	public NetworkStats querySummaryAllUid(NetworkTemplate template,
			long start, long end, boolean includeTags) {
		return galdevioStats != null ? galdevioStats.getSummaryForAllUid(template, start, end, includeTags) : fallback.querySummaryAllUid(template, start, end, includeTags);
	}

	@Override
	public void forceUpdate() {
		if (galdevioStats != null) {
			galdevioStats.forceUpdate();
		} else {
			fallback.forceUpdate();
		}
	}
}
