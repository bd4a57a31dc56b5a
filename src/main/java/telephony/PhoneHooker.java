/*
 * Builds the hook list for the telephony binder services and broadcasts a hook action through the
 * context that HookerBase holds.
 */
package telephony;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class PhoneHooker extends HookerBase {
	@Override
	public final Object[] createHooks() {
		Log.i("permission", "PhoneServerHooker.onCallback");
		// One PhoneTelephonyStub is created first and passed to the other two stub constructors,
		// so all three hooks share it.
		PhoneTelephonyStub telemgr = new PhoneTelephonyStub();
		addHook(telemgr);
		addHook(new PhoneExtraStub(telemgr));
		addHook(new PhoneSubInfoStub(telemgr));
		return getHooks();
	}

	@Override
	public final void sendHookAction() {
		Context context = HookerBase.getContext();
		Intent monitor = new Intent("com.tencent.tmsecure.hookeraction");
		monitor.putExtra("process_id", 1);
		context.sendBroadcast(new Intent("com.tencent.tmsecure.hookeraction"));
	}
}
