/*
 * Forwards every GaldevioContext call to the wrapped instance. getSystemService is the only method
 * a subclass can override, because all the others are final.
 */
package galdevio.app;

import android.content.Context;

import galdevio.root.RootManager;

/**
 * Proxy implementation of {@link GaldevioContext}. Wraps {@link GaldevioContext} descendants.
 * 
 */
public class GaldevioContextWrapper implements GaldevioContext {
	private GaldevioContext wrapped;

	/**
	 * The argument is not checked. A null ctx fails with NullPointerException on the first
	 * forwarded call, not here.
	 */
	public GaldevioContextWrapper(GaldevioContext ctx) {
		wrapped = ctx;
	}

	@Override
	public Object getSystemService(String name) {
		return wrapped.getSystemService(name);
	}

	@Override
	public final boolean isRooted() {
		return wrapped.isRooted();
	}

	@Override
	public final Context getContext() {
		return wrapped.getContext();
	}

	@Override
	public final GaldevioActivityManager getActivityManager() {
		return wrapped.getActivityManager();
	}

	@Override
	public final GaldevioPackageManager getGaldevioPackageManager() {
		return wrapped.getGaldevioPackageManager();
	}

	@Override
	public final RootManager getRootManager() {
		return wrapped.getRootManager();
	}

	@Override
	public final GaldevioNetworkStatsManager getNetStatsManager() {
		return wrapped.getNetStatsManager();
	}
}
