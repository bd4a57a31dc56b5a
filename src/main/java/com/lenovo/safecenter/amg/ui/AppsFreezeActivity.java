/*
 * Lets the user disable (freeze) apps listed on one page and re-enable apps listed on a second
 * page, shown as two tabs of a ViewPager. Each resume shows a loading state and starts a
 * background thread that fills both app lists. That thread then posts message 0 to the handler,
 * which builds the list adapters, tab labels and empty views on the main thread. Tapping a page's
 * select label passes the selected package names to AppManager. The progress events AppManager
 * sends back drive a progress dialog, clear the selection and reload the lists. The selection maps
 * are shared by the adapters, the listeners and the handler.
 */
package com.lenovo.safecenter.amg.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.amg.base.AppListAdapter;
import com.lenovo.safecenter.amg.base.CustomTabPage;
import com.lenovo.safecenter.amg.base.SelectedAppItem;
import com.lenovo.safecenter.amg.utils.AppStorageUtils;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.utils.ActivityTracker;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import zenderen.modulelibs.appmgr.AppManager;
import zenderen.modulelibs.appmgr.info.AppItem;
import zenderen.modulelibs.appmgr.operation.DisableEvent;
import zenderen.modulelibs.appmgr.operation.EnableState;
import galdevio.app.GaldevioActivity;
import galdevio.app.GaldevioPackageManager;

public class AppsFreezeActivity extends GaldevioActivity implements OnClickListener {
	private RelativeLayout userEmptyView;
	private RelativeLayout systemEmptyView;
	private ListView userList;
	private ListView systemList;
	private View userPage;
	private View systemPage;
	/**
	 * Index 0 holds the user page and index 1 the system page; PagesAdapter and the tab names set
	 * in onCreate both depend on this order.
	 */
	private List<View> pages;
	private ViewPager pager;
	private TextView userTab;
	private TextView systemTab;
	private AppListAdapter userAdapter;
	/**
	 * Package-private, like systemAppInfos and the selection maps, because the static listener
	 * classes below read them through their activity reference.
	 */
	AppListAdapter systemAdapter;
	private List<AppItem> userAppInfos;
	List<AppItem> systemAppInfos;
	private CheckBox selectAllBox;
	private LayoutInflater layoutInflater;
	private CustomDialog.DialogBuilder dialogBuilder;
	private TextView titleView;
	private TextView summaryView;
	private Context context;
	/**
	 * Built once, on the first run of initApplication, and passed to AppManager when the app lists
	 * are fetched; protectedPackages below is built the same way.
	 */
	private List<String> skipPackages;
	private List<String> protectedPackages;

	GaldevioPackageManager galdevioPackageManager;
	private PackageManager packageManager;

