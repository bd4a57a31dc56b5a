package zenderen.modulelib.netmonitor.netstats;

import android.content.Context;

/**
 * Implementations may queue rules in the block and reset calls until saveState runs.
 */
public interface Firewall {
	void resetRules();

	/**
	 * Blocks data traffic for the given apps on mobile.
	 */
	void blockMobile(NetApp... apps);

	/**
	 * Blocks data traffic for the given apps on WiFi.
	 */
	void blockWifi(NetApp... apps);

	/**
	 * In IptablesFirewall this runs the queued commands and then persists the blocked uids.
	 */
	void saveState(Context context);
}
