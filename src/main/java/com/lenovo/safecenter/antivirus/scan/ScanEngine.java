/*
 * Adapts the tmsecure QScannerManager to the ScanProvider contract. A full scan of installed
 * packages runs on the manager with an EngineListener, which turns each QScanResultEntity into an
 * AppScanInfo through toScanResult and passes progress to the caller's ScanCallback. scanPackage
 * scans one package, frees the scanner, then returns the converted result. One manager instance is
 * fetched per engine and shared by all three operations, so cancelScan acts on whatever scan that
 * manager is running.
 */
package com.lenovo.safecenter.antivirus.scan;

import com.lenovo.safecenter.antivirus.mode.AppScanInfo;
import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.qscanner.QScanListener;
import com.tencent.tmsecure.module.qscanner.QScanResultEntity;
import com.tencent.tmsecure.module.qscanner.QScannerManager;

import java.util.ArrayList;

public final class ScanEngine extends ScanProvider {

	private QScannerManager	scanManager;

	public ScanEngine() {
		scanManager = (QScannerManager) ManagerCreator.getManager(QScannerManager.class);
	}
	
	@Override
	public final void startScan(ScanCallback callback) {
		// Each call wraps the callback in a new EngineListener, so events from this scan reach
		// only this callback.
		scanManager.scanInstalledPackages(new EngineListener(callback), false);
	}

	@Override
	public final AppScanInfo scanPackage(String packagename) {
	    ArrayList<String> list = new ArrayList<String>();
	    list.add(packagename);
	    list.trimToSize();
	    // The list holds exactly one name, so only the first result is read; get(0) throws
	    // IndexOutOfBoundsException if the manager returns an empty list.
	    QScanResultEntity qscanresultentity = (QScanResultEntity) scanManager.scanPackages(list, null, false).get(0);
	    // Scanner resources are released right after this one-off scan, before the result is
	    // converted.
	    scanManager.freeScanner();
	    return toScanResult(qscanresultentity);
	}

	@Override
	public final void cancelScan() {
		scanManager.cancelScan();
	}

	/**
	 * Fields map one-to-one except two flags: apkType 0 stays 0 and any other value becomes 1,
	 * while type 3 becomes 1 and every other type becomes 0. For example, type 2 with apkType 5
	 * gives the flags 0 and 1.
	 */
	public static AppScanInfo toScanResult(QScanResultEntity scanresultEntity) {
		AppScanInfo result = new AppScanInfo(scanresultEntity.discription,
				scanresultEntity.softName, scanresultEntity.certMd5, scanresultEntity.path,
				scanresultEntity.packageName, scanresultEntity.version,
				scanresultEntity.apkType == 0 ? 0 : 1,
				scanresultEntity.type == 3 ? 1 : 0, scanresultEntity.versionCode,
				scanresultEntity.name, scanresultEntity.size);
		return result;
	}

	/**
	 * Bridges QScanListener events to a ScanCallback; of the events handled here, only package
	 * progress and scan completion call the callback.
	 */
	public final class EngineListener extends QScanListener {

		private ScanCallback	callback;

		public EngineListener(ScanCallback scanCallback) {
			callback = scanCallback;
		}

		@Override
		public final void onCloudScan() {
			ScanCallback scancallback = callback;
		}

		@Override
		public final void onCloudScanError(int i) {
			ScanCallback scancallback = callback;
		}

		@Override
		public final void onPackageScanProgress(int progress,
				QScanResultEntity scanresultEntity) {
			// The progress value passes through unchanged, together with the converted entity.
			callback.onProgress(progress, ScanEngine.toScanResult(scanresultEntity));
		}

		@Override
		public final void onScanCanceled() {
			ScanCallback scancallback = callback;
		}

		@Override
		public final void onScanContinue() {
			ScanCallback scancallback = callback;
		}

		@Override
		public final void onScanFinished(
				ArrayList<QScanResultEntity> arraylist) {
			ArrayList<AppScanInfo> results = new ArrayList<AppScanInfo>();
			for (QScanResultEntity qscanresultentity : arraylist) {
				results.add(ScanEngine.toScanResult(qscanresultentity));
			}
			results.trimToSize();
			callback.onScanFinished();
		}

		@Override
		public final void onScanPaused() {
			ScanCallback scancallback = callback;
		}

		@Override
		public final void onScanStarted() {
			ScanCallback scancallback = callback;
		}

		@Override
		public final void onSdcardScanProgress(int progress,
				QScanResultEntity scanresultEntity) {
			// The sd-card entity is converted but not reported, so sd-card progress does not reach
			// the callback.
			ScanCallback scancallback = callback;
			toScanResult(scanresultEntity);
		}
	}

}