	/**
	 * Selected apps keyed by package name. Created lazily on the loader thread, and the same map
	 * instances are handed to the list adapters, so tab counts and the freeze/unfreeze actions
	 * read the adapters' selection.
	 */
	Map<String, com.lenovo.safecenter.amg.base.AppItem> userSelected;
	Map<String, com.lenovo.safecenter.amg.base.AppItem> systemSelected;
	AppManager appManager;
	CustomTabPage tabPage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apps_freeze);
		context = this;
	
		galdevioPackageManager = (GaldevioPackageManager) getSystemService("galdevio_package");
		packageManager = getPackageManager();
		appManager = AppManager.getInstance(context);

		// Paired with unregister in onDestroy; between the two calls AppManager's events reach the
		// onEventMainThread methods below.
		appManager.register(this);
		
		layoutInflater = getLayoutInflater();
		((TextView) findViewById(R.id.title_text)).setText(R.string.apps_freeze_title);
		((ImageView) findViewById(R.id.back_button)).setOnClickListener(this);
		userPage = layoutInflater.inflate(R.layout.app_list_page, null);
		// Collapses the top spacer of the shared page layout to zero height; the system page does
		// the same.
		userPage.findViewById(R.id.page_top_space).getLayoutParams().height = 0;
		userEmptyView = (RelativeLayout) userPage.findViewById(R.id.empty_container);
		// The -1, -1 arguments make the empty notice fill its container (MATCH_PARENT for width
		// and height).
		userEmptyView.addView(AppStorageUtils.createNoticeView(layoutInflater, R.drawable.empty_icon, R.string.user_apps_empty, -1), -1, -1);
		userTab = (TextView) userPage.findViewById(R.id.select_label);
		userTab.setText(R.string.user_select_label);
		
		// The user page's select label also acts as the freeze button.
		userTab.setOnClickListener(new FreezeClickListener(this));
		userList = (ListView) userPage.findViewById(R.id.app_list);
		// Only the system page keeps a select-all checkbox; the user page hides its copy.
		userPage.findViewById(R.id.select_all_checkbox).setVisibility(View.GONE);
		systemPage = layoutInflater.inflate(R.layout.app_list_page, null);
		systemPage.findViewById(R.id.page_top_space).getLayoutParams().height = 0;
		systemEmptyView = (RelativeLayout) systemPage.findViewById(R.id.empty_container);
		systemEmptyView.addView(AppStorageUtils.createNoticeView(layoutInflater, R.drawable.empty_icon, R.string.system_apps_empty, -1), -1, -1);
		systemTab = (TextView) systemPage.findViewById(R.id.select_label);
		systemTab.setText(R.string.system_select_label);
		systemTab.setOnClickListener(new UnfreezeClickListener(this));
		systemList = (ListView) systemPage.findViewById(R.id.app_list);
		selectAllBox = (CheckBox) systemPage.findViewById(R.id.select_all_checkbox);
		selectAllBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checking adds every system app that is not yet a key, wrapped in a
				// SelectedAppItem, and leaves existing entries untouched. Unchecking empties the
				// whole selection.
				if (selectAllBox.isChecked()) {
					for (AppItem appinfo : systemAppInfos) {
						Map<String, com.lenovo.safecenter.amg.base.AppItem> systemAppList = systemSelected;
						if (systemAppList.containsKey(appinfo.packageName)) {

						} else {
							systemAppList.put(appinfo.packageName, new SelectedAppItem(appinfo));
						}
					}
				} else {
					systemSelected.clear();
				}
				// Message 2 refreshes the system tab count, re-syncs the checkbox and redraws the
				// system list.
				handler.sendEmptyMessage(2);
			}
		});
		pages = new ArrayList<View>();
		pages.add(userPage);
		pages.add(systemPage);
		pager = (ViewPager) findViewById(R.id.view_pager);
		pager.setAdapter(new PagesAdapter());
		tabPage = (CustomTabPage) findViewById(R.id.tab_page);
		// Tab names must follow the same order as pages, user first and system second.
		tabPage.setTabNames(new int[] { R.string.user_apps_tab, R.string.system_apps_tab }, pager);
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageSelected(int arg0) {

				// Pending refresh messages are dropped and the same refresh is done directly here.
				// The checkbox is only changed when nothing or everything is selected; a partial
				// selection leaves it as it was.
				handler.removeMessages(2);
				if (systemSelected.size() == 0) {
					selectAllBox.setChecked(false);
				} else if (systemSelected.size() == systemAppInfos.size()) {
					selectAllBox.setChecked(true);
				}
				systemAdapter.notifyDataSetChanged();

				handler.removeMessages(3);
				userAdapter.notifyDataSetChanged();

			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		});
		// isRooted comes from the base activity; when it returns false, the tip layout and its
		// button are shown.
		if (!isRooted()) {
			findViewById(R.id.tip_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.tip_button).setVisibility(View.VISIBLE);
			findViewById(R.id.tip_button).setOnClickListener(this);
		}
	}
	
	@Override
	protected void onPause() {
		ActivityTracker.trackPause(this);
		super.onPause();
	};


	@Override
	protected void onDestroy() {
		appManager.unregister(this);
		super.onDestroy();
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(DisableEvent event) {
		switch (event.getState()) {
		case DISABLE_START:
			showProgressDialog();
			Log.i("AppsFreezeActivity", "DISABLE_START");
			break;
		case DISABLE_UPTATED:
			Log.i("AppsFreezeActivity", "DISABLE_UPTATED " + event.getIndex() + "    " + event.getName());
			// The summary divides the event index by the selection size, which stays constant
			// until FINISHED clears it; index 3 with 5 selected apps shows "3/5".
			handler.sendMessage(handler.obtainMessage(4, new ProgressInfo(getString(R.string.disabling_prefix) + event.getName(), event.getIndex() + "/" + userSelected.size())));
			break;
		case DISABLE_FINISHED:
			Log.i("AppsFreezeActivity", "DISABLE_FINISHED");
			Log.i("AppsFreezeActivity", "ENABLE_FINISHED  Sucess:" + event.getSuccessList().size() + "  Faild:" + event.getFaildList().size());
			// Cleared before initApplication reloads, so the rebuilt adapters start with no apps
			// selected.
			userSelected.clear();
			Toast.makeText(context, getString(R.string.disable_finished, event.getSuccessList().size()), Toast.LENGTH_SHORT).show();
			// The dialog is dismissed 350 ms later through message 5, after the toast has been
			// shown.
			handler.sendMessageDelayed(handler.obtainMessage(5), 350);
			initApplication();
			break;
		case DISABLE_NO_ROOT_PERMISSION:
			Log.i("AppsFreezeActivity", "DISABLE_NO_ROOT_PERMISSION");
			break;
		case DISABLE_LIST_EMPTIED:
			Toast.makeText(context, R.string.disable_list_empty, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(EnableState event) {
		switch (event.getState()) {
		case ENABLE_START:
			showProgressDialog();
			Log.i("AppsFreezeActivity", "ENABLE_START");
			break;
		case ENABLE_UPTATED:
			Log.i("AppsFreezeActivity", "ENABLE_UPTATED " + event.getIndex() + "    " + event.getName());
			handler.sendMessage(handler.obtainMessage(4, new ProgressInfo(getString(R.string.enabling_prefix) + event.getName(), event.getIndex() + "/" + systemSelected.size())));
			break;
		case ENABLE_FINISHED:
			Log.i("AppsFreezeActivity", "ENABLE_FINISHED  Sucess:" + event.getSuccessList().size() + "  Faild:" + event.getFaildList().size());
			Toast.makeText(context, getString(R.string.enable_finished, event.getSuccessList().size()), Toast.LENGTH_SHORT).show();
			systemSelected.clear();
			handler.sendMessageDelayed(handler.obtainMessage(5), 350);
			initApplication();
			break;
		case ENABLE_NO_ROOT_PERMISSION:
			Log.i("AppsFreezeActivity", "ENABLE_NO_ROOT_PERMISSION");
			break;
		case DISABLE_LIST_EMPTIED:
			Toast.makeText(context, R.string.enable_list_empty, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.trackResume(this);
		// Passing true puts both pages in the loading state until the handler's message 0 passes
		// false.
		setPageLoaded(userPage, true);
		setPageLoaded(systemPage, true);
		// Reloads on every resume, so apps changed elsewhere show up when the user returns.
		initApplication();
	}

	/**
	 * Runs off the main thread and touches no views; it only fills the fields and then posts
	 * message 0 so the handler builds the UI from them.
	 */
	private void initApplication() {
		new Thread() {
			public void run() {
				// Created only if still null, so selections survive a reload on later resumes.
				if (userSelected == null) {
					userSelected = new HashMap<String, com.lenovo.safecenter.amg.base.AppItem>();
				}
				if (systemSelected == null) {
					systemSelected = new HashMap<String, com.lenovo.safecenter.amg.base.AppItem>();
				}
				if (skipPackages == null) {
					skipPackages = new ArrayList<String>();
					skipPackages.add("system");
					skipPackages.add("android");
					skipPackages.add("com.android.backupconfirm");
					skipPackages.add("com.android.sharedstoragebackup");
					skipPackages.add("com.android.wallpaper.holospiral");
					skipPackages.add("com.android.provision");
					skipPackages.add("com.android.providers.contacts");
					skipPackages.add("com.android.providers.media");
					skipPackages.add("com.android.providers.settings");
					skipPackages.add("com.android.providers.settings");
					skipPackages.add("com.android.providers.telephony");
					skipPackages.add("com.android.providers.downloads");
					skipPackages.add("com.android.providers.downloads.ui");
					skipPackages.add("com.android.providers.drm");
					skipPackages.add("com.android.providers.userdictionary");
					skipPackages.add("com.android.providers.calendar");
					skipPackages.add("com.android.SDAC");
					skipPackages.add("com.lenovo.safecenter");
					skipPackages.add("com.lenovo.safewidget");
					skipPackages.add("com.lenovo.safe.powercenter");
					skipPackages.add("com.lenovo.safebox");
					skipPackages.add("com.lenovo.safecenterwidget");
					skipPackages.add("com.lenovo.lsf.device");
					skipPackages.add("com.lenovo.lsf.device:PushService");
					skipPackages.add("com.lenovo.lsf");
					skipPackages.add("com.lenovo.lsf.pay.phone");
					skipPackages.add("com.lenovo.ue.service");
					skipPackages.add("com.lenovo.leos.lenovoservicesetting");
					skipPackages.add("com.lenovo.leos.hw");
					skipPackages.add("com.lenovo.leos.OffLineLog");
					skipPackages.add("com.lenovo.leos.VersionInfo");
					skipPackages.add("com.lenovo.leos.lenovoservicesetting");
					skipPackages.add("com.lenovo.SecretCode");
					skipPackages.add("com.lenovo.ota");
					skipPackages.add("com.lenovo.SecretCode");
					skipPackages.add("com.lenovo.magicplus");
					skipPackages.add("com.yamaha.android.tuner");
					skipPackages.add("com.validation");
					
					skipPackages.add("com.android.settings");
					skipPackages.add("com.android.defcontainer");
					skipPackages.add("com.android.providers.calendar");
					skipPackages.add("android.process.media");
					skipPackages.add("com.android.certinstaller");
					skipPackages.add("com.android.profilesettings");
					skipPackages.add("com.android.smspush");
					skipPackages.add("com.android.systemui");
					skipPackages.add("android.process.acore");
					skipPackages.add("com.android.keychain");
					skipPackages.add("com.android.phone");
					skipPackages.add("com.android.mms");
					skipPackages.add("com.android.deskclock");
					skipPackages.add("com.android.contacts");
					skipPackages.add("com.android.packageinstaller");
					skipPackages.add("com.android.defcontainer");
					skipPackages.add("com.android.stk");
					skipPackages.add("com.android.stk2");
					skipPackages.add("com.mediatek.StkSelection");
					skipPackages.add("com.android.inputmethod.latin");
					skipPackages.add("com.android.netservice");
					skipPackages.add("com.android.launcher");
					skipPackages.add("com.lenovo.leos.appstore.pad");
					skipPackages.add("com.lenovo.leos.appstore");
					skipPackages.add("com.lenovo.leos.cloud.sync");
					skipPackages.add("com.lenovo.lps.cloud.sync");
					skipPackages.add("com.lenovo.ideafriend");
					skipPackages.add("com.lenovo.launcher");
					skipPackages.add("com.lenovo.email");
					skipPackages.add("com.android.browser");
					skipPackages.add("com.android.soundrecorder");
					skipPackages.add("com.lenovo.fm");
					skipPackages.add("com.lenovo.music");
					skipPackages.add("com.lenovo.videoplayer");
					skipPackages.add("com.lenovo.scg");
					skipPackages.add("com.android.gallery3d");
					skipPackages.add("com.lenovo.deskclock");
					skipPackages.add("com.lenovo.android.settings.tether");
					skipPackages.add("com.lenovo.themecenter");
					skipPackages.add("com.lenovo.FileBrowser");
					skipPackages.add("com.lenovo.app.Calendar");
					skipPackages.add("com.lenovo.kidmode");
				}
				if (protectedPackages == null) {
					protectedPackages = new ArrayList<String>();
					protectedPackages.add(getPackageName());
					protectedPackages.add("com.lenovo.kidmode");
					protectedPackages.add("com.lenovo.safebox");
					protectedPackages.add("com.lenovo.leos.cloud.sync");
					protectedPackages.add("com.lenovo.safe.powercenter");
					protectedPackages.add("com.lenovo.safecenterwidget");
					protectedPackages.add("com.android.launcher");
				}
				// Each page's list joins two getAppList results: the first query excludes
				// protectedPackages and the second excludes skipPackages. The lists are replaced,
				// not merged, on each run.
				userAppInfos = appManager.getAppList(10, false, protectedPackages);
				userAppInfos.addAll(appManager.getAppList(20, true, skipPackages));
				systemAppInfos = appManager.getAppList(11, false, protectedPackages);
				systemAppInfos.addAll(appManager.getAppList(21, false, skipPackages));
				// Message 0 carries no data; the handler reads userAppInfos and systemAppInfos,
				// which were assigned just before this call.
				handler.sendMessage(handler.obtainMessage(0));
			}
		}.start();
	}
	/**
	 * Built while the activity is constructed on the main thread, so every message runs there. The
	 * loader thread and the event methods reach the views only through it. Codes: 0 loaded, 2
	 * system refresh, 3 user refresh, 4 progress text, 5 dismiss dialog.
	 */
	Handler handler = new Handler() {
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// New adapters are built on every load, and each one gets the same selection map
				// that the listeners and the freeze/unfreeze actions use.
				userAdapter = new AppListAdapter(userAppInfos, context, userSelected);
				systemAdapter = new AppListAdapter(systemAppInfos, context, systemSelected);
				userList.setAdapter(userAdapter);
				systemList.setAdapter(systemAdapter);

				// Keeps the user tab label in the form label plus "(count)", for example "(4)"
				// with four apps selected, or just the plain label when the count is zero.
				userAdapter.setCheckListener(new AppListAdapter.CheckListener() {
					@Override
					public void onCheckChanged(boolean allChecked) {
						if (userSelected.size() > 0) {
							userTab.setText(getString(R.string.user_select_label) + "(" + userSelected.size() + ")");
						} else {
							userTab.setText(R.string.user_select_label);
						}

					}
				});
				// Starts from the adapter's allChecked flag. It then forces the box on when the
				// selection size equals the list size and off when the selection is empty.
				systemAdapter.setCheckListener(new AppListAdapter.CheckListener() {
					@Override
					public void onCheckChanged(boolean allChecked) {
						selectAllBox.setChecked(allChecked);
						if (systemSelected.size() > 0) {
							systemTab.setText(getString(R.string.system_select_label) + "(" + systemSelected.size() + ")");
							if (systemSelected.size() == systemAppInfos.size()) {
								selectAllBox.setChecked(true);
							}
						} else {
							systemTab.setText(R.string.system_select_label);
							selectAllBox.setChecked(false);
						}
					}
				});
				// Sets the labels and checkbox once for selections kept from an earlier load,
				// because the check listeners only fire on later changes.
				if (userSelected.size() > 0) {
					userTab.setText(getString(R.string.user_select_label) + "(" + userSelected.size() + ")");
				} else {
					userTab.setText(R.string.user_select_label);
				}
				if (systemSelected.size() > 0) {
					systemTab.setText(getString(R.string.system_select_label) + "(" + systemSelected.size() + ")");
					if (systemSelected.size() == systemAppInfos.size()) {
						selectAllBox.setChecked(true);
					}
				} else {
					systemTab.setText(R.string.system_select_label);
					selectAllBox.setChecked(false);
				}
				// The empty notice shows only when a list has no apps; it overlays the list, which
				// setPageLoaded still makes visible.
				if (userAppInfos.size() == 0) {
					userEmptyView.setVisibility(View.VISIBLE);
				} else {
					userEmptyView.setVisibility(View.GONE);
				}
				if (systemAppInfos.size() == 0) {
					systemEmptyView.setVisibility(View.VISIBLE);
				} else {
					systemEmptyView.setVisibility(View.GONE);
				}
				// False switches both pages from the loading view to the header and list.
				setPageLoaded(systemPage, false);
				setPageLoaded(userPage, false);
				break;
			
			// Same label and checkbox rules as the system check listener, followed by a redraw so
			// row check states follow the map.
			case 2:
				if (systemSelected.size() > 0) {
					systemTab.setText(getString(R.string.system_select_label) + "(" + systemSelected.size() + ")");
					if (systemSelected.size() == systemAppInfos.size()) {
						selectAllBox.setChecked(true);
					}
				} else {
					systemTab.setText(R.string.system_select_label);
					selectAllBox.setChecked(false);
				}
				systemAdapter.notifyDataSetChanged();
				break;
			// Same label rule for the user tab; onPageSelected cancels any pending copy of this
			// message.
			case 3:
				if (userSelected.size() > 0) {
					userTab.setText(getString(R.string.user_select_label) + "(" + userSelected.size() + ")");
				} else {
					userTab.setText(R.string.user_select_label);
				}
				userAdapter.notifyDataSetChanged();
				break;
			// msg.obj is a ProgressInfo, and the text views it fills exist only after
			// showProgressDialog has run.
			case 4:
				titleView.setText(((ProgressInfo) msg.obj).title);
				summaryView.setText(((ProgressInfo) msg.obj).summary);
				break;
			// The null check covers the case where no run has created a dialog yet, and isShowing
			// avoids dismissing a dialog that is already closed.
			case 5:
				if (dialogBuilder != null) {
					if (dialogBuilder.getDialog().isShowing()) {
						dialogBuilder.getDialog().dismiss();
					}
				}
				break;
			}
		}
	};

	/**
	 * Handles the back arrow and the root tip button.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_button) {
			finish();
		} else if (id == R.id.tip_button) {
			// Changes the tip layout's background and nothing else.
			findViewById(R.id.tip_layout).setBackgroundResource(R.drawable.tip_background);
		}
	}
	
	/**
	 * True shows only the loading view; false hides it and shows the header and app list. It looks
	 * up views by ID in the given page, so it works for either page.
	 */
	private static void setPageLoaded(View page, boolean loading) {
		if (loading) {
			page.findViewById(R.id.content_header).setVisibility(View.GONE);
			page.findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
			page.findViewById(R.id.app_list).setVisibility(View.GONE);
		} else {
			page.findViewById(R.id.content_header).setVisibility(View.VISIBLE);
			page.findViewById(R.id.loading_view).setVisibility(View.GONE);
			page.findViewById(R.id.app_list).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Carries a progress title and summary from the event methods to handler message 4.
	 */
	final class ProgressInfo {
		public ProgressInfo(String title, String summary) {
			this.title = title;
			this.summary = summary;
		}
		public String title;
		public String summary;
	}

	/**
	 * Builds a new dialog on each run and keeps its builder so message 5 can dismiss it later. It
	 * also stores the title and summary views that message 4 updates.
	 */
	private void showProgressDialog() {
		LayoutInflater li = LayoutInflater.from(context);
		View v = li.inflate(R.layout.progress_dialog, null);
		titleView = (TextView) v.findViewById(R.id.progress_title);
		summaryView = (TextView) v.findViewById(R.id.progress_summary);
		// The neutral button is given no listener, and its panel is hidden right after show, so
		// the dialog cannot be closed from a button.
		dialogBuilder = new CustomDialog.DialogBuilder(context).setTitle(R.string.progress_dialog_title).setCustomView(v).setNeutralButton(R.string.dialog_button_text, null).disableCustomTitle();
		CustomDialog cd = dialogBuilder.show();
		dialogBuilder.hideButtonPanel();
		cd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

		cd.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true for BACK consumes the key, so the user cannot close the dialog
				// during a run; other keys return false and keep their default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Log.i("ydp", "dialog back " + event.getRepeatCount());
					return true;
				}
				return false;
			}
		});

	}

	/**
	 * Serves the two prebuilt page views instead of creating new ones. Each view is added to or
	 * removed from the pager and is also its own key object.
	 */
	final class PagesAdapter extends PagerAdapter {
		public void destroyItem(View collection, int position, Object view) {
			if (collection instanceof ViewPager) {
				((ViewPager) collection).removeView(pages.get(position));
			}
		}
		public void finishUpdate(View container) {
		}
		public int getCount() {
			return pages.size();
		}
		/**
		 * Adds the stored page at child index 0 with MATCH_PARENT size (-1, -1) and returns that
		 * same view as the page key.
		 */
		public Object instantiateItem(View collection, int position) {
			if (collection instanceof ViewPager) {
				((ViewPager) collection).addView(pages.get(position), 0, new ViewGroup.LayoutParams(-1, -1));
			}
			return pages.get(position);
		}
		/**
		 * Identity check that works because instantiateItem returns the view itself.
		 */
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}
		public void restoreState(Parcelable p, ClassLoader classloader) {
		}
		/**
		 * Returns null, so the pager saves no adapter state.
		 */
		public Parcelable saveState() {
			return null;
		}
		public void startUpdate(View container) {
		}
	}

	/**
	 * Attached to the user tab's select label. It sends the selected package names to AppManager
	 * for disabling, and the results come back as DisableEvent.
	 */
	static final class FreezeClickListener implements View.OnClickListener {
		final AppsFreezeActivity activity;

		FreezeClickListener(final AppsFreezeActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onClick(View arg0) {
			AppManager appManager = this.activity.appManager;
			Map map = this.activity.userSelected;
			GaldevioPackageManager galdevioPackageManager = this.activity.galdevioPackageManager;
			List<String> arrayList = new ArrayList<>();
			// Only the keys are used. An empty map still calls disablePackages, with an empty list.
			for (String packageName : (Set<String>) map.keySet()) {
				arrayList.add(packageName);
			}
			appManager.disablePackages(arrayList, galdevioPackageManager);
		}
	}

	/**
	 * Attached to the system tab's select label. It sends the selected package names to AppManager
	 * for enabling, and the results come back as EnableState.
	 */
	static final class UnfreezeClickListener implements View.OnClickListener {
		final AppsFreezeActivity activity;

		UnfreezeClickListener(final AppsFreezeActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onClick(View v) {
			AppManager appManager = this.activity.appManager;
			Map map = this.activity.systemSelected;
			GaldevioPackageManager galdevioPackageManager = this.activity.galdevioPackageManager;
			List<String> arrayList = new ArrayList<>();
			// The keys are copied into a fresh list. An empty selection still calls enablePackages, with
			// an empty list.
			for (String packageName : (Set<String>) map.keySet()) {
				arrayList.add(packageName);
			}
			appManager.enablePackages(arrayList, galdevioPackageManager);
		}
	}

	/**
	 * Marks every system-list item checked and stores it under its package name, or clears the map
	 * when unchecked. It then posts message 2 so the tab label and list follow.
	 */
	static final class SelectAllListener implements View.OnClickListener {
		final AppsFreezeActivity activity;

		SelectAllListener(final AppsFreezeActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onClick(View v) {
			if (v instanceof CheckBox) {
				if (((CheckBox) v).isChecked()) {
					// The loop bound comes from systemAppInfos while the items come from the
					// adapter's getApps(), so both lists must have the same length.
					for (int i = 0; i < this.activity.systemAppInfos.size(); i++) {
						String packageName = ((com.lenovo.safecenter.amg.base.AppItem) this.activity.systemAdapter.getApps()
								.get(i)).appInfo.packageName;
						com.lenovo.safecenter.amg.base.AppItem item = (com.lenovo.safecenter.amg.base.AppItem) this.activity.systemAdapter.getApps().get(i);
						item.checked = true;
						this.activity.systemSelected.put(packageName, item);
					}
				} else {
					this.activity.systemSelected.clear();
				}
				this.activity.handler.sendMessage(this.activity.handler.obtainMessage(2));
			}
		}
	}

	/**
	 * Keeps the custom tab strip's indicator in step with the pager.
	 */
	static final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		final AppsFreezeActivity activity;

		PageChangeListener(final AppsFreezeActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onPageSelected(int position) {
			// Moves the indicator to the newly selected page index, 0 for the user page and 1 for
			// the system page.
			this.activity.tabPage.moveIndicator(position);
		}
	}


}
