/*
 * Resolves the galdevio managers by name. Name-to-factory pairs are registered once, in a static
 * initializer, into a registry shared by every instance. getSystemService hands that registry this
 * instance's context, and each factory receives it in createService. The typed getters are
 * fixed-name lookups plus a cast. isRooted consults the platform ServiceManager before asking the
 * registry's RootManager.
 */
package galdevio.app;

import android.content.Context;
import android.os.Build;
import android.os.ServiceManager;

import galdevio.root.RootManager;
import galdevio.util.ServiceFetcherRegistry;

/**
 * Backs GaldevioApplication. Every manager is obtained by name from a registry shared by all
 * instances.
 */
final class GaldevioContextImpl implements GaldevioContext {
    /**
     * Static, so the registrations made in the static block below are visible to every
     * GaldevioContextImpl without per-instance setup.
     */
    private static ServiceFetcherRegistry serviceRegistry = new ServiceFetcherRegistry();
    private Context context;

    static {
        // The static block runs once when the class loads. These strings are the only keys the
        // typed getters use, so renaming one here breaks the matching getter.
        registerService("galdevio_settings",
                new ServiceFetcherRegistry.ServiceFetcher() {
                    @Override
                    public final Object
                    createService(Context ctx) {
                        return new GaldevioSettingsManager(ctx);
                    }
                });

        registerService("galdevio_activity",
                new ServiceFetcherRegistry.ServiceFetcher() {
                    @Override
                    public final Object
                    createService(Context ctx) {
                        return new GaldevioActivityManager(ctx);
                    }
                });

        registerService("galdevio_package",
                new ServiceFetcherRegistry.ServiceFetcher() {
                    @Override
                    public final Object
                    createService(Context ctx) {
                        return new GaldevioPackageManager(ctx);
                    }
                });
        registerService("galdevio_statusbar",
                new ServiceFetcherRegistry.ServiceFetcher() {
                    @Override
                    public final Object
                    createService(Context ctx) {
                        return new GaldevioStatusBarManager(ctx);
                    }
                });
        registerService("galdevio_root",
                new ServiceFetcherRegistry.ServiceFetcher() {
                    @Override
                    public final Object
                    createService(Context ctx) {
                        return new RootManager(ctx);
                    }
                });

        registerService("galdevio_notification",
                new ServiceFetcherRegistry.ServiceFetcher() {
                    @Override
                    public final Object
                    createService(Context ctx) {
                        return new GaldevioNotificationManager(ctx);
                    }
                });

        registerService("galdevio_netstats",
                new ServiceFetcherRegistry.ServiceFetcher() {

                    @Override
                    public Object createService(Context ctx) {
                        return new GaldevioNetworkStatsManager(ctx);
                    }
                });
    }

    /**
     * The stored context is what every registry lookup passes on to the fetchers, so the managers
     * are built around it.
     */
    protected GaldevioContextImpl(Context context) {
        this.context = context;
    }

    private static void registerService(String serviceName,
                                        ServiceFetcherRegistry.ServiceFetcher fetcher) {
        serviceRegistry.addFetcher(serviceName, fetcher);
    }

    @Override
    public final Object getSystemService(String name) {
        return serviceRegistry.get(context, name);
    }

    @Override
    public final boolean isRooted() {
        // If the platform ServiceManager has a service under this fixed name, the result is true
        // and RootManager.hasRoot is never called. Otherwise hasRoot alone decides.
        return ServiceManager.getService("lenovo") != null ? true : getRootManager()
                .hasRoot();
    }

    @Override
    public final Context getContext() {
        return context;
    }

    @Override
    public final GaldevioActivityManager getActivityManager() {
        // The cast depends on the "galdevio_activity" fetcher building a GaldevioActivityManager.
        // Pointing that name at another type would fail here with ClassCastException.
        return (GaldevioActivityManager) getSystemService("galdevio_activity");
    }

    @Override
    public final GaldevioPackageManager getGaldevioPackageManager() {
        return (GaldevioPackageManager) getSystemService("galdevio_package");
    }

    @Override
    public final RootManager getRootManager() {
        return (RootManager) getSystemService("galdevio_root");
    }

    @Override
    public final GaldevioNetworkStatsManager getNetStatsManager() {
        // Below API 14 this returns null without a registry lookup, so no
        // GaldevioNetworkStatsManager is built. For example, SDK 10 gives null and SDK 14 gives
        // the registered manager.
        return Build.VERSION.SDK_INT < 14 ? null : (GaldevioNetworkStatsManager) getSystemService("galdevio_netstats");
    }
}
