/*
 * Builds SimcardInfo objects from MultiSIMUtils. To find the active card, it first asks for the
 * data subscriber ID through the reflection helper, but only while mobile data is connected. It
 * then falls back to the slot 0 and slot 1 IDs and finally locates which slot reports that ID. The
 * list and default-card methods build on that result and on per-slot lookups.
 */
package zenderen.modulelib.sim;

import android.content.Context;
import android.provider.MultiSIMUtils;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import galdevio.reflect.ClassInstantiator;
import zenderen.modulelib.netmonitor.task.NetworkUtil;

final class MultiSimcardProvider extends MobileProviderResolver {
    @Override
    public final SimcardInfo getSimcardInfo(Context context, boolean needMobileProviderInfo) {
        SimcardInfo simcardInfo = null;
        String imsi = null;
        // The data subscriber query is skipped when mobile data is not connected, so the active
        // card then comes from the slot reads alone.
        if (NetworkUtil.isMobileConnected(context)) {
            try {
                ClassInstantiator helper = new ClassInstantiator(MultiSIMUtils.class,
                        MultiSIMUtils.getDefault(context.getApplicationContext()));
                // getDataSubscriberId is invoked reflectively with no arguments. A failure is
                // printed and leaves the ID null, which triggers the slot fallback below.
                imsi = (String) helper.invokeMethod(
                        "getDataSubscriberId", null, new Object[0]);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        // The fallback order is slot 0 and then slot 1, so slot 0 wins when both slots have cards.
        if (TextUtils.isEmpty(imsi)) {
            imsi = MultiSIMUtils.getDefault(context).getSubscriberId(0);

            if (TextUtils.isEmpty(imsi)) {
                imsi = MultiSIMUtils.getDefault(context).getSubscriberId(1);
            }
        }

        if (!TextUtils.isEmpty(imsi)) {
            simcardInfo = null;
            if (imsi != null) {
                MultiSIMUtils manager = MultiSIMUtils.getDefault(context.getApplicationContext());
                // If the data subscriber ID matches neither slot's ID, no card is returned even
                // though an ID was found.
                for (int i = 0; i < 2; i++)
                    if (imsi.equals(manager.getSubscriberId(i))) {
                        simcardInfo = new SimcardInfo(i, imsi);
                        if (needMobileProviderInfo) {
                            simcardInfo.setMobileProviderInfo(resolveMobileProvider(context, simcardInfo));
                        }
                        break;
                    }
            }

            if (simcardInfo != null) {
                // Only a card found through this method is marked default.
                simcardInfo.markDefault();
            }
        }

        return simcardInfo;
    }

    @Override
    public final SimcardInfo getSimcardInfoBySlot(Context context, int slot, boolean needMobileProviderInfo) {
        SimcardInfo simcardInfo = null;
        // An empty ID for the requested slot gives null.
        String imsi = MultiSIMUtils.getDefault(context.getApplicationContext()).getSubscriberId(slot);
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
        // Null is returned when no active card exists. Otherwise the active card comes first,
        // followed by the opposite slot if that slot reports an ID.
        if (current != null) {
            ret = new ArrayList<SimcardInfo>(2);
            ret.add(current);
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
            // Only a positive saved position applies, so 1 selects slot 1. The values 0 and the
            // unset -1 use the active card.
            if (pos > 0) {
                return getSimcardInfoBySlot(context, pos, false);
            }
        }
        return getSimcardInfo(context, false);
    }
}
