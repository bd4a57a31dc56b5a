/*
 * Binder callback that records the outcome of a package deletion under the observer's lock and
 * wakes any thread waiting on this object.
 */
package zenderen.modulelibs.appmgr.observer;

import android.os.RemoteException;

import galdevio.services.IGaldevioPackageDeleteObserver;

public class PackageDeleteObserver extends IGaldevioPackageDeleteObserver.Stub {

	public boolean finished;
	public boolean result;

	@Override
	public void packageDeletedCompatible(boolean succeeded)
			throws RemoteException {
		synchronized (this) {
			finished = true;
			result = succeeded;
			notifyAll();
		}
	}

	@Override
	public void packageDeleted(String packageName, int returnCode) {
		synchronized (this) {
			this.finished = true;
			// Success only when the return code equals 1; any other code sets result to false.
			this.result = returnCode == 1;
			notifyAll();
		}
	}
}
