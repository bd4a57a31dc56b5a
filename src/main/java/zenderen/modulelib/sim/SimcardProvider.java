/*
 * Defines the four SIM queries each device-specific provider answers: the active card, the user
 * default card, a card by slot and all cards.
 */
package zenderen.modulelib.sim;

import android.content.Context;

import java.util.List;

public interface SimcardProvider {
    SimcardInfo getSimcardInfo(Context context, boolean needMobileProviderInfo);

    SimcardInfo getDefaultSimcardInfo(Context context);

    SimcardInfo getSimcardInfoBySlot(Context context, int slot, boolean needMobileProviderInfo);

    List<SimcardInfo> getAllSimcardInfo(Context context);
}
