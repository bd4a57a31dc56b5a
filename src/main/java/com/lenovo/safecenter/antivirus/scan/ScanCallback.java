/*
 * Receives scan events: per-package progress with a converted result, and a bare completion
 * signal.
 */
package com.lenovo.safecenter.antivirus.scan;

import com.lenovo.safecenter.antivirus.mode.AppScanInfo;

public abstract interface ScanCallback {

	public abstract void onPackageScanned(String s);

	public abstract void onProgress(int i, AppScanInfo scanresult);

	public abstract void onScanFinished();
}
