package galdevio.app;

import android.content.Context;

/**
 * 系统信息相关
 * 
 */
public final class GaldevioNotificationManager extends GaldevioServiceBase {

	/**
	 * Adds no members beyond what GaldevioServiceBase provides.
	 */
	protected GaldevioNotificationManager(Context ctx) {
		super(ctx);
	}

}
