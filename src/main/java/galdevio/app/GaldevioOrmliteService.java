package galdevio.app;

import android.app.Application;

import galdevio.database.GaldevioSqliteOpenHelper;
import galdevio.database.app.GaldevioDBBaseService;

/**
 * <p>
 * Base {@link android.app.Service} class with database helper support for applications
 * taking advantage of galdevio root library.
 * </p>
 *
 */
public abstract class GaldevioOrmliteService<H extends GaldevioSqliteOpenHelper> extends GaldevioDBBaseService<H> implements GaldevioContext {
    /**
     * Resolved lazily on the first getSystemService call, since this class has no onCreate hook
     * that does it.
     */
    private GaldevioContext application = null;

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

    @Override
    public Object getSystemService(String name) {
        initApplication();

        // Until the application is available, only platform services are returned. After that,
        // platform services still win and galdevio names are the fallback.
        if (application == null) {
            return super.getSystemService(name);
        } else {
            Object obj;
            if ((obj = super.getSystemService(name)) != null)
                return obj;
            return application.getSystemService(name);
        }
    }
}
