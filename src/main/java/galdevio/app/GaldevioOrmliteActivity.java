package galdevio.app;

import android.app.Application;
import android.os.Bundle;

import galdevio.database.GaldevioSqliteOpenHelper;
import galdevio.database.app.GaldevioDBBaseActivity;

/**
 * <p>
 * Base {@link android.app.Activity} class with database helper support for applications
 * using galdevio root library.
 * </p>
 *
 */
public abstract class GaldevioOrmliteActivity<H extends GaldevioSqliteOpenHelper> extends GaldevioDBBaseActivity<H> implements GaldevioContext {
    /**
     * Resolved lazily from getApplication() and null until the application is available.
     */
    private GaldevioContext application = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initApplication();
    }

    @Override
    public Object getSystemService(String name) {
        // Also resolved here because getSystemService can run before onCreate.
        initApplication();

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
     * Synchronized so that concurrent first calls assign the field under one lock. An application
     * that is not a GaldevioContext ends in GaldevioException.
     */
    private synchronized void initApplication() {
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
}
