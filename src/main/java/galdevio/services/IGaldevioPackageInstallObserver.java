/*
 * Callback for the end of an install asked of the service, carrying the package name and a return
 * code. Stub attaches itself under its descriptor, so the object is its own binder when handed to
 * installPackage.
 */
package galdevio.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told when an install asked of the galdevio service ends; returnCode 1 means installed.
 */
public interface IGaldevioPackageInstallObserver extends IInterface {
    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    abstract class Stub extends Binder implements IGaldevioPackageInstallObserver {
        private static final String DESCRIPTOR = "galdevio.services.IGaldevioPackageInstallObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
