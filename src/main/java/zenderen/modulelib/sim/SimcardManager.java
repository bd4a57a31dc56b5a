/*
 * Chooses which SimcardProvider reads SIM data on the device, once per instance, and then forwards
 * every query to it. The constructor probes dual-SIM mechanisms in a fixed order and falls back to
 * the single-SIM provider. The outcome also decides whether the device counts as multi-SIM. Each
 * create call repeats the probing, so callers that query often can keep one instance.
 */
package zenderen.modulelib.sim;

import android.content.Context;
import android.os.IBinder;
import android.os.ServiceManager;
import android.provider.MultiSIMUtils;

import com.android.internal.telephony.IPhoneSubInfo;

import java.util.List;

public final class SimcardManager {
    /**
     * Set to MULTI_SIM exactly when a dual-slot provider was chosen.
     */
    private SimState simState;
    private SimcardProvider provider;

    /**
     * 使用工厂方法创建
     */
    private SimcardManager(Context context) {
        boolean isMultiSim = false;
        // MultiSIMUtils takes priority. If the class exists but reports one phone or fewer, no
        // other probe runs and the single-SIM provider is used.
        try { // 判断是否支持多卡系统
            Class.forName("android.provider.MultiSIMUtils");
            isMultiSim = MultiSIMUtils.getDefault(context).getPhoneCount() > 1;
            if (isMultiSim) {
                provider = new MultiSimcardProvider();
            }
        } catch (ClassNotFoundException ex) {
            // Reached only when MultiSIMUtils is missing. It reads a static boolean flag
            // reflectively, and any failure in that lookup moves on to the MSim check.
            try {
                isMultiSim = Class.forName("com.mediatek.common.featureoption.FeatureOption")
                        .getDeclaredField(
                                "MTK_MULTISIM_RINGTONE_SUPPORT").getBoolean(null);
                if (isMultiSim) {
                    this.provider = new MtkSimcardProvider();
                }
            } catch (Exception exe) {
                if (MsimSimcardProvider.isMsimSupported()) {
                    isMultiSim = true;
                    this.provider = new MsimSimcardProvider();
                } else {

                    // As a last resort, the presence of the iphonesubinfo1 service alone is taken
                    // to mean a multi-SIM device.
                    IBinder remote = ServiceManager.getService("iphonesubinfo1");
                    IPhoneSubInfo subInfo = IPhoneSubInfo.Stub.asInterface(remote);
                    if (subInfo == null) {
                        isMultiSim = false;
                    } else {
                        isMultiSim = true;
                        this.provider = new PhoneSubInfoSimcardProvider();
                    }
                }
            }
        }

        // Every non-multi outcome ends here, so when the constructor returns, provider is always
        // set.
        if (!isMultiSim) {
            this.simState = SimState.ONE_SIM;
            this.provider = new SingleSimcardProvider();
        } else {
            this.simState = SimState.MULTI_SIM;
        }
    }

    /**
     * Create a SimcardManager instance.
     */
    public static SimcardManager create(Context context) {
        return new SimcardManager(context);
    }

    /**
     * 是否多卡
     */
    public final boolean isMultiSim() {
        return this.simState == SimState.MULTI_SIM;
    }

    /**
     * 获取当前默认的SIM卡信息
     *
     * @param needMobileProviderInfo whether or not should resolve simcard extra info
     * @return 默认的Simcard信息
     */
    public final SimcardInfo getSimcardInfo(Context context, boolean needMobileProviderInfo) {
        // Returns the provider's active card, which is null when no card is found.
        return provider != null ? provider.getSimcardInfo(context, needMobileProviderInfo) : null;
    }

    /**
     * 获取用户SIM卡信息
     *
     * @return user's setting default simcard
     */
    public final SimcardInfo getUserDefaultSimcardInfo(Context context) {
        SimcardInfo info = null;
        if (provider != null) {
            info = provider.getDefaultSimcardInfo(context);
            // Falls back to the active card when the provider's default lookup gives nothing. On
            // single-SIM devices both lookups return the same card.
            if (info == null) {
                info = provider.getSimcardInfo(context, false);
            }
        }
        return info;
    }

    /**
     * 通过插槽来获取SIM卡信息
     *
     * @param slot                   sim card slot
     * @param needMobileProviderInfo whether or not should resolve simcard extra info
     * @return simcard info by slot
     */
    public final SimcardInfo getSimcardInfoBySlot(Context context, int slot, boolean needMobileProviderInfo) {
        // Returns the provider's card for that slot; single-SIM devices ignore the slot.
        return provider != null ? provider.getSimcardInfoBySlot(context, slot, needMobileProviderInfo) : null;
    }

    /**
     * 获取所有的SIM卡信息
     *
     * @return all simcard infos
     */
    public final List<SimcardInfo> getAllSimcardInfo(Context context) {
        // Returns null, not an empty list, when the provider finds no card.
        return provider != null ? provider.getAllSimcardInfo(context) : null;
    }

    private static enum SimState {
        NO_SIM,
        ONE_SIM,
        MULTI_SIM,
    }
}
