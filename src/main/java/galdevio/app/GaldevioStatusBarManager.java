/*
 * Gives the galdevio_statusbar service its own manager type, reusing GaldevioServiceBase
 * unchanged.
 */
package galdevio.app;

import android.content.Context;

/**
 * Registered as "galdevio_statusbar"; it adds nothing to GaldevioServiceBase.
 */
public final class GaldevioStatusBarManager extends GaldevioServiceBase {
    protected GaldevioStatusBarManager(Context ctx) {
        super(ctx);
    }
}
