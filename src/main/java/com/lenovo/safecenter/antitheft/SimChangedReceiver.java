/*
 * onReceive checks two manager flags, then runs the comparison on a new thread so the receiver
 * returns at once. isSimChanged walks every slot that AntiThiefSimCardUtil reports, and the first
 * mismatch makes the manager send its SMS.
 */
package com.lenovo.safecenter.antitheft;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lenovo.safecenter.sim.AntiThiefSimCardUtil;

/**
 * At boot and when a SIM's state changes: with protection and the SIM alarm on, a ready SIM whose
 * subscriber id is not the one stored when protection was turned on (ORG_SIM_NUMBER, or
 * ORG_SIM_NUMBER1/2 per slot) sends the SIM-changed SMS to the safe number. The id is polled for
 * up to 5 seconds, so the check runs on its own thread.
 */
public class SimChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		// The application context is used for the singleton because it outlives this broadcast's
		// context.
		final AntiTheftManager manager = AntiTheftManager.getInstance(context.getApplicationContext());
		if (manager.isFlagSet(0) && manager.isFlagSet(1)) {
			new Thread() {
				public final void run() {
					if (isSimChanged(context, manager.getPrefs())) {
						manager.sendSimChangedSms();
					}
				}
			}.start();
		}
	}

	private static boolean isSimChanged(Context context, SharedPreferences prefs) {
		AntiThiefSimCardUtil sims = new AntiThiefSimCardUtil(context);
		int[] states = sims.getSimStates();
		boolean multiSim = states.length > 1;
		for (int slot = 0; slot < states.length; slot++) {
			// With one slot the key is the bare name. With two, slot 0 reads ORG_SIM_NUMBER1 and
			// slot 1 reads ORG_SIM_NUMBER2. A missing key yields "", which skips the slot.
			String stored = prefs.getString(multiSim ? "ORG_SIM_NUMBER" + (slot + 1) : "ORG_SIM_NUMBER", "");
			if (states[slot] == TelephonyManager.SIM_STATE_READY && !TextUtils.isEmpty(stored)) {
				// Slot -1 asks for the single-SIM id.
				String current = sims.getSubscriberId2(multiSim ? slot : -1);
				// A null id counts as unchanged, so a slot whose id cannot be read never triggers
				// the SMS.
				if (current != null && !stored.equals(current)) {
					return true;
				}
			}
		}
		return false;
	}
}
