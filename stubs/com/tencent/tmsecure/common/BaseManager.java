/*
 * Stand-in for the vendor security SDK's manager base class (the SDK can't be had here).
 * isExpired() is the SDK's licence expiry check: this stand-in holds no licence, so it always
 * answers expired.
 */
package com.tencent.tmsecure.common;

import android.content.Context;

public abstract class BaseManager {
	private Object impl;

	public abstract void onCreate(Context context);

	protected final void setImpl(Object impl) {
		this.impl = impl;
	}

	public final boolean isExpired() {
		return true;
	}
}
