package galdevio.app;

import android.app.Application;
import android.app.Service;

/**
 * <p>
 * Base {@link Service} class for applications taking advantage of galdevio root library.
 * It forwards the {@link GaldevioContext} features to the application.
 * </p>
 *
 */
public abstract class GaldevioService extends Service
        implements GaldevioContext {
    private GaldevioContext application = null;

    @Override
    public Object getSystemService(String name) {
        // The application link is resolved on first use. An application that is not a
        // GaldevioContext ends in GaldevioException.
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

        // Platform services come first, and galdevio names are looked up only when the platform
        // returns null.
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
