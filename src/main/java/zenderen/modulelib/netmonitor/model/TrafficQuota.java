/*
 * Pairs a daily and a monthly traffic amount, set once by the constructor, daily argument first.
 */
package zenderen.modulelib.netmonitor.model;

public final class TrafficQuota {
    private long monthlyTraffic, dailyTraffic;

    public TrafficQuota(long dailyTraffic, long monthlyTraffic) {
        this.dailyTraffic = dailyTraffic;
        this.monthlyTraffic = monthlyTraffic;
    }

}
