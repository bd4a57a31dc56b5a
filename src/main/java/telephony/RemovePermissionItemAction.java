/*
 * Queues removal of a permission table item: the local step removes it from the manager's item
 * table, the binder step sends the same item to removePermissionTableItem, and finish does
 * nothing.
 */
package telephony;

import android.os.RemoteException;

import com.tencent.tmsecure.module.permission.IDummyService;
import com.tencent.tmsecure.module.permission.PermissionTableItem;

class RemovePermissionItemAction implements PermissionManager.ServiceAction {
	final PermissionManager manager;
	final PermissionTableItem item;
	
	RemovePermissionItemAction(PermissionManager mgr, PermissionTableItem item) {
		manager = mgr;
		this.item = item;
	}
	
	@Override
	public void applyLocal() {
		manager.itemTable.removeItem(item);
	}
	
	@Override
	public void applyRemote(IDummyService binder) throws RemoteException {
		binder.removePermissionTableItem(item);
	}
	
	@Override
	public void finish() {}
}
