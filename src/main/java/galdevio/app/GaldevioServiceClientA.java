package galdevio.app;

import android.content.Context;

/**
 * Concrete client; all service lookup and binding comes from the shared base.
 */
public final class GaldevioServiceClientA extends GaldevioServiceBase {
    protected GaldevioServiceClientA(Context context) {
        super(context);
    }
}
