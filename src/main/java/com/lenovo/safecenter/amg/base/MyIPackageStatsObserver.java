/*
 * Implements the package manager's stats callback with an empty onGetStatsCompleted, so results
 * are dropped unless a subclass overrides it.
 */
package com.lenovo.safecenter.amg.base;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

public class MyIPackageStatsObserver extends IPackageStatsObserver.Stub{
	
	@Override
	public void onGetStatsCompleted(PackageStats arg0, boolean arg1)
			throws RemoteException {
	}


}
