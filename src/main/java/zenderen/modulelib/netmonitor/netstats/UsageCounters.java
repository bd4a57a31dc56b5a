/*
 * Holds foreground, background and total usage counters, plus an enabled flag kept in a
 * `CheckableState` instead of a field. The counters are plain, unsynchronized fields. The total is
 * set on its own and is never computed from the other two.
 */
package zenderen.modulelib.netmonitor.netstats;

import galdevio.state.Checkable2;
import galdevio.state.CheckableState;

/**
 * 记录前台/后台/总流量使用情况的计数器
 */
final class UsageCounters {
    private final Checkable2 monitor;

    private long foregroundUsed;
    private long backgroundUsed;

    private long totalUsed;

    public UsageCounters() {
        monitor = new CheckableState();
        foregroundUsed = 0L;
        backgroundUsed = 0L;

        totalUsed = 0L;

        // New counters start enabled with all three values at zero.
        monitor.setChecked(true);
    }

    public final long getForegroundUsed() {
        return foregroundUsed;
    }

    public final void setForegroundUsed(long foreUsed) {
        foregroundUsed = foreUsed;
    }

    public final long getBackgroundUsed() {
        return backgroundUsed;
    }

    public final void setBackgroundUsed(long backUsed) {
        backgroundUsed = backUsed;
    }

    public final void setEnabled(boolean isEnabled) {
        monitor.setChecked(isEnabled);
    }

    public final boolean isEnabled() {
        return monitor.isChecked();
    }

    public final long getTotalUsed() {
        return totalUsed;
    }

    public final void setTotalUsed(long totalUsed) {
        this.totalUsed = totalUsed;
    }
}
