/*
 * Wraps an AppManager item in an AppItem with an empty size text, state 1 as its flag, and checked
 * already set.
 */
package com.lenovo.safecenter.amg.base;

/**
 * A checked list row made from an app that AppManager found, keyed by its package in a selection.
 */
public final class SelectedAppItem extends AppItem {

	public SelectedAppItem(zenderen.modulelibs.appmgr.info.AppItem app) {
		super(app.packageName, app.applicationInfo, "", app.size, app.state == 1);
		checked = true;
	}
}
