/*
 * Reads SIM subscriber IDs for two slots through MSimTelephonyManager and turns them into
 * SimcardInfo objects. getSimcardInfo takes slot 0's ID, or slot 1's if slot 0 has none, and then
 * finds the first slot that reports that ID. getAllSimcardInfo adds the other slot, and
 * getDefaultSimcardInfo lets a saved display position pick slot 1 when both slots hold cards.
 * Every slot read goes through one lazily created reader.
 */
package zenderen.modulelib.sim;

import android.content.Context;
import android.os.SystemProperties;
import android.telephony.MSimTelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

class MsimSimcardProvider extends MobileProviderResolver {
    /**
     * Created on first use and then kept, so the reader stays bound to the context of the first
     * call.
     */
    private MsimSubscriberReader reader = null;

    private MsimSubscriberReader getSubscriberReader(Context context) {
        // Locking on the class serializes the null check and the creation across all instances.
        synchronized (MsimSimcardProvider.class) {
            if (reader == null) {
                reader = new MsimSubscriberReader(context);
            }
        }
        return reader;
    }

    @Override
    public final SimcardInfo getSimcardInfo(Context context, boolean needMobileProviderInfo) {
        SimcardInfo simcardInfo = null;

        String imsi = getSubscriberReader(context).getSubscriberId(0);
        if (TextUtils.isEmpty(imsi)) {
            imsi = getSubscriberReader(context).getSubscriberId(1);
        }

        // If neither slot reports an ID there is no card, and null is returned.
        if (!TextUtils.isEmpty(imsi)) {
            simcardInfo = null;
            if (imsi != null) {
                // Scans slot 0 and then slot 1, so an ID reported by both slots is given slot 0.
                // Provider details are resolved only for the matched slot, and only when
                // requested.
                for (int i = 0; i < 2; i++) {
                    if (imsi.equals(getSubscriberReader(context).getSubscriberId(i))) {
                        simcardInfo = new SimcardInfo(i, imsi);

                        if (needMobileProviderInfo) {
                            simcardInfo.setMobileProviderInfo(resolveMobileProvider(context, simcardInfo));
                        }
                        break;
                    }
                }
            }

            if (simcardInfo != null) {
                // Only the card found here is marked default; cards from getSimcardInfoBySlot are
                // not.
                simcardInfo.markDefault();
            }
        }

        return simcardInfo;
    }

    @Override
    public final SimcardInfo getSimcardInfoBySlot(Context context, int slot, boolean needMobileProviderInfo) {
        SimcardInfo simcardInfo = null;

        String imsi = getSubscriberReader(context).getSubscriberId(slot);
        // An empty or null ID for the slot yields null instead of a card.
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
        // With no card found the result is null, not an empty list. Otherwise it holds one or two
        // entries, with the active card first.
        if (current != null) {
            ret = new ArrayList<SimcardInfo>(2);
            ret.add(current);
            // Slot 0 maps to 1 and any other slot maps to 0; for example, an active card in slot 1
            // is paired with slot 0.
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
        // The saved position is considered only when both slots hold cards.
        if (infos != null && infos.size() == 2) {
            SimcardPreferences instance = SimcardPreferences.getInstance(context);
            int pos = instance.getDefaultDisplayPosition();
            // Only positive positions are used. The unset value -1 and the value 0 fall through,
            // while 1 returns slot 1 without provider details and without the default mark.
            if (pos > 0) {
                return getSimcardInfoBySlot(context, pos, false);
            }
        }
        return getSimcardInfo(context, false);
    }

    public static boolean isMsimSupported() {
        try {
            Class.forName("android.telephony.MSimTelephonyManager");
            // Reflection first confirms that the MSim class exists. The persist.dsds.config
            // property must then equal dsds or dsda; a missing property reads as null and fails
            // the check.
            String msimProp = SystemProperties.get("persist.dsds.config", null);
            if ("dsds".equals(msimProp) || "dsda".equals(msimProp)) {
                return true;
            } else {
                return false;
            }
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Thin wrapper that binds MSimTelephonyManager once and forwards each per-slot subscriber ID
     * lookup.
     */
    private final class MsimSubscriberReader {
        private MSimTelephonyManager manager = null;

        private MsimSubscriberReader(Context context) {
            manager = MSimTelephonyManager.from(context);
        }

        public final String getSubscriberId(int slot) {
            return manager.getSubscriberId(slot);
        }

    }
}
