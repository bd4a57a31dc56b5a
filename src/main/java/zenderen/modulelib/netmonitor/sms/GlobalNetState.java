/*
 * Process-wide static cache of the network type, the boot flag and the billing day for each SIM
 * slot. Unset values read as null, false or 0 until the setters run.
 * NetMonitorStarter.initSimSettings fills the billing days and the boot flag from preferences.
 */
package zenderen.modulelib.netmonitor.sms;

public final class GlobalNetState {
	private static String networkType;
	private static boolean ipoBootBug;
	private static int balanceDaySim1;
	private static int balanceDaySim2;

	public static String getNetworkType() {
		return networkType;
	}

	public static void setNetworkType(String networkType) {
		GlobalNetState.networkType = networkType;
	}

	public static boolean isIpoBootBug() {
		return ipoBootBug;
	}

	public static void setIpoBootBug(boolean isIpoBootBug) {
		ipoBootBug = isIpoBootBug;
	}

	public static int getBalanceDaySim1() {
		return balanceDaySim1;
	}

	public static void setBalanceDaySim1(int balDaySim1) {
		balanceDaySim1 = balDaySim1;
	}

	public static int getBalanceDaySim2() {
		return balanceDaySim2;
	}

	public static void setBalanceDaySim2(int balDaySim2) {
		balanceDaySim2 = balDaySim2;
	}
}
