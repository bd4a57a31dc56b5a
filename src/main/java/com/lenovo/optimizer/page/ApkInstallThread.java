/*
 * Runs off the main thread to install the checked rows. It first rebuilds two index-aligned lists
 * on the page: one map of path, label, package, position, flag and enabled state per row, and the
 * matching ApkInfo. If the root package manager is ready, it installs each package in turn and
 * blocks on an observer until that install reports. Otherwise it sends every package to the system
 * installer as an activity result request. Progress and results reach the page only as messages to
 * listenerHandler, and aborts go to finishHandler after 100 ms.
 */
package com.lenovo.optimizer.page;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galdevio.app.GaldevioPackageManager;
import galdevio.root.RootException;

import zenderen.modulelibs.resources.ApkInfo;

/**
 * Builds the selection from checked rows and installs each package. Results go to listenerHandler
 * as message codes.
 */
final class ApkInstallThread extends Thread {
	
	ApkInstallThread(AppMgrNotInstallPage page){
		this.page=page;
	}
	
	final AppMgrNotInstallPage page;
	
	public void run() {
		GaldevioPackageManager pm = page.getGaldevioPackageManager();
		// Replaced on every run, so a new install never sees the last selection. appList.get(i)
		// always matches selectedPackages.get(i).
		page.selectedPackages = new ArrayList<Map<String, Object>>();
		page.appList = new ArrayList<ApkInfo>();

		// Every package gets the same flag, which is 2 when the setting is absent.
		int installed_flag = page.settings.getInt("installed_location", 2);

		for (int i = 0; i < page.adapter.getCount(); i++) {
			ApkInfo installedApkinfo = (ApkInfo) page.adapter.getItem(i);
			// Rows with status 3 are skipped even when checked.
			if (installedApkinfo.isChecked()
					&& installedApkinfo.getStatus() != 3) {
				boolean enabled = installedApkinfo.getApplicationInfo().enabled;

				Map<String, Object> maplist = new HashMap<String, Object>();
				String packagePath = installedApkinfo.getPath();
				String packageName = installedApkinfo.getPackageName();
				maplist.put("packagePath", packagePath);
				// "packageName" holds the display label, while the real package name is under
				// "package".
				maplist.put("packageName", installedApkinfo.getLabel(page.getContext()));
				maplist.put("package", packageName);
				// The adapter index. For checked rows at 1, 4 and 6 the system installer is
				// started with request codes 1, 4 and 6.
				maplist.put("position", i);
				maplist.put("flags", installed_flag);
				maplist.put("enabled", enabled);
				page.selectedPackages.add(maplist);
				page.appList.add(installedApkinfo);
			}
		}
		// If com.lenovo.safecenter is first, only it goes to the system installer and the rest are
		// ignored.
		if (!page.selectedPackages.get(0).get("package")
				.equals("com.lenovo.safecenter")) {
			// Gathers the ApkInfo of each successful install for the page.
			page.items = new ArrayList<ApkInfo>();
			if (pm.isAppReady()) {
				if (page.selectedPackages.size() != 0
						&& page.selectedPackages.get(0) != null) {
					Message localmsg = new Message();
					// Code 6 carries the first label and is posted once before the install loop.
					localmsg.what = 6;
					localmsg.obj = page.selectedPackages.get(0)
							.get("packageName").toString();
					page.listenerHandler.sendMessage(localmsg);
				}
			} else {

				// Without silent install every package goes through the system installer
				for (int i = 0; i < page.selectedPackages.size(); i++) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(
							Uri.fromFile(new File(page.selectedPackages.get(i)
									.get("packagePath").toString())),
							"application/vnd.android.package-archive");
					intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);

					// The row position is the request code, so each result can be matched back to
					// its row.
					page.activity2.startActivityForResult(intent,
							(Integer) page.selectedPackages.get(i).get(
									"position"));

				}
				// The install loop below only runs for silent installs.
				return;
			}

