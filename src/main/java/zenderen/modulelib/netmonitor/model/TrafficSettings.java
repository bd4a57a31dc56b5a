/*
 * Collects traffic figures for one display: usage this month and today, the monthly remainder, a
 * progress value, and a status.
 */
package zenderen.modulelib.netmonitor.model;

public final class TrafficSettings {
    public TrafficState status = TrafficState.NORMAL;

    private long usedThisMonth;
    private long usedToday;
    private long remainingThisMonth;
    private int usedProgress;

    public void setUsedProgress(int usedProgress) {
        this.usedProgress = usedProgress;
    }

    public void setRemainingThisMonth(long remainingThisMonth) {
        this.remainingThisMonth = remainingThisMonth;
    }

    public void setUsedToday(long usedToday) {
        this.usedToday = usedToday;
    }

    public void setUsedThisMonth(long usedThisMonth) {
        this.usedThisMonth = usedThisMonth;
    }

    /**
     * The public status field starts as NORMAL, so either of the other two states has to be
     * assigned explicitly.
     */
    public enum TrafficState {
        NO_SIM, // 无sim卡
        TRAFFIC_LIMIT_NOT_SET,  // 未设置流量监控
        NORMAL // 正常
    }
}
