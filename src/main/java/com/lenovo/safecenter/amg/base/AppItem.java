/*
 * Holds one installed app's label, ApplicationInfo, display size and byte count, plus a checked
 * flag and a platform-key flag that the five-argument constructor or markPlatformKey sets, and
 * hands its formatted size to a registered SizeReadyListener.
 */
package com.lenovo.safecenter.amg.base;

import android.content.pm.ApplicationInfo;
import android.util.Log;

@SuppressWarnings("unused")
public class AppItem {

	public String appName;
	public ApplicationInfo appInfo;
	public String size = "";
	public boolean checked = false;
	private String note = "";
	private boolean platformKey = false;
	private long sizeBytes = 0;
	private SizeReadyListener sizeListener;
	
	public interface SizeReadyListener {
		public void onSizeReady(String size);
	}
	
	public AppItem(String appName, ApplicationInfo appInfo, String size, long sizeBytes) {
		this.appName = appName;
		this.appInfo = appInfo;
		this.size = size;
		this.sizeBytes = sizeBytes;
	}
	
	public AppItem(String appName, ApplicationInfo appInfo, String size, long sizeBytes, boolean platformKey) {
		this.appName = appName;		
		this.appInfo = appInfo;
		this.size = size;
		this.sizeBytes = sizeBytes;
		this.platformKey = platformKey;
	}

	public final boolean getPlatformKey () {
		return this.platformKey;
	}

	public final void markPlatformKey() {
		this.platformKey = true;
	}
	
	/**
	 * Registering replays the current size at once when it is non-empty, so a listener attached
	 * after the size was filled in still receives it; with an empty size the listener is only
	 * stored.
	 */
	public final void setSizeListener(SizeReadyListener sizeListener) {
		this.sizeListener = sizeListener;
		
		if (!size.equals("")) {
			Log.i("ydp", "setOnSizeReadyListenser:" + size);
			this.sizeListener.onSizeReady(size);
		}
	}

	public final SizeReadyListener getSizeListener() {
		return sizeListener;
	}
}
