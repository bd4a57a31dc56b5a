/*
 * Declares the per-SIM traffic operations that a backend has to supply: per-app usage lists for
 * the current day and month, the daily history, SIM preferences, correction of the measured
 * monthly total, and a full refresh of every SIM's counters.
 */
package zenderen.modulelib.netmonitor.netstats;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import zenderen.modulelib.netmonitor.database.DailyTrafficStatsData;
import zenderen.modulelib.netmonitor.sms.SimPreferences;
import zenderen.modulelib.sim.SimcardInfo;

public interface TrafficStatsApi{
	public <T extends NetApp> List<T> getMonthlyTrafficList(Context context, SimcardInfo... simInfos);	
	public <T extends NetApp> List<T> getDailyTrafficList(Context context, SimcardInfo... simInfos);	
	public SimPreferences getSimPreferences(Context context, SimcardInfo simInfo);	
	public void initSim(Context context, SimcardInfo simInfo);	
	/**
	 * real is the monthly usage the caller holds to be correct; the implementation compares it
	 * with its own measured figure.
	 */
	public void correctMonthlyUsage(Context ctx, SimcardInfo simCard, long real);	
	public HashMap<String, DailyTrafficStatsData> getDailyStats(Context context, SimcardInfo simInfo);
	public void resetSimCorrection(Context context, SimcardInfo simInfo);	
	public void updateAllTraffic(Context context);
}
