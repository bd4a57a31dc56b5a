/*
 * Callback the service calls when removal of an app's cache finishes, passing the package name and
 * whether it worked. Stub attaches itself under its descriptor, so the object serves as its own
 * binder.
 */
package galdevio.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told when the galdevio service has cleared an app's cache.
 */
public interface IGaldevioPackageDataObserver extends IInterface {
    void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException;

    abstract class Stub extends Binder implements IGaldevioPackageDataObserver {
        private static final String DESCRIPTOR = "galdevio.services.IGaldevioPackageDataObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
