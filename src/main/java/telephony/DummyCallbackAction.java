/*
 * Carries a service callback change: there is no local step, the binder step registers the
 * manager's current dummyCallback with IDummyService, and finish stores the callback given at
 * construction into the manager's dummyCallback field.
 */
package telephony;

import android.os.RemoteException;

import com.tencent.tmsecure.module.permission.AbsDummyServiceCallback;
import com.tencent.tmsecure.module.permission.IDummyService;

class DummyCallbackAction implements PermissionManager.ServiceAction {
	final PermissionManager callback;
	final AbsDummyServiceCallback manager;
	
	DummyCallbackAction(PermissionManager mgr, AbsDummyServiceCallback earlyCB) {
		callback = mgr;
		manager = earlyCB;
	}

	@Override
	public void applyLocal() {}
	
	@Override
	public void applyRemote(IDummyService binder) throws RemoteException {
		binder.setDummyServiceCallback(callback.dummyCallback);
	}
	
	@Override
	public void finish() {
		callback.dummyCallback = manager;
	}
}
