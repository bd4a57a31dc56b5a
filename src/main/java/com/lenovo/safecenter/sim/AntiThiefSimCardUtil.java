/*
 * Reports SIM presence, readiness and subscriber IDs. It uses the MultiSIMUtils provider when the
 * device reports more than one SIM and TelephonyManager otherwise. getSimStates and isAnySimReady
 * call isMultiSim first and pick the array shape from its answer. getSubscriberId2 takes a slot
 * number chosen by the caller, where -1 selects the single-SIM path.
 */
package com.lenovo.safecenter.sim;

import android.content.Context;
import android.provider.MultiSIMUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public final class AntiThiefSimCardUtil {
	private Context context;
	private static final String TAG = "AntiThiefSimCardUtil";

	public AntiThiefSimCardUtil(Context context) {
		this.context = context;
	}
	
	/**
	 * 是否多卡设备
	 * 
	 */
	public final boolean isMultiSim(){
		boolean multiSim = false;
		try {
			// Checks at run time that the class exists. If it is absent, or reading the phone
			// count throws SecurityException, the device is treated as single-SIM.
			Class.forName("android.provider.MultiSIMUtils");
			if (MultiSIMUtils.getDefault(context).getPhoneCount() > 1) {
				multiSim = true;
			} 
		} catch (ClassNotFoundException e) {
		} catch (SecurityException e) {
		}
		return multiSim;
	}

	/**
	 * 获取SIM状态
	 */
	public final int[] getSimStates() {
		if (isMultiSim()) {
			// Multi-SIM gives two entries, for slots 0 and 1, while single-SIM gives one. Callers
			// must check isMultiSim before reading index 1.
			return new int[]{MultiSIMUtils.getDefault(context).getSimState(0),MultiSIMUtils.getDefault(context).getSimState(1)};

		} else {
			TelephonyManager mTelephonyMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			return new int[]{mTelephonyMgr.getSimState()};
		}
	}

	/**
	 * 是否SIM卡就绪
	 */
	public final boolean isAnySimReady() {
		if (isMultiSim()) {
			int[] ret = getSimStates();
			// Either slot being ready is enough; for example, states {READY, ABSENT} return true.
			boolean isSimNumbr1 = ret[0] == TelephonyManager.SIM_STATE_READY ? true
					: false;
			boolean isSimNumbr2 = ret[1] == TelephonyManager.SIM_STATE_READY ? true
					: false;
			if (isSimNumbr1 || isSimNumbr2) {
				return true;
			} else {
				return false;
			}
		} else {
			TelephonyManager mTelephonyMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			
			if(mTelephonyMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
				return true;
			}
			return false;
		}
	}

	/**
	 * 
	 * 获取SIM卡SubscriberId，如果卡不在位，或者获取时间超过5秒，返回null
	 * 
	 */
	public final String getSubscriberId2(int paramsSlot) {
		// Start time for the five-second limit, read from the wall clock.
		long firstTime = System.currentTimeMillis();
	
		String backReturn = null;
		String simSerialNumber;

		if (paramsSlot == -1) {// 单卡
			TelephonyManager tManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			simSerialNumber = tManager.getSubscriberId();
			// Re-reads the ID on each pass until it is non-empty, the SIM reports absent, or more
			// than 5000 ms have passed. Both failure exits break out and return the null
			// backReturn.
			while (true) {
				if (!TextUtils.isEmpty(simSerialNumber)) {
					return simSerialNumber;
				}
				simSerialNumber = tManager.getSubscriberId();
				if (tManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
					Log.i(TAG, "getSimSubscriberId SIM_STATE_ABSENT,return null");
					break;
				}

				long secondTime = System.currentTimeMillis();
				if (secondTime - firstTime > 1000 * 5) {
					Log.i(TAG,
							"getSimSubscriberId time out,return null");
					break;
				}
			}

		} else {// 双卡
			simSerialNumber = MultiSIMUtils.getDefault(context).getSubscriberId(
					paramsSlot);
			while (true) {
				if (!TextUtils.isEmpty(simSerialNumber)) {
					return simSerialNumber;
				}
				simSerialNumber = MultiSIMUtils.getDefault(context).getSubscriberId(
						paramsSlot);
				if (MultiSIMUtils.getDefault(context).getSimState(paramsSlot) == TelephonyManager.SIM_STATE_ABSENT) {
					Log.i(TAG,
							"getSimSubscriberId SIM(" + paramsSlot
									+ ")_STATE_ABSENT,return null");
					break;
				}

				long secondTime = System.currentTimeMillis();
				if (secondTime - firstTime > 1000 * 5) {
					Log.i(TAG,
							"getSimSubscriberId SIM(" + paramsSlot
									+ ") time out,return null");
					break;
				}
			}
		}
		
		return backReturn;
	}

}
