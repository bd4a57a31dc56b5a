/*
 * Switches the permission service on or off: the binder step passes the flag through setEnable,
 * only finish records it in the manager's enabled field, and the local step does nothing.
 */
package telephony;

import android.os.RemoteException;

import com.tencent.tmsecure.module.permission.IDummyService;

class SetEnableAction implements PermissionManager.ServiceAction {
	final PermissionManager manager;
	final boolean enable;
	
	SetEnableAction(PermissionManager mgr, boolean enable) {
		manager = mgr;
		this.enable = enable;
	}
	
	@Override
	public void applyLocal() {}
	
	@Override
	public void applyRemote(IDummyService binder) throws RemoteException {
		binder.setEnable(enable);
	}
	
	@Override
	public void finish() {
		manager.enabled = enable;
	}
}
