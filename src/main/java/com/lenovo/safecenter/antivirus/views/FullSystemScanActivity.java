/*
 * Runs the parent's whole onCreate, then startScan, so the scan starts even if the intent also
 * asked for the stored viruses.
 */
package com.lenovo.safecenter.antivirus.views;

import android.os.Bundle;

import com.lenovo.safecenter.antivirus.MainActivity;

/**
 * The antivirus screen that starts a full scan as it opens.
 */
public class FullSystemScanActivity extends MainActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startScan();
	}
}
