/*
 * Holds one SIM's daily traffic limit in bytes, tied to a slot and IMSI, and gives it back as
 * whole megabytes in text form.
 */
package zenderen.modulelib.netmonitor.model;

public final class DailyLimit {
    private String imsi;
    private int slot;
    /** 上限 */
    private long dailyLimit;

    public int getSlot() {
        return slot;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    /**
     * 上限(MB)
     */
    public String getDailyLimitMb() {
        // Integer division truncates, so 1,572,864 bytes (1.5 MB) yields "1".
        return String.valueOf(dailyLimit / 1024L / 1024L);
    }


    public void setDailyLimit(long dailyLimit) {
        this.dailyLimit = dailyLimit;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }
}
