/*
 * Turns SdcardApkScanner's per-item callbacks into one list for a ScanResultListener. Each
 * anonymous callback buffers the ApkInfo objects it is given and hands them over, trimmed, when
 * the scan finishes. startScan searches the primary and removable storage directories, while
 * scanApks re-checks an existing list for files that still exist.
 */
package zenderen.modulelibs.resources;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class ApkScanner {
	private Context context;
	private SdcardApkScanner scanner = null;
	private PackageManager packageManager;

	public ApkScanner(Context context, PackageManager pm) {
		packageManager = pm;
		this.context = context;
	}

	public final void startScan(final ScanResultListener l) {
		// Once either method has set scanner, later startScan calls return at once, since nothing
		// here clears the field.
		if (scanner != null || l == null) {
			return;
		}

		scanner = new SdcardApkScanner(context, new SdcardApkScanner.ScanCallback() {
			private ArrayList<ApkInfo> apks = new ArrayList<ApkInfo>();

			@Override
			public void onScanFinished() {
				apks.trimToSize();
				l.onScanResult(apks);
				// Dropping the reference leaves the delivered list to the listener alone.
				apks = null;
			}

			@Override
			public void onApkFound(ApkInfo apkInfo) {
				apks.add(apkInfo);
			}

		}, (byte) 0);
		// The removable directory is null when no card was found; the scan task skips null
		// entries.
		scanner.startScan(StorageVolume2.StorageType.EXTERNAL_STORAGE.getDir(),
				StorageVolume2.StorageType.EXTERNAL_MOVEABLE_STORAGE.getDir());
	}

	public final void scanApks(List<ApkInfo> apkinfos, 
			final ScanResultListener l) {
		scanner = new SdcardApkScanner(context,
				new SdcardApkScanner.ScanCallback() {
					private ArrayList<ApkInfo> apks = new ArrayList<ApkInfo>();

					@Override
					public void onApkFound(ApkInfo apkInfo) {
						apks.add(apkInfo);
					}

					@Override
					public void onScanFinished() {
						apks.trimToSize();
						Log.i("ApkDebug", "onScanFinished mApks size="+apks.size());
						l.onScanResult(apks);
						apks = null;
					}
					
				}, (byte) 0);
		scanner.checkApkFiles(apkinfos);
	}

	public interface ScanResultListener {
		public void onScanResult(List<ApkInfo> apks);
	}
}
