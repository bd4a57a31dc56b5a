package galdevio.app;

import android.content.Context;

/**
 * Concrete client; all service lookup and binding comes from the shared base.
 */
public final class GaldevioServiceClientB extends GaldevioServiceBase {
	protected GaldevioServiceClientB(Context context) {
		super(context);
	}
}
