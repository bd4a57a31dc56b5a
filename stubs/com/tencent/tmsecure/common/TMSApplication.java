/*
 * Stand-in for the vendor security SDK's application entry (the SDK can't be had here): it keeps
 * the application context that the SDK's managers and utilities work with.
 */
package com.tencent.tmsecure.common;

import android.content.Context;

public final class TMSApplication {
	private static Context context;

	private TMSApplication() {
	}

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static Context getApplicaionContext() {
		return context;
	}
}
