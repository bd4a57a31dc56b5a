/*
 * Mutable holder for one SIM's traffic figures: a limit quota, today's and this month's totals,
 * the month's free amount and a used-progress integer. It only stores and returns what it is
 * given, and it derives no value from another.
 */
package zenderen.modulelib.netmonitor.netstats;

public final class TrafficUsage
{
    private long limitQuota;
    private long totalToday;
    private long totalMonthly;
    private long freeMonthly;
    /**
     * Stored exactly as set: nothing here keeps it in the range 0 to 100 or checks it against the
     * other fields.
     */
    private int  usedProgress;

    public final long getLimitQuota()
    {
        return this.limitQuota;
    }

    public final void setLimitQuota(long l)
    {
        this.limitQuota = l;
    }

    public final long getTotalToday()
    {
        return this.totalToday;
    }

    public final void setTotalToday(long l)
    {
        this.totalToday = l;
    }

    public final long getTotalMonthly()
    {
        return this.totalMonthly;
    }

    public final void setTotalMonthly(long l)
    {
        this.totalMonthly = l;
    }

    public final long getFreeMonthly()
    {
        return this.freeMonthly;
    }

    public final void setFreeMonthly(long l)
    {
        this.freeMonthly = l;
    }

    public final int getUsedProgress()
    {
        return this.usedProgress;
    }

    public final void setUsedProgress(int i)
    {
        this.usedProgress = i;
    }
}
