/*
 * Callback for the end of a move asked of the service, carrying the package name and a return
 * code. Stub attaches itself under its descriptor, so the object is its own binder when handed to
 * movePackage.
 */
package galdevio.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told when a move asked of the galdevio service ends; returnCode 1 means moved.
 */
public interface IGaldevioPackageMoveObserver extends IInterface {
    void packageMoved(String packageName, int returnCode) throws RemoteException;

    abstract class Stub extends Binder implements IGaldevioPackageMoveObserver {
        private static final String DESCRIPTOR = "galdevio.services.IGaldevioPackageMoveObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
