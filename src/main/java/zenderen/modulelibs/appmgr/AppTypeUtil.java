/*
 * Decides whether an installed app counts as a user app from its ApplicationInfo flags.
 */
package zenderen.modulelibs.appmgr;

import android.content.pm.ApplicationInfo;

public final class AppTypeUtil {
    public static boolean isUserApp(ApplicationInfo appInfo){
        // An updated system app counts as a user app; otherwise only the absence of the system
        // flag does.
        final boolean isUpdated = (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        final boolean isUserApp;
    
        if (isUpdated) {
            isUserApp = true; // Updated system apps count as user apps
        } else {
            isUserApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
        }
    
        return isUserApp;
    }
}
