/*
 * Binder interface for network usage queries: a forced stats refresh, and summaries over a time
 * range for a network template, optionally per UID and with tags. Stub registers itself under its
 * descriptor, so asInterface can return it from a binder in the same process. Binders from other
 * processes give null because no proxy class exists.
 */
package galdevio.services;

import android.net.NetworkStats;
import android.net.NetworkTemplate;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Network statistics of the galdevio system service, reached through
 * {@link IGaldevioService#getNetStatsService()}.
 */
public interface IGaldevioNetworkStatsService extends IInterface {
    void forceUpdate() throws RemoteException;

    NetworkStats getSummaryForNetwork(NetworkTemplate template, long start, long end) throws RemoteException;

    NetworkStats getSummaryForAllUid(NetworkTemplate template, long start, long end, boolean includeTags) throws RemoteException;

    abstract class Stub extends Binder implements IGaldevioNetworkStatsService {
        private static final String DESCRIPTOR = "galdevio.services.IGaldevioNetworkStatsService";

        public Stub() {
            // attachInterface lets queryLocalInterface on this binder return this object.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service behind the binder of this process, or null.
         */
        public static IGaldevioNetworkStatsService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A remote binder, or a local object of another type, gives null instead of a
            // ClassCastException.
            return local instanceof IGaldevioNetworkStatsService ? (IGaldevioNetworkStatsService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
