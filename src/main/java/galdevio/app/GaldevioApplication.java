package galdevio.app;

import android.app.Application;
import android.content.Context;

import galdevio.root.RootTransport;

/**
 * <p>
 * Base {@link Application} class for android application uses galdevio-root library.
 * Extending this base {@link Application} class is required.
 * Recommended way is to extend {@link GaldevioApplication} class and
 * configure it in application's <i>AndroidManifest.xml</i> file using
 * <i>&lt;application&gt;</i> tag.
 * </p>
 *
 */
public class GaldevioApplication extends Application
        implements GaldevioContext {
    private GaldevioContextImpl contextImpl;

    @Override
    public void onCreate() {
        super.onCreate();
        // Guarded so that a repeated call keeps the existing instance.
        if (contextImpl == null)
            contextImpl = new GaldevioContextImpl(this);
        // Initialization and the update step run on a background thread, so callers must not
        // assume either has finished when onCreate returns.
        new Thread() {
            @Override
            public final void run() {
                GaldevioInitializer.initialize(GaldevioApplication.this,
                        shouldInitialize());
                NsUpdater updater = new NsUpdater(GaldevioApplication.this);
                // The update step is skipped when no root transport is available.
                RootTransport rootTransport = contextImpl.getRootManager().getRootTransport();
                if (rootTransport != null) {
                    updater.updateNs(rootTransport);
                }
            }
        }.start();
    }

    /**
     * Override this method to change whether or not galdevio-root should
     * be initialized automatically when the application is started.
     * @return whether or not to initialize galdevio-root at the application
     * startup.
     */
    protected boolean shouldInitialize() {
        return true;
    }

    @Override
    public Object getSystemService(String name) {
        // The galdevio registry is checked first and the platform second, the reverse of the order
        // used by the activity and service base classes.
        // The platform can ask before onCreate has set contextImpl; only its own services exist then.
        Object obj = contextImpl == null ? null : contextImpl.getSystemService(name);
        if (obj == null)
            obj = super.getSystemService(name);
        return obj;
    }

    @Override
    public final boolean isRooted() {
        return contextImpl.isRooted();
    }

    @Override
    public final GaldevioActivityManager getActivityManager() {
        return contextImpl.getActivityManager();
    }

    @Override
    public final GaldevioPackageManager getGaldevioPackageManager() {
        return contextImpl.getGaldevioPackageManager();
    }

    @Override
    public final galdevio.root.RootManager getRootManager() {
        return contextImpl.getRootManager();
    }

    @Override
    public final Context getContext() {
        return this;
    }

    @Override
    public final GaldevioNetworkStatsManager getNetStatsManager() {
        return contextImpl.getNetStatsManager();
    }
}
