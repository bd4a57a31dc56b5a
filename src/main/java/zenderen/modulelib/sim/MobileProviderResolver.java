/*
 * Gives every SIM provider one shared way to attach operator and region details to a card. It
 * combines values saved under that card's IMSI with an operator guess taken from the IMSI prefix.
 */
package zenderen.modulelib.sim;

import android.content.Context;

import zenderen.modulelib.sim.MobileProviderInfo.MobileOperator;

abstract class MobileProviderResolver implements SimcardProvider {

    protected static MobileProviderInfo resolveMobileProvider(Context context, SimcardInfo simcardInfo) {
        SimcardPreferences simcardPreferences = SimcardPreferences.getInstanceForSimcard(context, simcardInfo);
        MobileOperator simprovider = null;
        // A saved operator other than UNKNOW wins, and only then is the IMSI prefix checked; for
        // example, an IMSI starting 46001 yields CHINA_UNICOM. An IMSI matching none of the listed
        // prefixes leaves the operator null rather than UNKNOW.
        if (simcardPreferences.getOperator() == MobileOperator.UNKNOW) {
            String imsi = simcardInfo.getImsi();
            if (imsi == null) {
                simprovider = MobileOperator.UNKNOW;
            } else if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
                simprovider = MobileOperator.CHINA_MOBILE;
            } else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
                simprovider = MobileOperator.CHINA_UNICOM;
            } else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
                simprovider = MobileOperator.CHINA_TELECOM;
            }
        } else {
            simprovider = simcardPreferences.getOperator();
        }
        // Province, city and brands come only from the per-IMSI preferences and are null if they
        // were never saved.
        return new MobileProviderInfo(simcardPreferences.getProvince(), simcardPreferences.getCity(), simprovider, simcardPreferences.getBrands());
    }
}
