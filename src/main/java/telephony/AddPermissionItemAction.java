/*
 * Queues adding a permission table item: the local step adds it to the manager's item table, the
 * binder step sends the same item through IDummyService, and finish does nothing.
 */
package telephony;

import android.os.RemoteException;

import com.tencent.tmsecure.module.permission.IDummyService;
import com.tencent.tmsecure.module.permission.PermissionTableItem;

class AddPermissionItemAction implements PermissionManager.ServiceAction {
	final PermissionManager manager;
	final PermissionTableItem item;
	
	AddPermissionItemAction(PermissionManager mgr, PermissionTableItem item) {
		manager = mgr;
		this.item = item;
	}
	
	@Override
	public void applyLocal() {
		manager.itemTable.addItem(item);
	}
	
	@Override
	public void applyRemote(IDummyService binder) throws RemoteException {
		binder.addPermissionTableItem(item);
	}
	
	@Override
	public void finish() {}
}
