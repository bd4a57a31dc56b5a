/*
 * Holds one app's mobile and Wi-Fi traffic in two separate UsageCounters, each with foreground,
 * background, total and an enabled flag, plus an expanded flag for list display. Sorting uses only
 * mobile totals. Equality and hashing use only the UID, so two instances for one UID collapse to
 * one entry in sets and maps. The no-argument constructor leaves both counters null, so any
 * counter accessor on such an instance throws NullPointerException.
 */
package zenderen.modulelib.netmonitor.netstats;

import zenderen.modulelib.netmonitor.task.NetMonitorHelper;

public final class NetAppGroup extends NetApp implements Comparable {
	private final UsageCounters mobileStats;
	private final UsageCounters wifiStats;
	private boolean expanded;

	protected NetAppGroup() {
		super(null, -1);
		expanded = false;
		this.mobileStats = null;
		this.wifiStats = null;
	}

	public NetAppGroup(String packageName, int uid) {
		super(packageName, uid);
		expanded = false;
		mobileStats = new UsageCounters();
		wifiStats = new UsageCounters();
	}

	public final boolean isExpanded() {
		return expanded;
	}

	public final void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public final void setMobileForeUsed(long mobileForeUsed) {
		mobileStats.setForegroundUsed(mobileForeUsed);
	}

	public final void setMobileBackUsed(long mobileBackUsed) {
		mobileStats.setBackgroundUsed(mobileBackUsed);
	}

	public final long getMobileForeUsed() {
		return mobileStats.getForegroundUsed();
	}

	public final long getMobileBackUsed() {
		return mobileStats.getBackgroundUsed();
	}

	public final boolean isMobileEnabled() {
		return mobileStats.isEnabled();
	}

	public final void setMobileEnabled(boolean state) {
		mobileStats.setEnabled(state);
	}

	public final void setWifiForeUsed(long foreground) {
		wifiStats.setForegroundUsed(foreground);
	}

	public final void setWifiBackUsed(long background) {
		wifiStats.setBackgroundUsed(background);
	}

	public final long getWifiForeUsed() {
		return wifiStats.getForegroundUsed();
	}

	public final long getWifiBackUsed() {
		return wifiStats.getBackgroundUsed();
	}

	public final boolean isWifiEnabled() {
		return wifiStats.isEnabled();
	}

	public final void setWifiEnabled(boolean state) {
		wifiStats.setEnabled(state);
	}

	public final long getWifiTotalUsed() {
		return wifiStats.getTotalUsed();
	}

	public final void setWifiTotalUsed(long total) {
		wifiStats.setTotalUsed(total);
	}

	public final long getMobileTotalUsed() {
		return mobileStats.getTotalUsed();
	}

	public final void setMobileTotalUsed(long total) {
		mobileStats.setTotalUsed(total);
	}

	/**
	 * Orders apps by mobile traffic, highest first; system and safe center
	 * apps are placed last.
	 */
	@Override
	public int compareTo(Object another) {
		// Same ordering rule as MobileNetApp.compareTo, but on mobile totals only. Uid 1000 and
		// uids in NetMonitorHelper.safeCenterUids sort last, the others by descending mobile
		// bytes, and Wi-Fi usage never affects order.
		NetAppGroup that = (NetAppGroup) another;

		final int uid1 = this.getUid();
		long thisTotalUsed = this.mobileStats.getTotalUsed();
		long totalUsedOther = that.mobileStats.getTotalUsed();

		// 安全卫士最后排列
		final int uidOther = that.getUid();
		final int uidSystem = 1000;
		if (!(uidOther == uidSystem || NetMonitorHelper.safeCenterUids
				.contains(uidOther))) {
			if (uid1 == uidSystem || NetMonitorHelper.safeCenterUids.contains(uid1)){
				return 1;
			} else {
				// E.g. this at 3 MB mobile against the other at 7 MB returns 1, putting the
				// heavier other app first.
				return totalUsedOther < thisTotalUsed ? -1
						: (totalUsedOther == thisTotalUsed ? 0 : 1);
			}
		} else {
			// If the other app is placed last and this one is ordinary, this one goes
			// first. Otherwise both sort by mobile total.
			if (uid1 != uidSystem
					&& !NetMonitorHelper.safeCenterUids.contains(uid1)) {
				return -1;
			} else {
				return totalUsedOther < thisTotalUsed ? -1
						: (totalUsedOther == thisTotalUsed ? 0 : 1);
			}

		}
	}

	@Override
	public int hashCode() {
		// Agrees with equals, which compares only the UID.
		return this.getUid();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Rejects other NetApp types, such as a MobileNetApp, even when the UID matches.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		NetAppGroup app = (NetAppGroup) o;

		return app.getUid() == getUid();
	}

}
