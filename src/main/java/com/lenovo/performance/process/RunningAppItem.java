/*
 * Holds one running package for the cleaner's list: its name, its memory total, a system marker
 * and a selection flag, plus a label and icon attached after construction through setLabelAndIcon.
 * Of these, only the selection flag is meant to change after setup.
 */
package com.lenovo.performance.process;

import android.graphics.Bitmap;

public final class RunningAppItem {

	private String packageName;
	private int memorySize;
	private boolean selected;
	/**
	 * An int marker rather than a boolean; RunningAppManager.getRunningAppItems stores 1 for
	 * packages whose ApplicationInfo carries FLAG_SYSTEM and 0 for the rest.
	 */
	private int system;
	private String label;
	private Bitmap icon;

	public RunningAppItem(String pkgName, int memSize, int system) {
		this.packageName = pkgName;
		this.memorySize = memSize;
		this.system = system;
	}

	/**
	 * Leaves system at 0, selected at false and label and icon at null until the setters run.
	 */
	public RunningAppItem(String pkgName, int memSize) {
		this.packageName = pkgName;
		this.memorySize = memSize;
	}

	public final void setLabelAndIcon(String label, Bitmap icon) {
		this.label = label;
		this.icon = icon;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final int getMemorySize() {
		return memorySize;
	}

	public final int isSystem() {
		return system;
	}

	public final void setSelected(boolean checked) {
		this.selected = checked;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final String getLabel() {
		return label;
	}

	public final Bitmap getIcon() {
		return icon;
	}

}
