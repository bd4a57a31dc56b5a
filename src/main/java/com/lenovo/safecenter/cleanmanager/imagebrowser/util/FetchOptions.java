/*
 * Kind has a single constant, and canLoadWhileFlinging compares the running SDK level with 11, so
 * a caller decides per device whether to pause an ImageFetcher during flings.
 */
package com.lenovo.safecenter.cleanmanager.imagebrowser.util;

import android.os.Build;

/**
 * What an ImageFetcher request loads, and when loading may go on.
 */
public final class FetchOptions {

	public static enum Kind {
		/** A picture file, decoded and scaled down to the fetcher's size. */
		IMAGE;
	}

	/** Devices before Honeycomb can't decode while a grid flings; loading pauses there. */
	public static boolean canLoadWhileFlinging() {
		return Build.VERSION.SDK_INT >= 11;
	}
}
