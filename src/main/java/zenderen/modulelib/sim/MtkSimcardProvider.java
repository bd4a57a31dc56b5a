/*
 * Reads SIM subscriber IDs for two slots through TelephonyManagerEx and builds SimcardInfo objects
 * from them. The active card is slot 0's ID, or slot 1's if slot 0 has none. The full list adds
 * the other slot, and a saved display position can select slot 1 when both slots hold cards.
 */
package zenderen.modulelib.sim;

import android.content.Context;
import android.text.TextUtils;

import com.mediatek.telephony.TelephonyManagerEx;

import java.util.ArrayList;
import java.util.List;

final class MtkSimcardProvider extends MobileProviderResolver {
    @Override
    public final SimcardInfo getSimcardInfo(Context context,
                                            boolean needMobileProviderInfo) {
        SimcardInfo simcardInfo = null;

        // TelephonyManagerEx.getDefault() is fetched on each read, and nothing is cached between
        // calls.
        String imsi = TelephonyManagerEx.getDefault().getSubscriberId(0);
        if (TextUtils.isEmpty(imsi)) {
            imsi = TelephonyManagerEx.getDefault().getSubscriberId(1);
        }

        if (!TextUtils.isEmpty(imsi)) {
            simcardInfo = null;
            if (imsi != null) {
                TelephonyManagerEx manager = TelephonyManagerEx.getDefault();
                for (int i = 0; i < 2; i++) {
                    // The first matching slot wins, so an ID reported by both slots is assigned
                    // slot 0.
                    if (imsi.equals(manager.getSubscriberId(i))) {
                        simcardInfo = new SimcardInfo(i, imsi);

                        if (needMobileProviderInfo) {
                            simcardInfo.setMobileProviderInfo(resolveMobileProvider(context, simcardInfo));
                        }
                        break;
                    }
                }
            }

            if (simcardInfo != null) {
                // Only this path marks a card as default.
                simcardInfo.markDefault();
            }
        }

        return simcardInfo;
    }

    @Override
    public final SimcardInfo getSimcardInfoBySlot(Context context, int slot, boolean needMobileProviderInfo) {
        SimcardInfo simcardInfo = null;

        String imsi = TelephonyManagerEx.getDefault().getSubscriberId(slot);
        // A null or empty ID means the slot has no card and produces null.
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
        // Returns null when no card is found; otherwise one or two entries, with the active card
        // first.
        if (current != null) {
            ret = new ArrayList<SimcardInfo>(2);
            ret.add(current);
            // Picks the opposite slot; for example, slot 0 gives 1.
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
            // Positions 0 and the unset -1 are ignored, while 1 returns slot 1 unmarked and
            // without provider details.
            if (pos > 0) {
                return getSimcardInfoBySlot(context, pos, false);
            }
        }
        return getSimcardInfo(context, false);
    }
}
