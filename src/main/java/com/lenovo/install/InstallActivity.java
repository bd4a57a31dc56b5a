/*
 * Reviews an APK before installing it. onCreate parses the package from the intent's uri, shows
 * its label and icon, and starts background scanners that fill appItems. The handler then binds
 * the list (message 2) or shows the empty text (message 7). Tapping a row opens a popup that
 * stores allow or deny in the item's size field. The install button starts AppStateLoader, passes
 * the uri to the system installer and finishes.
 */
package com.lenovo.install;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageParser;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.safecenter.AppSafeFacade;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.permission.AppPermissionUtil;
import com.lenovo.safecenter.util.AppItem;
import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.qscanner.QScannerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The install-time review, started for an APK to install (action VIEW with the APK's uri): shows
 * the app and the risky permissions it asks for (AppPermissionScanner), each allowed unless the
 * user denies it, and hands the APK to the system installer. The decisions wait in
 * InstallHelper.appStates (AppStateLoader) until the package is added. A package that can't be
 * parsed goes to InstallErrorActivity.
 */
public class InstallActivity extends Activity {
	QScannerManager apkScanner;
	String certMd5;
	AppSafeFacade safeFacade;
	int loadState;
	String packageName;
	Context context;
	boolean locationGranted;
	List<PermissionInfo> permissions = new ArrayList<PermissionInfo>();
	/**
	 * A synchronized list: it is filled by the scanners started in onCreate and read on the main
	 * thread by the adapter and the row click.
	 */
	List<AppItem> appItems = Collections.synchronizedList(new ArrayList<AppItem>());
	SharedPreferences prefs;
	boolean noTipChecked;
	PopupWindow noTipPopup;
	/**
	 * Set whenever a popup is shown; row clicks open no choice popup while it is true.
	 */
	boolean popupShowing;
	private Uri apkUri;
	private ListView permissionList;
	private BaseAdapter adapter;

	/** 2: the risky permissions are listed in appItems; 7: the APK asks for none. */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The list gets its adapter only when message 2 arrives, so rows appear once appItems
			// has been filled.
			if (msg.what == 2) {
				permissionList.setAdapter(adapter);
				// The tip is shown on every review until the preference "next_notip" is true.
				if (!prefs.getBoolean("next_notip", false)) {
					showNoTipPopup();
				}
			} else if (msg.what == 7) {
				findViewById(R.id.install_empty_text).setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		apkUri = getIntent().getData();
		PackageParser.Package pkg = InstallHelper.parsePackage(apkUri);
		// An unparsable APK sends its uri as a string to the error screen. The return stops before
		// any layout, scanner or listener is set up.
		if (pkg == null) {
			startActivity(new Intent(this, InstallErrorActivity.class).putExtra("uri", apkUri.toString()));
			finish();
			return;
		}
		setContentView(R.layout.install_review);
		prefs = getSharedPreferences("install_review", MODE_PRIVATE);
		packageName = pkg.packageName;
		// Each requested permission becomes a PermissionInfo with only its name filled in.
		for (String name : pkg.requestedPermissions) {
			PermissionInfo info = new PermissionInfo();
			info.name = name;
			permissions.add(info);
		}
		InstallHelper.LabelAndIcon labelAndIcon = InstallHelper.getLabelAndIcon(this, pkg.applicationInfo, apkUri);
		((ImageView) findViewById(R.id.app_icon)).setImageDrawable(labelAndIcon.icon);
		((TextView) findViewById(R.id.app_name)).setText(labelAndIcon.label);

		permissionList = (ListView) findViewById(R.id.install_perm_list);
		adapter = new PermissionAdapter();
		permissionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No choice popup opens while another popup is marked as showing.
				if (!popupShowing) {
					showChoicePopup(appItems.get(position), view);
				}
			}
		});
		findViewById(R.id.install_cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.install_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// AppStateLoader is started before the installer is launched and this screen
				// finishes.
				new AppStateLoader(InstallActivity.this).start();
				startActivity(new Intent(Intent.ACTION_INSTALL_PACKAGE, apkUri));
				finish();
			}
		});

		safeFacade = AppSafeFacade.getInstance(this);
		apkScanner = ManagerCreator.getManager(QScannerManager.class);
		new AppPermissionScanner(this).start();
		List<String> apkPaths = new ArrayList<String>();
		apkPaths.add(apkUri.getPath());
		new ApkCertScanner(this, apkPaths).start();
	}

	/**
	 * Does a linear search by label, returning true on the first match and false for an empty
	 * list. label is the receiver of equals, so it must not be null.
	 */
	static boolean containsLabel(List<AppItem> items, String label) {
		for (AppItem item : items) {
			if (label.equals(item.label)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops the reference to the tip popup once it is dismissed.
	 */
	static void onFirstPopupDismiss(InstallActivity activity) {
		activity.noTipPopup = null;
	}

	/**
	 * Redraws the rows so a changed allow or deny choice is shown.
	 */
	static void onSecondPopupDismiss(InstallActivity activity) {
		activity.adapter.notifyDataSetChanged();
	}

	/** The tip on how to deny a permission, with its "don't show again" box. */
	private void showNoTipPopup() {
		View tip = LayoutInflater.from(this).inflate(R.layout.install_tip_popup, null);
		ImageView toggle = (ImageView) tip.findViewById(R.id.install_notip_toggle);
		toggle.setOnClickListener(new NoTipToggleListener(this, toggle));
		noTipPopup = new PopupWindow(tip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tip.findViewById(R.id.install_notip_ok).setOnClickListener(new NoTipDismissListener(this));
		noTipPopup.setOnDismissListener(new PopupDismissFirst(this));
		popupShowing = true;
		// The tip is anchored to the bottom of the window through the list view, at full width.
		noTipPopup.showAtLocation(permissionList, Gravity.BOTTOM, 0, 0);
	}

	/** Allow or deny for one permission, under its row. */
	private void showChoicePopup(final AppItem item, View row) {
		View choices = LayoutInflater.from(this).inflate(R.layout.install_choice_popup, null);
		// The last argument makes the popup focusable.
		final PopupWindow popup = new PopupWindow(choices, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View.OnClickListener choose = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deny stores 1 and allow stores 0. Either way the popup closes, and its dismiss
				// listener redraws the list.
				item.size = v.getId() == R.id.install_choice_deny ? 1 : 0;
				popup.dismiss();
			}
		};
		choices.findViewById(R.id.install_choice_allow).setOnClickListener(choose);
		choices.findViewById(R.id.install_choice_deny).setOnClickListener(choose);
		popup.setOnDismissListener(new PopupDismissSecond(this));
		popupShowing = true;
		popup.showAsDropDown(row);
	}

	/** A row per risky permission: its name and the decision it will get. */
	private final class PermissionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return appItems.size();
		}

		@Override
		public Object getItem(int position) {
			return appItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.install_perm_item, parent, false);
			}
			// A size of 1 shows denied; any other value shows allowed.
			AppItem item = appItems.get(position);
			((TextView) convertView.findViewById(R.id.install_perm_name))
					.setText(AppPermissionUtil.getAppTypeLabel(context, item.label));
			((TextView) convertView.findViewById(R.id.install_perm_state))
					.setText(item.size == 1 ? R.string.install_review_denied : R.string.install_review_allowed);
			return convertView;
		}
	}
}
