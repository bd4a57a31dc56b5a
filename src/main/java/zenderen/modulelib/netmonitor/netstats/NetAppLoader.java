/*
 * Loads app traffic lists off the main thread, choosing the query by the element class: monthly
 * lists for NetAppGroup, daily lists for MobileNetApp, and null for any other class.
 */
package zenderen.modulelib.netmonitor.netstats;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import zenderen.modulelib.sim.SimcardInfo;

public final class NetAppLoader<T extends NetApp>  extends AsyncTaskLoader {
    private final TrafficStatsApi statsPolicy;
    private final SimcardInfo[] simcardInfos;
    private final Class<T> appClass;

    public NetAppLoader(Context context, TrafficStatsApi statsPolicy,
                        SimcardInfo[] simcardInfos, Class<T> appClass) {
        super(context);
        this.statsPolicy = statsPolicy;
        this.simcardInfos = simcardInfos;
        this.appClass = appClass;
    }

    @Override
    public Object loadInBackground() {
        if(appClass.equals(NetAppGroup.class)){
            return statsPolicy.getMonthlyTrafficList(getContext(), simcardInfos);
        } else if(appClass.equals(MobileNetApp.class)) {
            return statsPolicy.getDailyTrafficList(getContext(), simcardInfos);
        } else {
            return null;
        }
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Every start forces a new query instead of reusing an earlier result.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // stopLoading reaches onStopLoading, which cancels any load in flight.
        stopLoading();
    }
}
