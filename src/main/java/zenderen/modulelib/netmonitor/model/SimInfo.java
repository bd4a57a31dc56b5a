/*
 * Carries one SIM's slot, IMSI and free-traffic percentage; only the slot can be read back from
 * it.
 */
package zenderen.modulelib.netmonitor.model;

public final class SimInfo {
    private int slot;
    private String imsi;
    private int freePercent;

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setFreePercent(int freePercent) {
        this.freePercent = freePercent;
    }
}
