/*
 * Callback for the end of a package removal asked of the service: packageDeleted carries the
 * package and a return code, and packageDeletedCompatible only a success flag. Stub attaches
 * itself under its descriptor and serves as its own binder.
 */
package galdevio.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told when a removal asked of the galdevio service ends; returnCode 1 means removed.
 */
public interface IGaldevioPackageDeleteObserver extends IInterface {
    void packageDeleted(String packageName, int returnCode) throws RemoteException;

    void packageDeletedCompatible(boolean succeeded) throws RemoteException;

    abstract class Stub extends Binder implements IGaldevioPackageDeleteObserver {
        private static final String DESCRIPTOR = "galdevio.services.IGaldevioPackageDeleteObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
