/*
 * Abstracts network statistics queries: per-network and per-UID summaries over a time range, and a
 * forced refresh.
 */
package zenderen.modulelib.netmonitor.netstats;

import android.net.NetworkStats;
import android.net.NetworkTemplate;

interface NetworkStatsProvider {

	void forceUpdate();

	NetworkStats querySummaryAllUid(NetworkTemplate template, long start,
			long end, boolean includeTags);

	NetworkStats querySummary(NetworkTemplate template, long start, long end);

}
