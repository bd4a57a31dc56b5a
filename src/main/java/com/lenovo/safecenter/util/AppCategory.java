package com.lenovo.safecenter.util;

/**
 * One app of the permission table: how many permissions it holds, how many are highlighted, and
 * its warning state.
 */
public final class AppCategory {
	public String packageName;
	public int permissionCount;
	public int highlightedCount;
	public int warningState;
	public boolean showBadge;
}