			// Runs only after the code 6 start message when the root package manager is ready.
			for (int i = 0; i < page.selectedPackages.size(); i++) {
				// Each package gets a fresh observer, since finished and result describe a single
				// install.
				page.installObserver = page.new myInstallTaskObserver();
				// When that package comes up in the silent loop, the packages before it are
				// already installed. It goes to the system installer, and the run is marked
				// aborted with progress -1.
				if (page.selectedPackages.get(i).get("package")
						.equals("com.lenovo.safecenter")) {

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(
							Uri.fromFile(new File(page.selectedPackages.get(i)
									.get("packagePath").toString())),
							"application/vnd.android.package-archive");
					intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);

					page.activity2.startActivity(intent);
					page.progress = -1;
					page.finishHandler
							.sendEmptyMessageDelayed(0, 100L);
					return;
				}
				Log.d("yhh", "is cancel =" + page.cancelled);
				// Cancellation is checked before each package, and code 3 carries the current
				// progress after 500 ms.
				if (page.cancelled) {
					Log.d("yhh", "install apk cancel");
					Message localMsg = page.listenerHandler.obtainMessage();
					localMsg.obj = page.progress;
					localMsg.what = 3;
					page.listenerHandler.sendMessageDelayed(localMsg, 500);
					return;
				}
				try {
					if (!page.selectedPackages.isEmpty()
							&& page.selectedPackages.size() > 0) {
						Log.d("yhh", "installPackage flag="
								+ ((Integer) page.selectedPackages.get(i).get(
										"flags")).intValue());
						Log.d("yhh", "installPackage name ="
								+ page.selectedPackages.get(i).get("package"));
						// The observer must already exist here, since the install reports into it.
						// The flag is the one read from the settings.
						pm.installPackage2(
								Uri.fromFile(new File(page.selectedPackages
										.get(i).get("packagePath").toString())),
								page.installObserver,
								((Integer) page.selectedPackages.get(i).get(
										"flags")).intValue(),
								null);
						// Wait until the observer reports the install result
						synchronized (page.installObserver) {
							// The loop re-checks after each wake. Interrupts are swallowed, so the
							// thread waits until the observer sets finished and notifies this
							// object.
							while (!page.installObserver.finished) {
								Log.d("yhh", "is finished = "
										+ page.installObserver.finished);
								try {
									page.installObserver.wait();
								} catch (InterruptedException e) {
								}
							}
							// A result of 1 counts as success. Any other value is sent with code 5
							// and the result in arg1.
							if (page.installObserver.result == 1) {
								// Obtained before the branch, so codes 4 and 0 share it.
								Message localMsg = page.listenerHandler
										.obtainMessage();
								ApkInfo item = page.appList.get(i);
								// Looks up the adapter entries with the installed package name and
								// version code.
								List<ApkInfo> refreshList = page.adapter
										.findByPackageAndVersion(page.selectedPackages
												.get(i)
												.get("package").toString(),
												item.getVersionCode());
								// More than one matching APK sends the list with code 4, otherwise
								// the single item goes with code 0.
								if (refreshList.size() > 1) {
									Log.d("yhh", "infoList.size() >1");
									localMsg.obj = refreshList;
									localMsg.what = 4;
									if (page.listenerHandler != null)
										page.listenerHandler
												.sendMessage(localMsg);
								} else {
									Log.d("yhh", "infoList.size() = 1");
									localMsg.obj = item;
									localMsg.what = 0;
									if (page.listenerHandler != null) {
										page.listenerHandler
												.sendMessage(localMsg);
									}

								}
								// checkedCount counts successes and pendingCount counts failures.
								// InstallFinishHandler resets both once the result dialog is
								// shown.
								page.items.add(item);
								page.checkedCount++;
							} else {
								page.pendingCount++;
								Message failedMessage = page.listenerHandler
										.obtainMessage();
								// The display label, because the "packageName" key holds the
								// label.
								failedMessage.obj = page.selectedPackages
										.get(i).get("packageName").toString();
								failedMessage.arg1 = page.installObserver.result;
								failedMessage.what = 5;
								page.listenerHandler.sendMessage(failedMessage);
							}
							Message nextMessage = page.listenerHandler
									.obtainMessage();
							// Code 7 follows every package, whether it succeeded or failed.
							nextMessage.what = 7;
							page.listenerHandler.sendMessage(nextMessage);
						}
					}
				} catch (RootException localRootException) {

					// RootException comes from installPackage2.
					localRootException.printStackTrace();
					Log.e("AppMgrNotInstallPage", "error");

					// A root failure aborts the remaining packages the same way as the safecenter
					// case.
					page.progress = -1;
					page.finishHandler.sendEmptyMessageDelayed(0, 100L);
					return;
				}
			}
		} else {
			// Reached when the first selected package is the special one. Nothing is installed
			// silently, and only that file is opened.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(
					Uri.fromFile(new File(page.selectedPackages.get(0)
							.get("packagePath").toString())),
					"application/vnd.android.package-archive");
			intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);

			page.activity2.startActivity(intent);
		}

	}
}
