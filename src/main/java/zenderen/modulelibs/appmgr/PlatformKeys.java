/*
 * Reads a package's signing certificate through PackageManager and returns its first signature as
 * a character string. getPlatformKey applies this to the "android" package and turns a missing
 * result into "", so the result can be compared with equals without a null check.
 */
package zenderen.modulelibs.appmgr;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Signing keys of installed packages, so that system apps signed with the platform's own key can
 * be told from the others.
 */
public final class PlatformKeys {
    private PlatformKeys() {
    }

    /** The key the platform package "android" is signed with, or "" when it can't be read. */
    public static String getPlatformKey(Context context) {
        String key = getPackageKey(context, "android");
        return key == null ? "" : key;
    }

    /** The first signature of the package as text, or null when it has none or is not installed. */
    public static String getPackageKey(Context context, String packageName) {
        try {
            // GET_SIGNATURES is what fills info.signatures; only index 0 is read, so a package
            // with several signers is represented by its first alone.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures != null && info.signatures.length > 0) {
                return info.signatures[0].toCharsString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        return null;
    }
}
