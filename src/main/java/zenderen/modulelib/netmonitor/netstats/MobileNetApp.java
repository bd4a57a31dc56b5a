/*
 * Represents one app's traffic on a SIM, passing foreground, background and total byte counts
 * through to a UsageCounters instance. It orders apps for a list by total usage. The no-argument
 * constructor gives a placeholder with uid -1 and no SIM.
 */
package zenderen.modulelib.netmonitor.netstats;

import zenderen.modulelib.netmonitor.task.NetMonitorHelper;
import zenderen.modulelib.sim.SimcardInfo;

public final class MobileNetApp extends NetApp implements
        Comparable {
    private final UsageCounters stats = new UsageCounters();
    private final SimcardInfo simcard;

    protected MobileNetApp() {
        super(null, -1);
        this.simcard = null;
    }

    public MobileNetApp(String packageName, int uid, SimcardInfo simcardInfo) {
        super(packageName, uid);
        this.simcard = simcardInfo;
    }

    public final void setForegroundUsed(long foregroundUsed) {
        stats.setForegroundUsed(foregroundUsed);
    }

    public final void setBackgroundUsed(long backgroundUsed) {
        stats.setBackgroundUsed(backgroundUsed);
    }

    public final long getForegroundUsed() {
        return stats.getForegroundUsed();
    }

    public final long getBackgroundUsed() {
        return stats.getBackgroundUsed();
    }

    public final long getTotalUsed() {
        return stats.getTotalUsed();
    }

    public final void setTotalUsed(long totalUsed) {
        stats.setTotalUsed(totalUsed);
    }

    /**
     * Orders apps by total traffic, highest first; system and safe center
     * apps are placed last.
     */
    @Override
    public int compareTo(Object another) {
        // Anything other than a MobileNetApp throws ClassCastException here. Uid 1000 (Android's
        // system uid) and uids in NetMonitorHelper.safeCenterUids count as pinned to the end.
        MobileNetApp that = (MobileNetApp) another;

        final int uid1 = this.getUid();
        long thisTotalUsed = this.stats.getTotalUsed();
        long totalUsedOther = that.stats.getTotalUsed();

        // 安全卫士最后排列
        final int uidOther = that.getUid();
        final int uidSystem = 1000;
        if (!(uidOther == uidSystem || NetMonitorHelper.safeCenterUids
                .contains(uidOther))) {
            // The other app is ordinary, so a pinned this sorts after it. Two ordinary apps sort
            // by descending total: this at 5 MB against the other at 2 MB returns -1.
            if (uid1 == uidSystem || NetMonitorHelper.safeCenterUids.contains(uid1)) {
                return 1;
            } else {
                return totalUsedOther < thisTotalUsed ? -1
                        : (totalUsedOther == thisTotalUsed ? 0 : 1);
            }
        } else {
            // If the other app is placed last and this one is ordinary, this one goes
            // first. Otherwise both sort by total.
            if (uid1 != uidSystem
                    && !NetMonitorHelper.safeCenterUids.contains(uid1)) {
                // When both are pinned this falls through to descending total, so pinned apps are
                // still ordered among themselves.
                return -1;
            } else {
                return totalUsedOther < thisTotalUsed ? -1
                        : (totalUsedOther == thisTotalUsed ? 0 : 1);
            }

        }
    }

}
