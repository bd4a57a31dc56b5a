package zenderen.modulelib.sim;

import android.content.Context;
import android.content.SharedPreferences;

import zenderen.modulelib.sim.MobileProviderInfo.MobileOperator;

/**
 * Two kinds of files are used. One is shared, SIMCARD_PROPERTIES, and holds the display position.
 * The other is per card, SIMCARD_PROPERTIES_ followed by the IMSI, and holds the province, city,
 * brands and operator.
 */
public final class SimcardPreferences {
    private SharedPreferences prefs;

    private SimcardPreferences(Context context, SimcardInfo simcardInfo) {
        // Each distinct IMSI gets its own preferences file. A null IMSI is concatenated as the
        // text "null".
        prefs = context.getSharedPreferences("SIMCARD_PROPERTIES_" + simcardInfo.getImsi(), Context.MODE_PRIVATE);
    }

    private SimcardPreferences(Context context) {
        prefs = context.getSharedPreferences("SIMCARD_PROPERTIES", Context.MODE_PRIVATE);
    }

    /**
     * 获取实例
     */
    public static SimcardPreferences getInstance(Context context) {
        return new SimcardPreferences(context);
    }

    /**
     * 带参数的获取获取实例
     */
    public static SimcardPreferences getInstanceForSimcard(Context context, SimcardInfo simcardInfo) {
        return new SimcardPreferences(context, simcardInfo);
    }

    /**
     * 获取默认流量显示位置
     */
    public final int getDefaultDisplayPosition() {
        // Returns -1 when unset. The providers treat only values above zero as a slot override.
        return prefs.getInt("net_default_display_postion", -1);
    }

    /**
     * 设置默认流量显示位置
     */
    public final void setDefaultDisplayPosition(int position) {
        // commit() writes synchronously, so a read right after this call sees the new value.
        prefs.edit().putInt("net_default_display_postion", position).commit();
    }

    /**
     * get province,only work with the sim insteat of simcard info
     */
    public final String getProvince() {
        return prefs.getString("sim_card_province", null);
    }

    /**
     * set province,only work with the sim insteat of simcard info
     */
    public final void setProvince(String value) {
        prefs.edit().putString("sim_card_province", value).commit();
    }

    /**
     * get city,only work with the sim insteat of simcard info
     */
    public final String getCity() {
        return prefs.getString("sim_card_city", null);
    }

    /**
     * set city,only work with the sim insteat of simcard info
     */
    public final void setCity(String value) {
        prefs.edit().putString("sim_card_city", value).commit();
    }

    /**
     * get brands ,only work with the sim insteat of simcard info
     */
    public final String getBrands() {
        return prefs.getString("sim_card_brands", null);
    }

    /**
     * set brands ,only work with the sim insteat of simcard info
     */
    public final void setBrands(String value) {
        prefs.edit().putString("sim_card_brands", value).commit();
    }

    public final void setOperator(MobileOperator mobileProvider) {
        // mobileProvider must be non-null, because its enum name is what gets stored.
        prefs.edit().putString("sim_card_carry", mobileProvider.name()).commit();
    }

    public final MobileOperator getOperator() {
        // The stored text must match a MobileOperator constant name, or valueOf throws. An absent
        // value reads as UNKNOW.
        return MobileOperator.valueOf(prefs.getString("sim_card_carry",
                MobileOperator.UNKNOW.name()));
    }
}
