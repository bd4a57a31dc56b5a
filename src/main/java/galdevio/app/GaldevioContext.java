package galdevio.app;

import android.content.Context;

import galdevio.root.RootManager;

/**
 * <p>
 * Interface for {@link Context} extensions inside galdevio. It gives access to the galdevio managers and
 * galdevio related system services.
 * </p>
 * 
 */
public interface GaldevioContext {
	/**
	 * Returns whether our application has root access. This method is synchronous thus should be called outside UI
	 * Thread.
	 * 
	 * @return
	 */
	public boolean isRooted();

	/**
	 * Returns android {@link Context} this galdevio context wrappers.
	 */
	public Context getContext();

	/**
	 * Returns {@link GaldevioActivityManager}.
	 */
	public GaldevioActivityManager getActivityManager();

	/**
	 * Returns galdevio context related system service with given name.
	 */
	public Object getSystemService(String name);

	/**
	 * Returns {@link GaldevioPackageManager}.
	 */
	public GaldevioPackageManager getGaldevioPackageManager();

	/**
	 * Returns RootManager.
	 */
	public RootManager getRootManager();


	/**
	 * Returns the network statistics manager. GaldevioContextImpl returns null below SDK 14, so
	 * callers must check for null.
	 */
	public GaldevioNetworkStatsManager getNetStatsManager();
}
