package com.lenovo.safecenter.adapter;

import android.content.Context;

/**
 * Carries a Context to AppRecordStore, which reads it once when constructed.
 */
public final class ContextHolder {
	private Context context;

	public ContextHolder(Context context) {
		this.context = context;
	}

	public final Context getContext() {
		return context;
	}

}
