/*
 * Describes one SIM card by slot and IMSI, with an optional default mark and optional operator
 * details that providers attach after construction. Slot and IMSI are fixed, and the default mark
 * can only be set, never cleared.
 */
package zenderen.modulelib.sim;

import android.net.NetworkTemplate;

public final class SimcardInfo implements Cloneable {
    private final int slot;
    private final String imsi;
    private boolean isDefault;

    private MobileProviderInfo mobileProviderInfo;

    public SimcardInfo(String imsi) {
        // Single-card callers get slot 0.
        this(0, imsi);
    }

    public SimcardInfo(int slot, String imsi) {
        this.slot = slot;
        this.imsi = imsi;
    }

    public final int getSlot() {
        return slot;
    }

    public final String getImsi() {
        return imsi;
    }

    public final void markDefault() {
        this.isDefault = true;
    }

    public final MobileProviderInfo getMobileProviderInfo() {
        return mobileProviderInfo;
    }

    public final void setMobileProviderInfo(MobileProviderInfo info) {
        this.mobileProviderInfo = info;
    }

    public final NetworkTemplate getNetworkTemplate() {
        // Builds a mobile network template keyed on this card's IMSI, for querying network usage
        // of this subscriber.
        return NetworkTemplate.buildTemplateMobileAll(imsi);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SimcardInfo{");
        sb.append("[").append(slot).append("]");
        sb.append(" IMSI:").append(imsi);
        sb.append(", Default: ").append(isDefault);
        // The nested MobileProviderInfo prints through its own toString, or as null when unset.
        sb.append(", MobileProviderInfo: ").append(mobileProviderInfo);
        sb.append("}");
        return sb.toString();
    }
}
