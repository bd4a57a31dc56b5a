/*
 * Reads subscriber IDs from two phone sub-info system services, one per slot, and builds
 * SimcardInfo objects with the same active-card, list and default rules as the other dual-slot
 * providers. The service handles are looked up once, when the provider is created, and reused for
 * every call. A missing service or a remote failure is treated as an empty slot.
 */
package zenderen.modulelib.sim;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;

import com.android.internal.telephony.IPhoneSubInfo;

import java.util.ArrayList;
import java.util.List;

final class PhoneSubInfoSimcardProvider extends MobileProviderResolver {
    /**
     * Built together with the provider, so the service lookups happen at construction time.
     */
    private PhoneSubInfoReader reader = new PhoneSubInfoReader();

    @Override
    public final SimcardInfo getSimcardInfo(Context context, boolean needMobileProviderInfo) {
        SimcardInfo simcardInfo = null;

        // Slot 0 is preferred; slot 1 is used only when slot 0 yields no ID.
        String imsi = reader.getSubscriberId(0);
        if (TextUtils.isEmpty(imsi)) {
            imsi = reader.getSubscriberId(1);
        }

        if (!TextUtils.isEmpty(imsi)) {
            simcardInfo = null;
            if (imsi != null) {
                for (int i = 0; i < 2; i++) {
                    // The first slot whose ID matches is chosen, so a duplicated ID lands on slot
                    // 0.
                    if (imsi.equals(reader.getSubscriberId(i))) {
                        simcardInfo = new SimcardInfo(i, imsi);

                        if (needMobileProviderInfo) {
                            simcardInfo.setMobileProviderInfo(resolveMobileProvider(context, simcardInfo));
                        }
                        break;
                    }
                }
            }

            if (simcardInfo != null) {
                // Only cards returned from this method carry the default mark.
                simcardInfo.markDefault();
            }
        }

        return simcardInfo;
    }

    @Override
    public final SimcardInfo getSimcardInfoBySlot(Context context, int slot, boolean needMobileProviderInfo) {
        SimcardInfo simcardInfo = null;

        String imsi = reader.getSubscriberId(slot);
        if (!TextUtils.isEmpty(imsi)) {
            simcardInfo = new SimcardInfo(slot, imsi);

            if (needMobileProviderInfo) {
                simcardInfo.setMobileProviderInfo(resolveMobileProvider(context, simcardInfo));
            }
        }
        return simcardInfo;
    }

    @Override
    public final List<SimcardInfo> getAllSimcardInfo(Context context) {
        List<SimcardInfo> ret = null;
        SimcardInfo current = getSimcardInfo(context, false);
        if (current != null) {
            ret = new ArrayList<SimcardInfo>(2);
            ret.add(current);
            // The opposite slot is added only if it reports an ID; for example, an active card in
            // slot 1 gives slot 0.
            int other = current.getSlot() == 0 ? 1 : 0;
            SimcardInfo child = getSimcardInfoBySlot(context, other, false);
            if (child != null) {
                ret.add(child);
            }
        }
        return ret;
    }

    @Override
    public final SimcardInfo getDefaultSimcardInfo(Context context) {
        List<SimcardInfo> infos = getAllSimcardInfo(context);
        if (infos != null && infos.size() == 2) {
            SimcardPreferences instance = SimcardPreferences.getInstance(context);
            int pos = instance.getDefaultDisplayPosition();
            // A positive saved position such as 1 selects that slot without provider details. The
            // values 0 and the unset -1 fall back to the active card.
            if (pos > 0) {
                return getSimcardInfoBySlot(context, pos, false);
            }
        }
        return getSimcardInfo(context, false);
    }

    private final class PhoneSubInfoReader {
        /**
         * Slot 0 maps to the iphonesubinfo1 service and slot 1 to iphonesubinfo2. Either handle is
         * null when that service is not registered.
         */
        IPhoneSubInfo slot0Info = IPhoneSubInfo.Stub.asInterface(ServiceManager
                .getService("iphonesubinfo1"));
        IPhoneSubInfo slot1Info = IPhoneSubInfo.Stub.asInterface(ServiceManager
                .getService("iphonesubinfo2"));

        public final String getSubscriberId(int slot) {
            try {
                if (slot == 0 && slot0Info != null) {
                    // Passes a fixed package name as the calling package.
                    return slot0Info.getSubscriberId("com.lenovo.safecenter");
                } else if (slot == 1 && slot1Info != null) {
                    return slot1Info.getSubscriberId("com.lenovo.safecenter");
                }
            } catch (RemoteException e) {
            }
            // A slot other than 0 or 1, an absent service or a RemoteException all yield null,
            // which callers treat as no card.
            return null;
        }

    }
}
