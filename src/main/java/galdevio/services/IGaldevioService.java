/*
 * Binder interface of the privileged service. It covers package work (force stop, enabling apps
 * and components, preferred activities, install, cache clearing, move and delete), a binder for
 * network stats, a version number and running root shell lines. Operations that finish later
 * report through the observer passed in. RootManager finds it through ServiceManager and
 * asInterface, which succeeds only for an instance in the same process.
 */
package galdevio.services;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The galdevio system service, registered with the ServiceManager as "lenovo": package and
 * process operations that need system rights, and root shell lines.
 */
public interface IGaldevioService extends IInterface {
    void forceStopPackage(String packageName) throws RemoteException;

    void setApplicationEnabledSetting(String packageName, int newState, int flags) throws RemoteException;

    void setComponentEnabledSetting(ComponentName componentName, int newState, int flags) throws RemoteException;

    void addPreferredActivity(IntentFilter filter, int match, ComponentName[] set, ComponentName activity) throws RemoteException;

    void installPackage(Uri packageURI, IGaldevioPackageInstallObserver observer, int flags, String installerPackageName) throws RemoteException;

    void deleteApplicationCacheFiles(String packageName, IGaldevioPackageDataObserver observer) throws RemoteException;

    void movePackage(String packageName, IGaldevioPackageMoveObserver observer, int flags) throws RemoteException;

    void deletePackage(String packageName, IGaldevioPackageDeleteObserver observer, int flags) throws RemoteException;

    /**
     * The binder of the {@link IGaldevioNetworkStatsService}.
     */
    IBinder getNetStatsService() throws RemoteException;

    int getVersionCode() throws RemoteException;

    /**
     * Runs the lines in order in one root shell.
     */
    void runCommands(String[] lines) throws RemoteException;

    abstract class Stub extends Binder implements IGaldevioService {
        private static final String DESCRIPTOR = "galdevio.services.IGaldevioService";

        public Stub() {
            // Registration lets queryLocalInterface return this object for the descriptor.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service behind the binder, or null for none. Only a service of this process is
         * reached: there is no cross-process proxy.
         */
        public static IGaldevioService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A local object of another type under this descriptor also gives null rather than a
            // ClassCastException.
            return local instanceof IGaldevioService ? (IGaldevioService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
