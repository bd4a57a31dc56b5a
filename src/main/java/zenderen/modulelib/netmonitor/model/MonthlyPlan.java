/*
 * Holds a SIM slot's monthly traffic limit and whether the user is warned by notification or by
 * dialog.
 */
package zenderen.modulelib.netmonitor.model;

public final class MonthlyPlan {
    private int slot;
    private long monthLimit;
    /**
     * Public with no default, so it stays null until a caller assigns it.
     */
    public NotifyMode notifyMode;

    public enum NotifyMode {
        NOTIFICATION, DAILOG
    }


    public void setMonthLimit(long monthLimit) {
        this.monthLimit = monthLimit;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }
}
