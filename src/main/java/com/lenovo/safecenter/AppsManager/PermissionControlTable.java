/*
 * Shows two swipeable tabs, one listing permission types with per-type app counts and one listing
 * apps with their permission counts, both filled from AppSafeFacade. onCreate builds permTypes and
 * the parallel permissionItems rows, sets up the ViewPager pages, then loads data. Permission
 * counts are computed on the calling thread and apps on a worker thread. Both results reach the
 * views through messageHandler messages 0 and 1, which create each adapter on first arrival and
 * refresh it afterwards. A broadcast caught by RefreshReceiver repeats both loads, and tapping a
 * row opens a detail screen with the permission type or package name as an extra.
 */
package com.lenovo.safecenter.AppsManager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.AppSafeFacade;
import com.lenovo.safecenter.adapter.ListEntry;
import com.lenovo.safecenter.amg.base.CustomTabPage;
import com.lenovo.safecenter.permission.AppInstallChecker;
import com.lenovo.safecenter.util.AppCategory;
import com.lenovo.safecenter.util.AppInfoHelper;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.Const;
import com.lenovo.safecenter.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionControlTable extends Activity implements
		View.OnClickListener {
	private AppSafeFacade permissionManager;
	private PackageManager packageManager;
	private ListView permissionListView;
	private PermissionCountAdapter permissionAdapter;
	private ArrayList<ListEntry> permissionItems;
	CustomTabPage tabPage;
	/**
	 * Both tab pages are created once in onCreate and kept here; TabPagerAdapter only attaches and
	 * detaches these same views, it never inflates new ones.
	 */
	private List<View> pageViews;
	private ViewPager viewPager;
	private ListView appListView;
	private AppListAdapter appAdapter;
	Context context;
	/**
	 * Replaced as a whole on the main thread by message 1; AppListAdapter and the app-list click
	 * listener index into it by row position.
	 */
	List<AppCategory> appInfos;
	/**
	 * One row per entry of permTypes, as returned by countByType. PermissionCountAdapter shows
	 * column 0 as the first count and column 1 as the highlighted count of the same row.
	 */
	private int[][] permissionCounts;
	ArrayList<String> permTypes;
	private TextView emptyView;
	private RefreshReceiver refreshReceiver;
	/**
	 * Read only by AppListAdapter.getView. It is assigned at the end of onCreate, after
	 * loadAppInfos has started, but message 1 cannot be handled before onCreate returns, so it is
	 * already set when rows are drawn.
	 */
	private List<String> ignoredPackages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.permission_control_table);

		// permission types, in the same order as the rows of the permission list
		permTypes = new ArrayList<String>();
		permTypes.add("call_phone");
		permTypes.add("sendmessage");
		permTypes.add("3g");
		permTypes.add("wifi");
		// The bluetooth entry is added under the same condition as its list row further down, so
		// row positions keep matching permTypes indexes on devices with or without Bluetooth.
		if(Const.isBluetoothSupported()){
			permTypes.add("bluetooth");
		}		
		permTypes.add("rcontact");
		permTypes.add("rcall_logs");
		permTypes.add("readmessage");
		permTypes.add("readmms");
		permTypes.add("location");
		permTypes.add("record");
		permTypes.add("camera");
		permTypes.add("wcontact");
		permTypes.add("wcall_logs");
		permTypes.add("writemessage");

		permissionManager = AppSafeFacade.getInstance(this);
		packageManager = getPackageManager();
		context = this;

		((TextView) findViewById(R.id.title_text))
				.setText(R.string.permission_control_title);
		ImageView imageButton = (ImageView) findViewById(R.id.title_right_button);
		imageButton.setBackgroundResource(R.drawable.log_button_bg);
		imageButton.setVisibility(View.VISIBLE);
		findViewById(R.id.title_back).setOnClickListener(this);
		imageButton.setOnClickListener(this);

		tabPage = (CustomTabPage) findViewById(R.id.tab_page);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		pageViews = new ArrayList<View>();
		permissionListView = new ListView(context);
		permissionListView.setCacheColorHint(getResources().getColor(
				R.color.list_cache_hint));
		permissionListView
				.setBackgroundResource(R.drawable.list_bg);
		pageViews.add(permissionListView);
		View pageView = getLayoutInflater().inflate(
				R.layout.app_list_page, null);
		pageViews.add(pageView);
		emptyView = (TextView) pageView.findViewById(R.id.empty_text);
		appListView = (ListView) pageView.findViewById(R.id.app_list);
		// Tapping an app first checks that the package is still installed, since the list may be
		// stale after an uninstall; only then is the per-app permission screen opened.
		appListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String pkgname = appInfos.get(position).packageName;
						try {
							PermissionControlTable.this.getPackageManager()
									.getApplicationInfo(pkgname, 0);
							Intent it = new Intent(context,
									AppPermManagerNew.class);
							it.putExtra("pkgname", pkgname);
							startActivity(it);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(),
									R.string.uninstall_app, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
		permissionListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Row position maps directly to permTypes because the two lists are built
						// in the same order with the same Bluetooth condition.
						String type = permTypes.get(position);
						Intent intent = null;
						// These four types open MessageBlackList and every other type opens
						// ApplicationList; both receive the type string under the "permType"
						// extra.
						if (type.equals("sendmessage")
								|| type.equals("3g")
								|| type.equals("wifi")
								|| type.equals("bluetooth")) {
							intent = new Intent(context,
									MessageBlackList.class);
						} else {
							intent = new Intent(context,
									ApplicationList.class);
						}

						intent.putExtra("permType", type);
						startActivity(intent);
					}
				});
		viewPager.setAdapter(new TabPagerAdapter());
		viewPager.setCurrentItem(0);
		viewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Keeps the tab indicator in step when the user swipes instead of tapping
						// a tab.
						tabPage.moveIndicator(position);
					}
				});
		tabPage.setTabNames(new int[] { R.string.tab_permissions,
				R.string.tab_apps }, viewPager);

		permissionItems = new ArrayList<ListEntry>();
		// Entries that set note start a new section: the adapter shows the note as a header above
		// the row and hides it when note is null.
		ListEntry ito1 = new ListEntry();
		ito1.note = getString(R.string.charge_section);
		ito1.title = getString(R.string.perm_call_phone);
		permissionItems.add(ito1);
		ListEntry ito2 = new ListEntry();
		ito2.title = getString(R.string.perm_send_message);
		permissionItems.add(ito2);
		ListEntry ito3 = new ListEntry();
		ito3.note = getString(R.string.network_section);
		ito3.title = getString(R.string.perm_3g);
		permissionItems.add(ito3);
		ListEntry ito5 = new ListEntry();
		ito5.title = getString(R.string.perm_wifi);
		permissionItems.add(ito5);
		if(Const.isBluetoothSupported()){
			ListEntry ito6 = new ListEntry();
			ito6.title = getString(R.string.wifi_blacklist);
			permissionItems.add(ito6);
		}
		
		ListEntry ito7 = new ListEntry();
		ito7.note = getString(R.string.privacy_section);
		ito7.title = getString(R.string.perm_read_contacts);
		permissionItems.add(ito7);
		ListEntry ito8 = new ListEntry();
		ito8.title = getString(R.string.perm_read_call_logs);
		permissionItems.add(ito8);
		ListEntry ito9 = new ListEntry();
		ito9.title = getString(R.string.perm_read_messages);
		permissionItems.add(ito9);
		ListEntry ito10 = new ListEntry();
		ito10.title = getString(R.string.perm_read_mms);
		permissionItems.add(ito10);
		ListEntry ito11 = new ListEntry();
		ito11.title = getString(R.string.perm_location);
		permissionItems.add(ito11);
		ListEntry ito12 = new ListEntry();
		ito12.title = getString(R.string.perm_record);
		permissionItems.add(ito12);
		ListEntry ito13 = new ListEntry();
		ito13.title = getString(R.string.perm_camera);
		permissionItems.add(ito13);
		ListEntry ito14 = new ListEntry();
		ito14.title = getString(R.string.perm_write_contacts);
		permissionItems.add(ito14);
		ListEntry ito15 = new ListEntry();
		ito15.title = getString(R.string.perm_write_call_logs);
		permissionItems.add(ito15);
		ListEntry ito16 = new ListEntry();
		ito16.title = getString(R.string.perm_write_messages);
		permissionItems.add(ito16);

		// Both loads post to messageHandler, so the adapters are created only when those messages
		// are processed after onCreate returns, not here.
		loadPermissionCounts();
		loadAppInfos();
		this.refreshReceiver = new RefreshReceiver();
		IntentFilter intentFilter = new IntentFilter("com.lenovo.safecenter.refreshAppsManager");
		// Any broadcast with this action reloads both tabs; the matching unregister is in
		// onDestroy.
		this.registerReceiver(this.refreshReceiver, intentFilter);
		ignoredPackages = AppInfoHelper.getIgnoredPackages();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.trackResume(this);
	}

	@Override
	protected void onPause() {
		ActivityTracker.trackPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregistering here pairs with the registration in onCreate; without it the receiver
		// would stay registered after the activity is gone.
		unregisterReceiver(this.refreshReceiver);
		this.refreshReceiver = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the main tab screen and finishes this one rather than simply returning to the
		// previous activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent("com.lenovo.safecenter.mainTab");
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The title back button does the same as the back key: it opens the main tab screen and
		// closes this activity.
		if (id == R.id.title_back) {
			Intent intent = new Intent("com.lenovo.safecenter.mainTab");
			startActivity(intent);
			finish();
			return;
		} else if (id == R.id.title_right_button) {
			// The right title button opens the log screen and keeps this activity in the back
			// stack.
			Intent intent = new Intent(context, DisplayLog.class);
			startActivity(intent);
		}
	}

	/**
	 * Runs countByType on whichever thread calls it, which is the main thread from onCreate and
	 * from RefreshReceiver, then posts message 0 so the list is refreshed from the handler.
	 */
	private void loadPermissionCounts() {
		permissionCounts = permissionManager.countByType(this.permTypes);
		messageHandler.sendMessage(messageHandler.obtainMessage(0));
	}

	private void loadAppInfos() {
		// Only the category query runs on this thread; all view updates go through messageHandler
		// back on the main thread.
		new Thread() {
			public void run() {
				try {
					// The list is loaded on the worker thread and assigned to appInfos on the main
					// thread when message 1 arrives. If getCategories throws, no message is sent and
					// the previous list stays on screen.
					List<AppCategory> result = permissionManager.getCategories();
					messageHandler.sendMessage(messageHandler
							.obtainMessage(1, result));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 0: permission counts loaded, 1: app list loaded
	private Handler messageHandler = new Handler() {
		// The handler is created while the activity is constructed on the main thread, so it is
		// bound to the main looper and these branches may touch views.
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (permissionAdapter == null) {
					permissionAdapter = new PermissionCountAdapter(context);
					permissionListView.setAdapter(permissionAdapter);
				} else {
					permissionAdapter.notifyDataSetChanged();
				}
				break;
			case 1:
				appInfos = (List<AppCategory>) msg.obj;
				// An empty result hides the list and shows the empty-state text; otherwise the
				// list is shown and the adapter is created once, then only notified on later
				// loads.
				if (appInfos.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
					appListView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.GONE);
					appListView.setVisibility(View.VISIBLE);
					if (appAdapter == null) {
						appAdapter = new AppListAdapter(context);
						appListView.setAdapter(appAdapter);
					} else {
						appAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
		};
	};

	private final class RefreshReceiver extends BroadcastReceiver {

		/**
		 * Runs on the main thread, so the counts query here blocks the UI while the app list
		 * reloads in the background.
		 */
		public final void onReceive(Context paramContext, Intent paramIntent) {
			loadPermissionCounts();
			loadAppInfos();
		}

	}

	/**
	 * Renders one row per permissionItems entry, pairing each row's title with the count row at
	 * the same index in permissionCounts.
	 */
	public final class PermissionCountAdapter extends BaseAdapter {
		private Context context;

		public PermissionCountAdapter(Context context) {
			this.context = context;
		}

		public final int getCount() {
			return permissionItems.size();
		}

		/**
		 * Returns null for every position; callers get row data from permissionItems and
		 * permissionCounts by position instead.
		 */
		public final Object getItem(int paramInt) {
			return null;
		}

		public final long getItemId(int paramInt) {
			return paramInt;
		}

		public final View getView(int position, View convertView,
				ViewGroup parent) {
			PermissionCountHolder holder;
			// Views are recycled: a new row is inflated only when none is offered, and its child
			// views are cached in a holder stored as the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.permission_count_item, null);
				holder = new PermissionCountHolder();
				holder.subtitleView = (TextView) convertView
						.findViewById(R.id.item_note);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.countView = (TextView) convertView
						.findViewById(R.id.item_count);
				convertView.setTag(holder);
			} else {
				holder = (PermissionCountHolder) convertView.getTag();
			}

			// Any exception in filling a row is only printed, so the recycled view keeps whatever
			// it showed for its previous row.
			try {
				if (permissionItems.get(position).note == null) {
					holder.subtitleView.setVisibility(View.GONE);
				} else {
					holder.subtitleView.setVisibility(View.VISIBLE);
					holder.subtitleView.setText(permissionItems
							.get(position).note);
				}
				holder.titleView.setText(permissionItems.get(position).title);

				// permissionCounts[position] must exist for every row shown, so countByType has to
				// return at least as many rows as permTypes has entries.
				String firstText = String
						.format(getString(R.string.permission_app_count_format),
								permissionCounts[position][0]);
				String secondText = String
						.format(getString(R.string.permission_highlight_count_format),
								permissionCounts[position][1]);
				holder.countView.setText(firstText + secondText);
				holder.countView.setVisibility(View.VISIBLE);
				// highlights the second count
				ToastUtils.highlightText(holder.countView, firstText + secondText,
						firstText.length(), firstText.length()
								+ Integer
										.toString(permissionCounts[position][1])
										.length(), context.getResources()
								.getColor(R.color.highlight_text));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private final class PermissionCountHolder {
			TextView subtitleView;
			TextView titleView;
			TextView countView;
		}
	}

	private final class TabPagerAdapter extends PagerAdapter {
		/**
		 * Uses the View-based PagerAdapter overloads: the pager is the container, and the page at
		 * paramInt is removed from it.
		 */
		public final void destroyItem(View paramView, int paramInt,
				Object paramObject) {
			if ((paramView instanceof ViewPager)) {
				((ViewPager) paramView).removeView(pageViews
						.get(paramInt));
			}
		}

		public final int getCount() {
			return pageViews.size();
		}

		public final Object instantiateItem(View paramView, int paramInt) {
			if ((paramView instanceof ViewPager)) {
				((ViewPager) paramView).addView(pageViews.get(paramInt),
						0, new ViewGroup.LayoutParams(-1, -1));
			}
			return pageViews.get(paramInt);
		}

		public final boolean isViewFromObject(View paramView,
				Object obj) {
			// Identity works because instantiateItem returns the page view itself as the key.
			return paramView == obj;
		}

		public final void restoreState(
				Parcelable paramParcelable, ClassLoader paramClassLoader) {
		}

		/**
		 * Returning null means the pager saves no adapter state; restoreState above accordingly
		 * does nothing.
		 */
		public final Parcelable saveState() {
			return null;
		}
	}

	/**
	 * Renders one row per appInfos entry, loading label and icon from PackageManager on every
	 * bind.
	 */
	private final class AppListAdapter extends BaseAdapter {
		private Context context;

		public AppListAdapter(Context context) {
			this.context = context;
		}

		public final int getCount() {
			return appInfos.size();
		}

		public final Object getItem(int paramInt) {
			return appInfos.get(paramInt);
		}

		public final long getItemId(int paramInt) {
			return paramInt;
		}

		public final View getView(int position, View convertView,
				ViewGroup parent) {
			AppViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.app_list_item, null);
				holder = new AppViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.app_name);
				holder.summaryView = (TextView) convertView
						.findViewById(R.id.app_summary);
				holder.badgeView = (TextView) convertView
						.findViewById(R.id.app_badge);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.app_icon);
				holder.warningView = (ImageView) convertView
						.findViewById(R.id.app_warning);
				convertView.setTag(holder);
			} else {
				holder = (AppViewHolder) convertView.getTag();
			}
			try {
				AppCategory localApp = appInfos.get(position);
				// GET_UNINSTALLED_PACKAGES lets the lookup also find packages that are uninstalled
				// but still have data; a lookup that fails is swallowed by the catch below.
				ApplicationInfo appInfo = packageManager
						.getApplicationInfo(localApp.packageName,
								PackageManager.GET_UNINSTALLED_PACKAGES);
				holder.nameView.setText(appInfo
						.loadLabel(packageManager));
				holder.iconView.setImageDrawable(appInfo
						.loadIcon(packageManager));
				int count = localApp.permissionCount;
				// packages in the ignored list show one permission less
				if (AppInstallChecker.isInList(ignoredPackages,
						localApp.packageName)) {
					count --;
				}
				String firstText = String.format(getString(
						R.string.app_permission_count_format), count);
				String secondText = String.format(getString(
						R.string.app_highlight_count_format), localApp.highlightedCount);
				holder.summaryView.setText(firstText + secondText);
				// Same highlight rule as the permission tab: the span begins after firstText and
				// covers as many characters as highlightedCount has digits.
				ToastUtils.highlightText(holder.summaryView, firstText
						+ secondText, firstText.length(), firstText.length()
						+ Integer.toString(localApp.highlightedCount).length(), context
						.getResources()
						.getColor(R.color.highlight_text));
				// A badged app shows the badge and replaces the count summary just set with a
				// fixed string, so the highlighted counts are not shown for it.
				if (localApp.showBadge) {
					holder.badgeView.setVisibility(View.VISIBLE);
					holder.summaryView
							.setText(R.string.app_flagged_summary);
				} else {
					holder.badgeView.setVisibility(View.GONE);
				}
				// Only the value 1 shows the warning icon; any other value hides it, which also
				// clears it on recycled rows.
				if (localApp.warningState == 1) {
					holder.warningView.setVisibility(View.VISIBLE);
				} else {
					holder.warningView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		private final class AppViewHolder {
			TextView nameView;
			TextView summaryView;
			TextView badgeView;
			ImageView iconView;
			ImageView warningView;
		}
	}
}
