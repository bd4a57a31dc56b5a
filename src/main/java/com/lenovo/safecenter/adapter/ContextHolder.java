/*
 * Holds a Context for the stores and can open and close one PaymentDatabase on it.
 */
package com.lenovo.safecenter.adapter;

import android.content.Context;

public final class ContextHolder {
	private Context context;

	public ContextHolder(Context context) {
		this.context = context;
	}

	public final Context getContext() {
		return context;
	}

	private PaymentDatabase database;

	/** Opens the payment-safety database (safepayment.db); throws when it can't be opened. */
	public final ContextHolder open() {
		database = new PaymentDatabase(context);
		database.getWritableDatabase();
		return this;
	}

	/**
	 * Clearing the reference makes repeated calls do nothing and lets open be called again.
	 */
	public final void close() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

}
