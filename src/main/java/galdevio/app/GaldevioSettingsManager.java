/*
 * Gives the galdevio_settings service its own manager type, reusing GaldevioServiceBase unchanged.
 */
package galdevio.app;

import android.content.Context;

/**
 * Registered as "galdevio_settings"; it adds nothing to GaldevioServiceBase.
 */
public final class GaldevioSettingsManager extends GaldevioServiceBase {
    protected GaldevioSettingsManager(Context ctx) {
        super(ctx);
    }
}
