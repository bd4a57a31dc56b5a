/*
 * Serves SIM queries on single-card devices from the standard TelephonyManager, so every method
 * comes down to reading the one subscriber ID. A returned card is always in slot 0 and marked
 * default.
 */
package zenderen.modulelib.sim;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

final class SingleSimcardProvider extends MobileProviderResolver {
    @Override
    public final SimcardInfo getSimcardInfo(Context context, boolean needMobileProviderInfo) {
        SimcardInfo simcardInfo = null;
        // Any exception while reading, such as a missing permission, is printed and results in
        // null.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            if (!TextUtils.isEmpty(imsi)) {
                simcardInfo = new SimcardInfo(imsi);
                simcardInfo.markDefault();
                if (needMobileProviderInfo) {
                    simcardInfo.setMobileProviderInfo(resolveMobileProvider(context, simcardInfo));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return simcardInfo;
    }

    @Override
    public final SimcardInfo getSimcardInfoBySlot(Context context, int slot, boolean needMobileProviderInfo) {
        // The slot is ignored, so every slot returns the single card.
        return getSimcardInfo(context, needMobileProviderInfo);
    }

    @Override
    public final List<SimcardInfo> getAllSimcardInfo(Context context) {
        SimcardInfo ret = getSimcardInfo(context, false);
        // No card gives null rather than an empty list; otherwise the result is a one-element
        // list.
        if (ret == null) {
            return null;
        } else {
            List<SimcardInfo> result = new ArrayList<>(1);
            result.add(ret);
            return result;
        }
    }

    @Override
    public final SimcardInfo getDefaultSimcardInfo(Context context) {
        // The default card and the active card are the same card here, and it never carries
        // provider details.
        return getSimcardInfo(context, false);
    }
}
