/*
 * Homepage tile that launches the AnyShare app when it is installed, or otherwise offers to
 * install it from a bundled APK. When the package is present, a click resolves its launcher
 * activity through PackageManager, starts it in a new task and records the launch with
 * ActivityTracker. Any exception on that path shows an activity-not-found toast. When the package
 * is missing, the dialog's install button copies the APK into the cache directory through
 * NetworkUtils and passes its path to the installer.
 */
package com.lenovo.safecenter.MainTab.fragment;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.permission.AppInstallChecker;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.NetworkUtils;

import java.io.File;
import java.util.List;
import com.lenovo.safecenter.R;

public class HomepageFileShareFragment extends Fragment {
	private View view;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (AppInstallChecker.isInstalled(getActivity(),"com.lenovo.anyshare")) {
					try {
						 PackageManager pckManager = getActivity().getPackageManager();
						    // getPackageInfo throws NameNotFoundException if the package
						    // disappeared after the install check; the catch below turns that into
						    // the toast.
						    PackageInfo packageInfo = pckManager.getPackageInfo("com.lenovo.anyshare", 0);

						    // find the launcher activity of the installed package
						    Intent intentToResolve = new Intent(Intent.ACTION_MAIN);
						    intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
						    intentToResolve.setPackage(packageInfo.packageName);

						    List<ResolveInfo> ris = pckManager.queryIntentActivities(intentToResolve, 0);

						    // When no launcher activity matches, iterator().next() throws
						    // NoSuchElementException, which also ends in the catch and its toast;
						    // the null check below covers only a null entry.
						    ResolveInfo ri = ris.iterator().next();
						    if (ri != null ) {
						        String packageName = ri.activityInfo.packageName;
						        String className = ri.activityInfo.name;

						        Intent intent = new Intent(Intent.ACTION_MAIN);
						        // NEW_TASK lets the other application's activity start in its own
						        // task, separate from this app's back stack.
						        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						        ComponentName cn = new ComponentName(packageName, className);
						        intent.setComponent(cn);
						        startActivity(intent);
						    }
						
						// Reached only when resolving and starting raised no exception; any
						// failure skips the tracking and goes straight to the toast.
						ActivityTracker.trackFileShareLaunch(getActivity());
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(),
								R.string.activity_not_founded,
								Toast.LENGTH_LONG).show();
					}
					
					// This is the same file name that the install dialog copies into the cache
					// directory, so a later launch after an install removes that leftover APK.
					File anyshareFile = new File(getActivity().getCacheDir()
							.getAbsolutePath()+"/AnyShare-Lenovo-Phone-ZENDEREN.apk");
					if (anyshareFile.exists()) {
						anyshareFile.delete();
					}
				} else {
					new CustomDialog.DialogBuilder(getActivity())
							.setTitle(R.string.default_dialog_title)
							.setMessage(R.string.is_install_anyshare)
							.setPositiveButton(R.string.install_lenovo_anyshare,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											File anyshareFile = null;
											anyshareFile=NetworkUtils.copyToDir(getActivity(),"AnyShare-Lenovo-Phone-ZENDEREN.apk",
													getActivity().getCacheDir().getAbsolutePath());
											NetworkUtils.prepareFile(anyshareFile);
												
											// The installer is not called when copying produced no
											// file or when the file is absent after preparation.
											if (anyshareFile == null || !anyshareFile.exists()){
												return;
											}
											NetworkUtils.installApk(getActivity(), anyshareFile.getAbsolutePath());
										}
									})
							.setNeutralButton(R.string.popup_close, null)
							.show();
				}

			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.homepage_item, container, false);

		ImageView iconImageView = (ImageView) view
				.findViewById(R.id.item_icon);
		TextView itemTextView = (TextView) view
				.findViewById(R.id.item_name);

		iconImageView.setImageResource(R.drawable.ic_file_share);
		itemTextView.setText(R.string.file_share);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	 
}
