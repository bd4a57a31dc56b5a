/*
 * Runs an APK scan on a background thread and stores the first result's certificate MD5 in the
 * activity's certMd5 field.
 */
package com.lenovo.install;

import com.tencent.tmsecure.module.qscanner.QScanResultEntity;

import java.util.ArrayList;
import java.util.List;

final class ApkCertScanner extends Thread {
	ApkCertScanner(InstallActivity install, List list) {
		outer = install;
		apkPaths = list;
	}

	@Override
	public final void run() {
		try {
			ArrayList<QScanResultEntity> result = outer.apkScanner.scanApks(apkPaths, null, false);
			// An empty result list, or any other failure, is caught and printed, and certMd5 keeps
			// its previous value.
			outer.certMd5 = result.get(0).certMd5;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final List apkPaths;
	final InstallActivity outer;
}
