/*
 * Holds one clean category's sizes and display text; applySize turns a new figure into the total
 * left, the total cleared and a formatted size string.
 */
package com.lenovo.cleanmanager;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;

public final class CleanItem {
	int type = 0;
	long totalSize = 0;
	long clearedSize = 0;
	String sizeText = "";
	int count = 0;
	String detailText = "";
	int detailRes = 0;
	String label = "";
	View itemView = null;
	private boolean hasCleaned = false;
	int titleRes;

	public CleanItem(int CleanTitle) {
		titleRes = CleanTitle;
	}

	public final boolean isCleaned() {
		return hasCleaned;
	}

	public final void setSize(long size, Context context) {
		totalSize = size;
		sizeText = Formatter.formatFileSize(context, size);
	}

	/**
	 * 
	 * @param cleanSize
	 * @param type
	 *            0:rubbish;1:apk;2:media;
	 * @param context
	 */
	public final void applySize(long cleanSize, int type, Context context) {
		// Types 0 and 1 treat cleanSize as bytes just deleted: a total of 1000 minus 200 leaves
		// 800 and adds 200 to cleared, and a cleanSize above the total leaves the total unchanged.
		// Type 2 treats it as the new total: a total of 500 with a new value of 300 adds 200 to
		// cleared. Any other type changes nothing.
		switch (type) {
		case 0:
		case 1:
			if (cleanSize > 0)
				hasCleaned = true;
			clearedSize += cleanSize;
			if (totalSize >= cleanSize)
				totalSize -= cleanSize;
			sizeText = Formatter.formatFileSize(context, totalSize);
			break;
		case 2:
			if (clearedSize + totalSize - cleanSize >= 0)
				clearedSize = clearedSize + totalSize - cleanSize;
			if (totalSize != cleanSize || clearedSize > 0)
				hasCleaned = true;
			totalSize = cleanSize;
			sizeText = Formatter.formatFileSize(context, totalSize);
			break;
		}
	}
}
