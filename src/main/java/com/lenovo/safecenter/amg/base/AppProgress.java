/*
 * Pairs an app name with a progress string, both defaulting to empty.
 */
package com.lenovo.safecenter.amg.base;

public final class AppProgress {
	
	public String name = "";
	
	public String progress = "";

	
	public AppProgress(String name, String progress) {
		this.name = name;
		this.progress = progress;
	}

}
