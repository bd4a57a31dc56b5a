/*
 * Changes one rid entry of a uid's permission table row, both in the manager's item table and
 * through the service's updatePermissionTable overload taking uid, index and value.
 */
package telephony;

import android.os.RemoteException;

import com.tencent.tmsecure.module.permission.IDummyService;
import com.tencent.tmsecure.module.permission.PermissionTableItem;

class UpdatePermissionRidAction implements PermissionManager.ServiceAction {
	final PermissionManager manager;
	final int uid;
	final int ridIndex;
	final int ridValue;
	
	UpdatePermissionRidAction(PermissionManager mgr, int uid, int index, int value) {
		manager = mgr;
		this.uid = uid;
		ridIndex = index;
		ridValue = value;
	}
	
	@Override
	public void applyLocal() {
		manager.itemTable.update(uid, ridIndex, ridValue);
	}
	
	@Override
	public void applyRemote(IDummyService binder) throws RemoteException {
		binder.updatePermissionTable(uid, ridIndex, ridValue);
	}
	
	@Override
	public void finish() {
		// The value is also written straight into that uid's item; for uid 10050, index 2 and
		// value 1 this sets mRids[2] to 1. A missing item is skipped, and an index outside the
		// array throws.
		PermissionTableItem item = manager.itemTable.getItemByUid(uid);
		if (item != null)
			item.mRids[ridIndex] = ridValue;
	}
}
