/*
 * Binder callback for a package move: under the observer's lock it records the package, the raw
 * return code and a success flag that is true only for code 1, then wakes every thread waiting on
 * this object.
 */
package zenderen.modulelibs.appmgr.observer;

import android.os.RemoteException;

import galdevio.services.IGaldevioPackageMoveObserver;

public class PackageMoveObserver extends IGaldevioPackageMoveObserver.Stub {

	public boolean finished;
	public boolean result;
	public String pkg;
	public int resultCode;

	@Override
	public void packageMoved(String packageName, int returnCode)
			throws RemoteException {
		synchronized (this) {
			finished = true;
			resultCode = returnCode;
			result = resultCode == 1;
			pkg = packageName;
			notifyAll();
		}
	}
}
