/*
 * Stand-in for the vendor security SDK's virus scanner (the SDK and its cloud can't be had here).
 * It scans installed packages and APK files on the calling thread against the signature list that
 * ships with it (asset qscanner_signatures.txt: "MD5|virus name|description" a line, the MD5 of a
 * signing certificate or of an APK file), and reports through the listener. There is no cloud
 * scan: the cloud flag is ignored. While the licence check (isExpired) answers expired, as it always
 * does here, nothing is scanned: each package or file gets a result that found nothing.
 */
package com.tencent.tmsecure.module.qscanner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.tencent.tmsecure.common.BaseManager;
import com.tencent.tmsecure.common.TMSApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class QScannerManager extends BaseManager {
	private static final String SIGNATURES = "qscanner_signatures.txt";

	private Map<String, String[]> signatures;
	private volatile boolean canceled;

	@Override
	public void onCreate(Context context) {
		// Each scan works with the context TMSApplication holds at that time.
	}

	private static Context context() {
		return TMSApplication.getApplicaionContext();
	}

	/** Scans every installed package, in the order the package manager lists them. */
	public ArrayList<QScanResultEntity> scanInstalledPackages(QScanListener listener, boolean cloud) {
		List<String> names = new ArrayList<String>();
		for (PackageInfo info : context().getPackageManager().getInstalledPackages(0)) {
			names.add(info.packageName);
		}
		return scan(names, false, listener);
	}

	/** One result per name, in order; a package that is not installed is reported safe with no details. */
	public ArrayList<QScanResultEntity> scanPackages(List<String> packageNames, QScanListener listener, boolean cloud) {
		return scan(packageNames, false, listener);
	}

	/** One result per APK path, in order. */
	public ArrayList<QScanResultEntity> scanApks(List<String> apkPaths, QScanListener listener, boolean cloud) {
		return scan(apkPaths, true, listener);
	}

	/** Stops a running scan after the package being scanned; the listener hears onScanCanceled. */
	public void cancelScan() {
		canceled = true;
	}

	/** Drops the loaded signature list; the next scan loads it again. */
	public synchronized void freeScanner() {
		signatures = null;
	}

	private ArrayList<QScanResultEntity> scan(List<String> items, boolean apks, QScanListener listener) {
		canceled = false;
		ArrayList<QScanResultEntity> results = new ArrayList<QScanResultEntity>();
		if (listener != null) {
			listener.onScanStarted();
		}
		for (int i = 0; i < items.size(); i++) {
			if (canceled) {
				if (listener != null) {
					listener.onScanCanceled();
				}
				return results;
			}
			QScanResultEntity result = isExpired() ? unscanned(items.get(i), apks)
					: apks ? scanApk(items.get(i)) : scanPackage(items.get(i));
			results.add(result);
			if (listener != null) {
				int progress = (i + 1) * 100 / items.size();
				if (apks) {
					listener.onSdcardScanProgress(progress, result);
				} else {
					listener.onPackageScanProgress(progress, result);
				}
			}
		}
		if (listener != null) {
			listener.onScanFinished(results);
		}
		return results;
	}

	/** The result of a package or APK file that is not scanned: it names the item and found nothing. */
	private static QScanResultEntity unscanned(String item, boolean apk) {
		QScanResultEntity result = new QScanResultEntity();
		if (apk) {
			result.apkType = 2;
			result.path = item;
		} else {
			result.packageName = item;
			result.softName = item;
		}
		result.type = QScanResultEntity.TYPE_SAFE;
		return result;
	}

	private QScanResultEntity scanPackage(String packageName) {
		QScanResultEntity result = new QScanResultEntity();
		result.packageName = packageName;
		result.softName = packageName;
		PackageManager pm = context().getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			ApplicationInfo app = info.applicationInfo;
			result.apkType = (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0
					&& (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 ? 1 : 0;
			fill(result, info, pm, app.sourceDir);
		} catch (PackageManager.NameNotFoundException e) {
			result.type = QScanResultEntity.TYPE_SAFE;
		}
		return result;
	}

	private QScanResultEntity scanApk(String path) {
		QScanResultEntity result = new QScanResultEntity();
		result.apkType = 2;
		PackageManager pm = context().getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
		if (info != null) {
			info.applicationInfo.sourceDir = path;
			info.applicationInfo.publicSourceDir = path;
			result.packageName = info.packageName;
			fill(result, info, pm, path);
		} else {
			result.path = path;
			result.size = new File(path).length();
			judge(result, fileMd5(path));
		}
		return result;
	}

	private void fill(QScanResultEntity result, PackageInfo info, PackageManager pm, String path) {
		ApplicationInfo app = info.applicationInfo;
		if (app != null) {
			result.softName = String.valueOf(app.loadLabel(pm));
		}
		result.version = info.versionName;
		result.versionCode = info.versionCode;
		result.path = path;
		result.size = path == null ? 0 : new File(path).length();
		Signature[] signs = info.signatures;
		if (signs != null && signs.length > 0) {
			result.certMd5 = md5(signs[0].toByteArray());
		}
		judge(result, result.certMd5);
		if (result.type != QScanResultEntity.TYPE_VIRUS && path != null) {
			judge(result, fileMd5(path));
		}
	}

	private void judge(QScanResultEntity result, String md5) {
		String[] virus = md5 == null ? null : signatures().get(md5);
		if (virus != null) {
			result.type = QScanResultEntity.TYPE_VIRUS;
			result.name = virus[0];
			result.discription = virus[1];
		} else {
			result.type = QScanResultEntity.TYPE_SAFE;
		}
	}

	private synchronized Map<String, String[]> signatures() {
		if (signatures == null) {
			Map<String, String[]> list = new HashMap<String, String[]>();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(context().getAssets().open(SIGNATURES), "UTF-8"));
				try {
					for (String line = in.readLine(); line != null; line = in.readLine()) {
						String[] fields = line.trim().split("\\|", 3);
						if (fields.length == 3 && !fields[0].startsWith("#")) {
							list.put(fields[0].toUpperCase(Locale.US), new String[] {fields[1], fields[2]});
						}
					}
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			signatures = list;
		}
		return signatures;
	}

	private static String fileMd5(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
					digest.update(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			return hex(digest.digest());
		} catch (IOException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String md5(byte[] data) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(data));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			hex.append(String.format(Locale.US, "%02X", b));
		}
		return hex.toString();
	}
}
