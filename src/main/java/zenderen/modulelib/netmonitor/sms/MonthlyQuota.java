/*
 * Holds a monthly data quota in bytes, where -1 means no quota, and a billing day of the month
 * limited to 1 through 31.
 */
package zenderen.modulelib.netmonitor.sms;

public final class MonthlyQuota {
    private long monthlyQuotaBytes = -1L;
    private int billingDate = 1;

    public final boolean hasQuota() {
        return monthlyQuotaBytes != -1L;
    }

    public final void setMonthlyQuotaBytes(long monthlyQuota) {
        this.monthlyQuotaBytes = monthlyQuota;
    }

    public final long getMonthlyQuotaBytes() {
        return hasQuota() ? monthlyQuotaBytes : -1L;
    }

    /**
     * Converts megabytes to bytes: 5 becomes 5242880.
     */
    public final void setMonthlyQuotaMb(long monthlyQuota) {
        monthlyQuotaBytes = monthlyQuota * 1024L * 1024L;
    }

    public final long getMonthlyQuotaMb() {
        // Integer division drops the remainder: 1500000 bytes reads as 1.
        return hasQuota() ? monthlyQuotaBytes / 1024L / 1024L : -1L;
    }

    public final int getBillingDate() {
        return billingDate;
    }

    public final void setBillingDate(int billingDate) {
        // Both ends are allowed, so 1 and 31 pass and 0 or 32 throws.
        if (billingDate > 31 || billingDate < 1)
            throw new IllegalArgumentException("billingDate must between 1 to 31, but is " + billingDate);
        this.billingDate = billingDate;
    }
}
