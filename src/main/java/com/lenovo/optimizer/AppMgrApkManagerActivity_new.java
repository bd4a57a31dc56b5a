/*
 * Shows local APK files in two tabs, one for APKs that are not installed and one for installed
 * ones, and fills both from a single scan. The scan listener compares each APK with the package
 * manager's record, sorts it into one of two lists and hands each list to its page. The pages must
 * exist before the scan starts, because the listener writes into them. The sort button opens a
 * menu whose four options call a selection method on whichever page is current. Callbacks from the
 * pages and activity results are forwarded to the matching page.
 */
package com.lenovo.optimizer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.galdevio.ui.AbsTabPageActivity;
import com.galdevio.ui.MenuDialog;
import com.lenovo.optimizer.page.AppMgrNotInstallPage;
import com.lenovo.optimizer.page.InstalledAppPage;
import com.lenovo.safecenter.R;

import java.util.ArrayList;
import java.util.List;

import zenderen.modulelibs.resources.ApkInfo;
import zenderen.modulelibs.resources.ApkInfoManager;
import zenderen.modulelibs.resources.ApkScanner;

public class AppMgrApkManagerActivity_new extends AbsTabPageActivity implements
		AppMgrNotInstallPage.ItemListener, InstalledAppPage.AppListCallback {
	ImageView sortButton;
	private InstalledAppPage installedPage;
	private AppMgrNotInstallPage notInstallPage;
	
	/**
	 * Set to true before the scan, then replaced by the intent extra, which picks how the scan is
	 * run.
	 */
	Boolean apkInfoDataReady;
	@Override
	protected final int getLayoutResId() {
		return R.layout.apk_manager_activity;
	}
	@Override
	protected final void initTitleBar() {
		setTitle(R.string.apk_manager_title);
		
		sortButton=(ImageView) findViewById(R.id.sort_button);
		sortButton.setBackgroundResource(R.drawable.sort_button_normal);

	}
	@Override
	protected final void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
	}
	@Override
	protected final void onCreateTabs(TabPageHolder tabpageholder) {
		// Runs when the scanner reports its APK list, and writes into notInstallPage and
		// installedPage, which are created further down.
		final ApkScanner.ScanResultListener listener = new ApkScanner.ScanResultListener() {
			@Override
			public final void onScanResult(List<ApkInfo> apks) {
				Log.e("AppMgrApkManagerActivity_new",
						"onScanApkFinished start  \n apks.size = " + apks.size());
				final ArrayList<ApkInfo> installedApks = new ArrayList<ApkInfo>();
				final ArrayList<ApkInfo> uninstalledApks = new ArrayList<ApkInfo>();
				for (final ApkInfo apk : apks) {
					// Zero-byte files are skipped and appear in neither tab.
					if (apk.getFileSize() == 0) {
						continue;
					}

					// an apk counts as installed only if its version matches the installed package
					boolean removed = false;
					try {
						PackageInfo systemPackageInfo = getPackageManager()
								.getPackageInfo(apk.getPackageName(),0);
						// Worked case: scanned version name "2.0" against installed "2.1" puts the
						// APK into the not-installed list. The name check is skipped when either
						// name is null.
						if(apk.getVersionName() != null&&systemPackageInfo!=null&&systemPackageInfo.versionName!=null){
							if(!apk.getVersionName().equals(systemPackageInfo.versionName)){
								removed = true;
								uninstalledApks.add(apk);
							}
						}
						if(!removed && apk.getVersionCode() != systemPackageInfo.versionCode){
							removed = true;
							uninstalledApks.add(apk);
						}
						// Names and codes match, so the APK goes to the installed list only if the
						// installed app is enabled. A disabled app's APK is shown as not
						// installed.
						if (!removed) {
							if(systemPackageInfo.applicationInfo.enabled){
								installedApks.add(apk);
							} else {
								uninstalledApks.add(apk);
							}
							removed = true;
						}
					} catch (final PackageManager.NameNotFoundException e) {
						Log.e("AppMgrApkManagerActivity_new",
								e.toString());
					}
					// Reached when the package is not installed at all (NameNotFoundException), so
					// the APK lands in the not-installed list.
					if (!removed) {
						uninstalledApks.add(apk);
					}
				}
				Log.e("AppMgrApkManagerActivity_new", "onScanApkFinished end");
				// Empties the list the scanner passed in, once its entries have been copied into
				// the two lists.
				apks.clear();
				installedApks.trimToSize();
				uninstalledApks.trimToSize();
				// Opens page 1 only when every APK is installed. In every other case, page 0 (not
				// installed) is shown.
				if (installedApks.size() > 0 && uninstalledApks.size() == 0) {
					getTabController().setCurrentPage(1);
				}else if (uninstalledApks.size() > 0 && installedApks.size() == 0) {
					getTabController().setCurrentPage(0);
				}else{
					getTabController().setCurrentPage(0);
				}
				notInstallPage.setUnInstalledList(uninstalledApks);
				installedPage.setInstalledList(installedApks);
				// Hides the progress bar that was shown before the scan started.
				showProgressBar(false);
				Log.e("AppMgrApkManagerActivity_new",
						"showProcessBar(false)");
			}
		};
		
		// Shown until the listener has filled both pages.
		showProgressBar(true);
        apkInfoDataReady = true;
		notInstallPage = new AppMgrNotInstallPage(this, this);
		installedPage = new InstalledAppPage(this, this);
		View notinstall_list_bar = findViewById(R.id.notinstall_list_bar);
		// The not-installed page is added first. The menu handlers below treat page 0 as this
		// page.
		tabpageholder.addTab(notinstall_list_bar, notInstallPage);
		if(notinstall_list_bar==null){
			Log.d("shizw", "notinstall_list_bar is null");
		}
		View installed_list_bar = findViewById(R.id.installed_list_bar);
		tabpageholder.addTab(installed_list_bar, installedPage);
		if(installed_list_bar==null){
			Log.d("shizw", "installed_list_bar is null");
		}
		final ApkScanner scanner = new ApkScanner(getContext(),
				getGaldevioPackageManager().getPackageManager());
        // The extra defaults to true. When true, the list already held by ApkInfoManager is
        // classified through scanApks. Otherwise the scanner runs its own scan through startScan.
        apkInfoDataReady = getIntent().getBooleanExtra("ApkInfoDataReady", true);
        final List<ApkInfo> apkList = ApkInfoManager.getInstance().getApkList();
        if(apkInfoDataReady){
            scanner.scanApks(apkList, listener);
        }else{
            scanner.startScan(listener);
        }
		
		final ImageView sortView=(ImageView) findViewById(R.id.sort_button);
		sortView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public final void onClick(View v) {
				final MenuDialog dialog = new MenuDialog(AppMgrApkManagerActivity_new.this,
						R.style.menu_dialog);
				dialog.updateYOffset(sortView);
				// Menu options map to page calls: update gives selectByType(1), about gives 2 and
				// option 1 gives 3. Option 2 calls selectByStatus on page 0 and
				// selectDuplicateApks on page 1. For example, option 1 on page 0 calls
				// notInstallPage.selectByType(3).
				dialog.setUpdateListener(new View.OnClickListener() {

					@Override
					public final void onClick(View arg0) {
						 final int curPage = getTabController().getCurrentPage();
						 if (curPage == 0) {
		                        notInstallPage.selectByType(1);
		                    } else {
		                        installedPage.selectByType(1);
		                    }
		                    dialog.dismiss();
					}
				});
				dialog.setAboutListener(new View.OnClickListener() {

					@Override
					public final void onClick(View arg0) {
						 final int curPage = getTabController().getCurrentPage();
						 if (curPage == 0) {
		                        notInstallPage.selectByType(2);
		                    } else {
		                        installedPage.selectByType(2);
		                    }
		                    dialog.dismiss();
					}
				});
				dialog.setOption1Listener(new View.OnClickListener() {
					
					@Override
					public final void onClick(View arg0) {
						 int curPage = getTabController().getCurrentPage();
		                    if (curPage == 0) {
		                	notInstallPage.selectByType(3);
		                    } else {
		                	installedPage.selectByType(3);
		                    }
		                    dialog.dismiss();
					}
				});
				dialog.setOption2Listener(new View.OnClickListener() {
					
					@Override
					public final void onClick(View arg0) {
						 final int curPage = getTabController().getCurrentPage();
		                    if (curPage == 0) {
		                    	notInstallPage.selectByStatus();
		                    } else {
		                    	installedPage.selectDuplicateApks();
		                    }
		                    dialog.dismiss();
					}
				});
				// Restores the normal button background that was switched to the pressed one just
				// before the dialog is shown.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public final void onDismiss(DialogInterface arg0) {
						sortButton.setBackgroundResource(R.drawable.sort_button_normal);
					}
				});
				sortButton.setBackgroundResource(R.drawable.sort_button_pressed);
				dialog.show();
				
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Items reported by the pages are routed to the installed page.
	 */
	@Override
	public final void addItem(final ApkInfo item) {
		installedPage.addItem(item);
	}

	@Override
	public final void addItems(final List<ApkInfo> item) {
		installedPage.addItems(item);
	}
	@Override
	public final void selectDuplicateApks() {
		installedPage.resetSelectionIfEmpty();
	}

	@Override
	public final void onItemAction(ApkInfo item) {
		notInstallPage.updateItem(item);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
		Log.d("yhh","onActivityResult !!!!"
				+ " resultCode = "+ resultCode
				+" requestCode = "+requestCode);
		// Only RESULT_OK is handled, and its request code is passed unchanged to the not-installed
		// page. Other result codes are ignored.
		switch (resultCode) {
		case Activity.RESULT_OK:
				notInstallPage.onItemClick(requestCode);
			break;
		}
	}
}
