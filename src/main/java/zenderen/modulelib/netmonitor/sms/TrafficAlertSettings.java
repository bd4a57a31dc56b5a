/*
 * Mutable holder for one card's traffic alert options: daily quota, warning and auto-close flags,
 * and status display settings. NetSettingsAccessor.saveAlertSettings writes its fields to per-SIM
 * and shared preferences.
 */
package zenderen.modulelib.netmonitor.sms;

final public class TrafficAlertSettings {
	private boolean warningEnabled = true;
	private boolean displayEnabled = true;
	private boolean fixed = false;
	private boolean closeNetwork = true;
	/**
	 * Default daily quota in bytes, the same value SimPreferences.getEverydayLimit returns when
	 * unset.
	 */
	private long dailyQuotaBytes = 10485760L;
	/**
	 * Stays -1 until setSimSlot is called; saveAlertSettings stores it unchanged as the default
	 * display position.
	 */
	private int simSlot = -1;

	public final boolean isWarningEnabled() {
		return warningEnabled;
	}

	public final void setWarningEnabled(boolean warning) {
		warningEnabled = warning;
	}

	public final boolean isDisplayEnabled() {
		return displayEnabled;
	}

	public final void setDisplayEnabled(boolean display) {
		displayEnabled = display;
	}

	public final boolean isFixed() {
		return fixed;
	}

	public final void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public final boolean isCloseNetwork() {
		return closeNetwork;
	}

	public final void setCloseNetwork(boolean closeNetwork) {
		this.closeNetwork = closeNetwork;
	}

	public final long getDailyQuotaBytes() {
		return dailyQuotaBytes;
	}

	public final void setDailyQuotaBytes(long daylyQuota) {
		dailyQuotaBytes = daylyQuota;
	}

	/**
	 * Converts megabytes to bytes in long arithmetic: 3 becomes 3145728.
	 */
	public final void setDailyQuotaMb(long daylyQuota) {
		dailyQuotaBytes = daylyQuota * 1024 * 1024;
	}

	public final long getDailyQuotaMb() {
		// Truncates: 1572864 bytes reads as 1.
		return dailyQuotaBytes / 1024 / 1024;
	}

	public final void setSimSlot(int slot) {
		simSlot = slot;
	}

	public final int getSimSlot() {
		return simSlot;
	}
}
