package com.lenovo.safecenter.utils;

import android.content.Context;
import android.provider.CallLog;

import com.lenovo.safecenter.R;

/**
 * Texts of the safe-mode call rows.
 */
public final class ContractHelpUtils {

	/** The name of a CallLog call type; other types give "". */
	public static String getType(Context context, int callType) {
		switch (callType) {
		case CallLog.Calls.INCOMING_TYPE:
			return context.getString(R.string.incoming_call);
		case CallLog.Calls.OUTGOING_TYPE:
			return context.getString(R.string.outgoing_call);
		case CallLog.Calls.MISSED_TYPE:
			return context.getString(R.string.missed_call);
		default:
			return "";
		}
	}
}
