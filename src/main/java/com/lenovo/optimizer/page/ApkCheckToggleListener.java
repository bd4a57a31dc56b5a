/*
 * Keeps the page's running selected size in step with the checked rows. Each row click flips the
 * row, then adds or subtracts its file size according to the new state. The total is shown and
 * both buttons are refreshed. The total stays right only while every toggle passes through this
 * listener.
 */
package com.lenovo.optimizer.page;

import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;

import zenderen.modulelibs.resources.ApkInfo;

final class ApkCheckToggleListener implements
		AdapterView.OnItemClickListener {

	ApkCheckToggleListener(AppMgrNotInstallPage page) {
		this.page = page;
	}

	final AppMgrNotInstallPage page;

	public final void onItemClick(AdapterView<?> parent, View view, int index,
			long id) {
		// Toggle first, then read the new state. For example, checking 3 MB and 2 MB gives 5 MB,
		// and unchecking the 3 MB leaves 2 MB.
		page.adapter.toggleChecked(index);
		if (((ApkInfo) page.adapter.getItem(index)).isChecked())
			page.selectedSize += ((ApkInfo) page.adapter.getItem(index)).getFileSize();
		else
			page.selectedSize -= ((ApkInfo) page.adapter.getItem(index)).getFileSize();
		// Formatter.formatFileSize turns the byte total into text with a unit for the size view.
		page.sizeSwitcher.setText(Formatter.formatFileSize(page.getContext(),
				page.selectedSize));
		// Refreshes both buttons after each toggle.
		page.updateDeleteButton();
		page.updateOkButton();
	}
}
