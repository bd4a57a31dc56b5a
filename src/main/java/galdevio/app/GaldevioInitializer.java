/*
 * initialize launches only when its flag is true, and handleServiceDeath requests the service
 * again; both end in launch(), which writes one log line under the tag GaldevioSupport.
 */
package galdevio.app;

import android.content.Context;
import android.util.Log;

/**
 * Start-up of the galdevio system service ("lenovo"). The service belongs to the system image that
 * hosts it; this side can only ask for it and find it registered or not.
 */
final class GaldevioInitializer {
    private GaldevioInitializer() {
    }

    static void initialize(Context context, boolean initialize) {
        if (initialize) {
            launch();
        }
    }

    /**
     * Asks for the system service. Nothing on the app side can start it, so this only logs; a later
     * ServiceManager lookup tells whether the host has put it in place.
     */
    static void launch() {
        Log.i("GaldevioSupport", "Galdevio Service launch requested");
    }

    /**
     * Runs after the service has died and asks for it again.
     */
    static void handleServiceDeath() {
        launch();
    }
}
