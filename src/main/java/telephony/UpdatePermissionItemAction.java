/*
 * Replaces a whole permission table item: the local step updates the manager's item table with it,
 * the binder step sends it to updatePermissionTable, and finish does nothing.
 */
package telephony;

import android.os.RemoteException;

import com.tencent.tmsecure.module.permission.IDummyService;
import com.tencent.tmsecure.module.permission.PermissionTableItem;

class UpdatePermissionItemAction implements PermissionManager.ServiceAction {
	final PermissionManager manager;
	final PermissionTableItem item;
	
	UpdatePermissionItemAction(PermissionManager mgr, PermissionTableItem item) {
		manager = mgr;
		this.item = item;
	}
	
	@Override
	public void applyLocal() {
		manager.itemTable.update(item);
	}
	
	@Override
	public void applyRemote(IDummyService binder) throws RemoteException {
		binder.updatePermissionTable(item);
	}
	
	@Override
	public void finish() {}
}
