package galdevio.app;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import galdevio.root.RootException;
import galdevio.root.RootMarker;
import galdevio.services.IGaldevioService;

abstract class GaldevioServiceBase {
    /**
     * Fixed once at class load; it gates every debug log in this class.
     */
    private static final boolean debugEnabled = RootMarker.isRootEnabled();
    private static Object lock = new Object();
    /**
     * One service reference shared by all clients, set by bindService while holding lock.
     */
    private static IGaldevioService service = null;
    private Context context;

    protected GaldevioServiceBase(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public boolean isAppReady() {
        // Only a GaldevioContext application can report root; any other application context counts
        // as not ready.
        if (context.getApplicationContext() instanceof GaldevioContext) {
            GaldevioContext lctx = (GaldevioContext) context
                    .getApplicationContext();
            if (lctx != null) {
                return lctx.isRooted();
            }
        }
        return false;
    }

    /**
     * A launch is tried only when the app is ready; otherwise a bare RootException is thrown.
     */
    protected final IGaldevioService getService() throws RootException {
        // 1st. try to get already.
        IGaldevioService service = fetchService(false);
        if (null == service) {
            // 2nd. try to bind the service, if its not launched, launch it.
            if (isAppReady()) {
                service = fetchService(true);

                if (null == service) {
                    throw new RootException("Cannt get Galdevio Service");
                }
            } else {
                throw new RootException();
            }
        }

        return service;
    }

    /**
     * get internal service instance.
     * 
     * <pre>
     * if service is null, will try to bind the service, and launch service if not started.
     * </pre>
     * 
     * @return the internal service instance.
     * @throws RootException
     *             when binding the service fails
     */
    private static IGaldevioService fetchService(boolean trylaunch) throws RootException {
        // The lock is reentrant, so the nested synchronized block in bindService does not block
        // this thread.
        synchronized (lock) {
            if (null == GaldevioServiceBase.service) {
                // try to bind
                bindService(trylaunch, true);
            }
            return GaldevioServiceBase.service;
        }
    }

    private static void bindService(boolean trylaunch, boolean checkVersion) throws RootException {
        IBinder binder = ServiceManager.getService("lenovo");
        if (debugEnabled) {
            Log.d("GaldevioSupport", "Galdevio Service Initialized: ["
                    + ((null == binder) ? "Failed" : String.valueOf(binder.hashCode())) + "]");
        }
        // A null binder means the service is not registered; with trylaunch it is launched and
        // looked up once more.
        if (null == binder) {
            if (trylaunch) {
                GaldevioInitializer.launch();

                // re-fetch again
                binder = ServiceManager.getService("lenovo");
            } else {
                return;
            }
        }

        if (null != binder) {
            synchronized (lock) {
                // Stored before the version check so the check can call it; a rebind during the
                // check replaces it.
                GaldevioServiceBase.service = IGaldevioService.Stub.asInterface(binder);

                if (checkVersion) {
                    ensureTheLastestVersionRunning(GaldevioServiceBase.service);
                }

                // hook service died.
                try {
                    // A RemoteException here is ignored and the bound reference is kept.
                    binder.linkToDeath(new ServiceDeathRecipient(), 0);
                } catch (RemoteException e) {
                }
            }
        }
    }

    private final static class ServiceDeathRecipient implements IBinder.DeathRecipient {
        @Override
        public final void binderDied() {
            if (debugEnabled) {
                Log.d("GaldevioSupport", "Galdevio Service Died, and try to restart it. ");
            }

            // Clearing the reference makes the next getService bind again.
            GaldevioServiceBase.service = null;
            GaldevioInitializer.handleServiceDeath();
        }
    }

    /**
     * Makes sure the running service is at least the version this client
     * expects; an older one is relaunched and bound again without a version
     * check.
     * 
     * @throws RootException
     */
    private static void ensureTheLastestVersionRunning(IGaldevioService boundService) throws RootException {
        try {
            int version = boundService.getVersionCode();
            if (debugEnabled) {
                Log.d("GaldevioSupport", "ensureTheLastestVersionRunning: [" + version + "]");
            }

            // Versions below 13 are relaunched; the rebind passes checkVersion false, so this
            // check does not recurse.
            if (13 > version) {
                // service is lower version, launch system app then re-bind service again.
                GaldevioInitializer.launch();

                // rebind without version check
                bindService(true, false);
            }
        } catch (RemoteException e) {
            // A failed version query is only printed; the bound reference stays in use.
            e.printStackTrace();
        }
    }
}
