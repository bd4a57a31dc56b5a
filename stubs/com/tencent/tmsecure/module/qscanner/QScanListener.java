/*
 * Stand-in for the vendor security SDK's scan listener (the SDK can't be had here): the scanner
 * calls these while it scans; each does nothing until overridden.
 */
package com.tencent.tmsecure.module.qscanner;

import java.util.ArrayList;

public abstract class QScanListener {
	public void onScanStarted() {
	}

	/** progress: the percentage of the scan done once this package is scanned. */
	public void onPackageScanProgress(int progress, QScanResultEntity result) {
	}

	/** Same as onPackageScanProgress, for an APK file. */
	public void onSdcardScanProgress(int progress, QScanResultEntity result) {
	}

	public void onCloudScan() {
	}

	public void onCloudScanError(int errorCode) {
	}

	public void onScanPaused() {
	}

	public void onScanContinue() {
	}

	public void onScanCanceled() {
	}

	public void onScanFinished(ArrayList<QScanResultEntity> results) {
	}
}
