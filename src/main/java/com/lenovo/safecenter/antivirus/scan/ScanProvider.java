/*
 * Scanning contract: a full scan reporting through a callback, a single-package scan returning its
 * result, and cancellation.
 */
package com.lenovo.safecenter.antivirus.scan;

import com.lenovo.safecenter.antivirus.mode.AppScanInfo;

public abstract class ScanProvider {

	public abstract void startScan(ScanCallback callback);
	
	public abstract AppScanInfo scanPackage(String packagename);
	
	public abstract void cancelScan();

}
