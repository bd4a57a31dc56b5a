package galdevio.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import galdevio.root.RootManager;

/**
 * <p>
 * Base {@link Activity} class for applications taking advantage of galdevio root library.
 * It forwards the {@link GaldevioContext} features to the application, which has to
 * extend {@link GaldevioApplication}.
 * </p>
 *
 */
public abstract class GaldevioActivity extends Activity
        implements GaldevioContext {
    /**
     * Set lazily from getApplication() and null until the application object is available.
     */
    private GaldevioContext application = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initApplication();
    }

    @Override
    public Object getSystemService(String name) {
        // getSystemService can be called before onCreate, so the application link is also resolved
        // here.
        initApplication();

        // Platform services take precedence, and the galdevio registry is consulted only when the
        // platform returns null for the name.
        if (application == null) {
            return super.getSystemService(name);
        } else {
            Object obj;
            if ((obj = super.getSystemService(name)) != null)
                return obj;
            return application.getSystemService(name);
        }
    }

    /**
     * Caches the application as a GaldevioContext once. An application of another type ends in
     * GaldevioException.
     */
    private void initApplication() {
        if (application == null) {
            try {
                Application app = this.getApplication();
                if (app != null) {
                    application = (GaldevioContext) app;
                }
            } catch(ClassCastException e) {
                throw new GaldevioException("Are you sure that your application is implemented GaldevioApplication and configured in AndroidManifest.xml.", e);
            }
        }
    }

    @Override
    public boolean isRooted() {
        return application.isRooted();
    }

    @Override
    public final Context getContext() {
        return this;
    }

    /**
     * get this activity 's GaldevioApplication
     */
    public final GaldevioContext getGaldevioApplication() {
        return application;
    }

    @Override
    public final  GaldevioActivityManager getActivityManager() {
        return application.getActivityManager();
    }

    @Override
    public final  GaldevioPackageManager getGaldevioPackageManager() {
        return application.getGaldevioPackageManager();
    }

    @Override
    public final  RootManager getRootManager() {
        return application.getRootManager();
    }

    @Override
    public final  GaldevioNetworkStatsManager getNetStatsManager() {
        return application.getNetStatsManager();
    }
}
