/*
 * Gives read-only access to one SIM card's stored traffic figures. It fetches the card's
 * SimPreferences through the TrafficStatsApi on every call.
 */
package zenderen.modulelib.netmonitor;

import android.content.Context;

import zenderen.modulelib.netmonitor.netstats.TrafficStatsApi;
import zenderen.modulelib.netmonitor.sms.SimPreferences;
import zenderen.modulelib.sim.SimcardInfo;

public final class TrafficQuotaReader {
    private final SimcardInfo simcardInfo;
    private final TrafficStatsApi policy;

    private TrafficQuotaReader(SimcardInfo simcard, TrafficStatsApi policy) {
        simcardInfo = simcard;
        this.policy = policy;
    }

    /**
     * Looked up again on every getter call rather than cached.
     */
    private SimPreferences getSimPrefs(Context context) {
        return policy.getSimPreferences(context, simcardInfo);
    }

    public final long getMonthFreeTraffic(Context context) {
        return getSimPrefs(context).getMonthFreeTraffic();
    }

    public final long getMonthUsedTraffic(Context context) {
        return getSimPrefs(context).getMonthUsedTraffic();
    }

    /**
     * Returns the stored progress value as is, 0 when unset; nothing is computed here.
     */
    public final int getProgressPercent(Context context) {
        return getSimPrefs(context).getTrafficProgress();
    }

    public final long getTodayUsedTraffic(Context context) {
        return getSimPrefs(context).getTodayUsedTraffic();
    }

    public static TrafficQuotaReader create(SimcardInfo info, TrafficStatsApi policy) {
        return new TrafficQuotaReader(info, policy);
    }
}
