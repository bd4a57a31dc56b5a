/*
 * Builds the tools tab as two grids of tappable tiles: a main grid of protection and privacy tools
 * and a secondary grid of phone utilities. onCreateView fills mainItems and secondaryItems with
 * anonymous ToolItem subclasses, each pairing a label and icon with an onSelected action, then
 * hands the lists to two adapters that read them through the enclosing fragment. Several actions
 * first check whether a password is set; if so they open a password dialog naming the target
 * action and post message 1 to the handler 500 ms later to toggle the soft keyboard, otherwise
 * they launch the target directly. onResume refreshes the one tile whose label and icon come from
 * stored values, and onStop dismisses any open password dialog.
 */
package com.lenovo.safecenter.MainTab.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.MainTab.DailyToolsGuestmodeActivity;
import com.lenovo.safecenter.MainTab.SafePageSetting;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.dialog.PasswordDialogs;
import com.lenovo.safecenter.permission.AppInstallChecker;
import com.lenovo.safecenter.systeminfo.ui.activity.SystemInfoActivity;
import com.lenovo.safecenter.systeminfo.ui.activity.SystemExamActivity;
import com.lenovo.safecenter.utils.ActivityStack;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.Const;
import com.lenovo.safecenter.utils.NetworkUtils;
import com.lenovo.safecenter.utils.NewFlagUtils;
import com.lenovo.safecenter.utils.PasswordUtils;
import galdevio.app.GaldevioContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomepageToolsFragmentnew extends Fragment{

	View rootView ;


	ToolGridAdapter mainAdapter;

	private SecondaryGridAdapter secondaryAdapter;

	/**
	 * Set from the root check in onCreateView; together with an installed-package check it decides
	 * whether the browser tile is added.
	 */
	private boolean galdevioEnabled = false;

	/**
	 * Backing list for mainAdapter, rebuilt on every onCreateView; the adapter reads this field
	 * directly, so replacing the list changes what the grid shows after the next
	 * notifyDataSetChanged.
	 */
	private ArrayList<ToolItem> mainItems;

	/**
	 * Backing list for secondaryAdapter, filled once per view creation with five fixed tiles.
	 */
	private ArrayList<ToolItem> secondaryItems;

	/**
	 * Kept as a field, unlike the other tiles, because onResume rewrites its title and icon from
	 * stored values each time the fragment returns to the foreground.
	 */
	private ToolItem changeItem;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.ls_main_tools2, container, false);

		GridView mainGrid = (GridView)rootView.findViewById(R.id.gv_main);
		GridView secondaryGrid = (GridView)rootView.findViewById(R.id.gv_secondary);

		// The application object must be a GaldevioContext or this cast throws. Root status is read
		// once per view creation and only gates the safe-browser tile.
		GaldevioContext galdevioContext = ((GaldevioContext)getActivity().getApplicationContext());
		galdevioEnabled = galdevioContext.isRooted();

		mainItems = new ArrayList<HomepageToolsFragmentnew.ToolItem>();

		// The anti-theft tile goes through the password dialog when a password exists, then clears
		// its "new" marker from shared preferences and redraws the grid.
		ToolItem itemTheft = new ToolItem(){
			@Override
			public void onSelected() {
				if(PasswordUtils.isPasswordSet(getActivity())){
					PasswordDialogs.showPasswordDialog(
							"com.lenovo.safecenter.AgainstTheftSet", getActivity(), 1);
					// Message 1 makes the handler toggle the soft keyboard half a second after the
					// dialog is shown, giving the dialog time to appear first.
					handler.sendEmptyMessageDelayed(1, 500);
				} else {
					Intent it = new Intent("com.lenovo.safecenter.AgainstTheftSet");
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it);
				}

				SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getActivity());
				String name = shared.getString("new_flag_module_tools", "");
				// The preference holds tile keys as one string, so a substring match on
				// "itemTheft" decides whether the marker is cleared; an empty or missing value
				// counts as not flagged.
				boolean isflag = TextUtils.isEmpty(name)? false : name.contains("itemTheft");
				if(isflag){
					NewFlagUtils.clearNewFlag(getActivity(), "new_flag_module_tools", "itemTheft");
				}
				mainAdapter.notifyDataSetChanged();
			}
		};
		itemTheft.title = getString(R.string.lasf_anti);
		itemTheft.iconRes = R.drawable.abe_home_anti;
		mainItems.add(itemTheft);

		ToolItem itemAoto = new ToolItem(){
			@Override
			public void onSelected() {
				startActivity(new Intent().setClassName(getActivity(), "com.lenovo.performancecenter.autorun.AutoRunActivity"));
			}
		};
		itemAoto.title = getString(R.string.ls_auto_self_start);
		itemAoto.iconRes = R.drawable.ii_sub_boot;
		mainItems.add(itemAoto);


		// Guest-mode and child-mode tiles are added only together, and only when guest mode is
		// reported as supported; otherwise both are absent and the grid is two tiles shorter.
		if (NetworkUtils.isGuestModeSupported()) {
			ToolItem itemGuest = new ToolItem() {
				@Override
				public void onSelected() {
					startActivity(new Intent(getActivity(), DailyToolsGuestmodeActivity.class));
				}
			};
			itemGuest.title = getString(R.string.lasf_tasks_guest_mode);
			itemGuest.iconRes = R.drawable.ii_sub_guest;
			mainItems.add(itemGuest);

			ToolItem itemChild =  new ToolItem() {
				@Override
				public void onSelected() {
					// The setting is read again on each tap, so the opened screen follows the
					// current child-mode state even though the label below is fixed when the view
					// is created.
					if(isChildModeOn()){
						if(PasswordUtils.isPasswordSet(getActivity())){
							PasswordDialogs
									.showPasswordDialog(
											"com.lenovo.safecenter.view.ForbiddenApplication",
											getActivity() , 1);
							handler.sendEmptyMessageDelayed(1, 500);
						}else{
							NetworkUtils.startActivityByAction(getActivity()
									.getApplicationContext(),
									"com.lenovo.safecenter.view.ForbiddenApplication",0);

						}
					} else {
						if(PasswordUtils.isPasswordSet(getActivity())){
							PasswordDialogs.showPasswordDialog(
									"com.lenovo.intent.action.kidmode",getActivity(), 1);
							handler.sendEmptyMessageDelayed(1, 500);
						} else {
							NetworkUtils.startActivityByAction(getActivity().getApplicationContext(),
									"com.lenovo.intent.action.kidmode",0);
						}
					}
				}
			};
			// Both branches add the tile with the same icon; only the label differs between the on
			// and off wording.
			if(isChildModeOn()){
				itemChild.title = getString(R.string.lasf_tasks_child_on);
				itemChild.iconRes = R.drawable.ii_sub_child;
				mainItems.add(itemChild);

			}else{
				itemChild.title = getString(R.string.lasf_tasks_child_off);
				itemChild.iconRes = R.drawable.ii_sub_child;
				mainItems.add(itemChild);
			}
		}

		ToolItem itemPayment  = new ToolItem(){
			@Override
			public void onSelected() {

				Intent intent = new Intent();
				intent.setAction("com.lenovo.safecenter.SafePaymentActivity");
				startActivity(intent);
			}
		};
		itemPayment.title = getString(R.string.title_payment);
		itemPayment.iconRes = R.drawable.ls_home_pay;
		mainItems.add(itemPayment);

		// Its label and icon come from getChangeTitle and getChangeIconRes, so a stored custom
		// name replaces the default title.
		changeItem  = new ToolItem(){

			 @Override
			public void onSelected() {

					if(PasswordUtils.isPasswordSet(getActivity())){
						PasswordDialogs.showPasswordDialog(
								"com.lenovo.safecenter.privatezone", getActivity(), 1);
						handler.sendEmptyMessageDelayed(1, 500);
					}else{
						NetworkUtils.startActivityByAction(getActivity(),
								"com.lenovo.safecenter.privatezone",0);
					}
						
			
			}
		};
		changeItem.title = getChangeTitle();
		changeItem.iconRes = getChangeIconRes();
		mainItems.add(changeItem);

		ToolItem itemEnail = new ToolItem() {
			@Override
			public void onSelected() {

				NetworkUtils.open(getActivity(),"com.lenovo.safecenter.AntiPhishing.PhishingProtection");
			}
		};
		itemEnail.title = getString(R.string.ls_theft_phishing);
		itemEnail.iconRes = R.drawable.ls_email;
		mainItems.add(itemEnail);



		// Both conditions must hold: the platform browser package must be installed and the root
		// check must have returned true; otherwise no browser tile is created.
		if(AppInstallChecker.isInstalled(getActivity(), "com.android.browser") && galdevioEnabled) {
			ToolItem itemSafeBrowser = new ToolItem() {
				@Override
				public void onSelected() {
					startActivity(new Intent(getActivity(), SafePageSetting.class));
				}
			};
			itemSafeBrowser.title = getString(R.string.ls_browser);
			itemSafeBrowser.iconRes = R.drawable.ls_browser;
			mainItems.add(itemSafeBrowser);
		}




		secondaryItems = new ArrayList<HomepageToolsFragmentnew.ToolItem>();

		ToolItem itemAnyshare = new ToolItem(){
			@Override
			public void onSelected() {
				// When the sharing app is installed, launchApp starts its launcher activity; any
				// failure, including no launcher activity, is caught and reported with a toast.
				if(AppInstallChecker.isInstalled(getActivity(), "com.lenovo.anyshare")){
					{
						try {
							launchApp("com.lenovo.anyshare", getActivity().getPackageManager(), getActivity());

							ActivityTracker.recordAnyShareLaunch(getActivity());

						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), R.string.tasks_app_is_not_exist, Toast.LENGTH_LONG).show();
						}
						// Runs whether or not the launch succeeded, removing a cached installer
						// copy left by the install path below.
						File file = new File(getActivity().getCacheDir().getAbsolutePath()+ "/AnyShare-Lenovo-Phone-ZENDEREN.apk");
						if (file.exists())
							file.delete();
					}
				}else{
						new CustomDialog.DialogBuilder(getActivity()).setTitle(R.string.be_device_supe_tools)
						.setMessage(R.string.lasf_tasks_send_app_not_installed_2)
						.setPositiveButton(R.string.be_device_aupgrd_download,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										// The bundled installer is copied into the cache directory
										// and handed to the package installer only if the copy
										// exists; the neutral button just closes the dialog.
										File file = NetworkUtils.copyToDir(getActivity(),"AnyShare-Lenovo-Phone-ZENDEREN.apk",getActivity().getCacheDir().getAbsolutePath());
										NetworkUtils.prepareFile(file);
										if (file != null && file.exists()){
											NetworkUtils.installApk(getActivity(), file.getAbsolutePath());
										}

									}
								}).setNeutralButton(R.string.shop_still_back, null).show();
				}
			}
		};
		itemAnyshare.title = getString(R.string.lasf_tasks_send_app_lable);
		itemAnyshare.iconRes = R.drawable.ls_assistant;
		secondaryItems.add(itemAnyshare);

		ToolItem itemIP = new ToolItem(){
			@Override
			public void onSelected() {
				startActivity(new Intent().setClassName(getActivity(), "com.lenovo.safecenter.lenovoAntiSpam.newview.IPCallSetting"));
			}
		};
		itemIP.title = getString(R.string.lasf_ip_phone2);
		itemIP.iconRes = R.drawable.ls_ip_call;
		secondaryItems.add(itemIP);


		ToolItem itemSysInfo = new ToolItem(){
			@Override
			public void onSelected() {
				startActivity(new Intent(getActivity(), SystemExamActivity.class));
			}
		};
		itemSysInfo.title = getString(R.string.systemInfoActivity_titleStr);
		itemSysInfo.iconRes = R.drawable.ls_sys_icon;
		secondaryItems.add(itemSysInfo);

		ToolItem itemNumArea = new ToolItem(){
			@Override
			public void onSelected() {
				startActivity(new Intent().setClassName(getActivity(), "com.lenovo.safecenter.lenovoAntiSpam.newview.NumberArea"));

			}
		};
		itemNumArea.title = getString(R.string.lasf_number_area);
		itemNumArea.iconRes = R.drawable.ls_area_code;
		secondaryItems.add(itemNumArea);

		ToolItem itemPublicAgency = new ToolItem() {
			@Override
			public void onSelected() {
				startActivity(new Intent().setClassName(getActivity(), "com.lenovo.safecenter.systeminfo.ui.activity.CommonNumberActivity"));
			}
		};
		itemPublicAgency.title = getString(R.string.Tasks_public_agency);
		itemPublicAgency.iconRes = R.drawable.ls_publicservice;
		secondaryItems.add(itemPublicAgency);

		// Adapters are created after both lists are complete, so the first layout pass already
		// sees every tile.
		mainAdapter = new ToolGridAdapter(getActivity());
		mainGrid.setAdapter(mainAdapter);

		secondaryAdapter = new SecondaryGridAdapter(getActivity());
		secondaryGrid.setAdapter(secondaryAdapter);

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Picks up any name or icon change made elsewhere while this fragment was paused; the
		// child-mode label is not refreshed here.
		changeItem.title = getChangeTitle();
		changeItem.iconRes = getChangeIconRes();
		mainAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {
		// Closing the dialog before stopping keeps it from staying attached to a screen that is no
		// longer visible.
		PasswordDialogs.dismissPasswordDialog();
		super.onStop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Inner, not static, so each anonymous tile can call getActivity, startActivity and the
	 * handler of its fragment.
	 */
	public abstract class ToolItem {
		public String title;
		public int iconRes;
		public boolean showNewFlag;
		public abstract void onSelected();
	}

	/**
	 * Resolves the package's launcher activity and starts it by explicit component; getPackageInfo
	 * throws if the package is absent, and callers must handle that.
	 */
	public  static void launchApp(String appPackageName, PackageManager packageManager, Context context)
			throws Exception {
		PackageInfo pi = packageManager.getPackageInfo(appPackageName, 0);
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(pi.packageName);
		List<ResolveInfo> apps = packageManager.queryIntentActivities(resolveIntent, 0);

		// Only the first matching launcher activity is used; an empty result makes next throw,
		// which propagates to the caller.
		ResolveInfo ri = apps.iterator().next();
		if (ri != null) {
			String packageName = ri.activityInfo.packageName;
			String className = ri.activityInfo.name;


			// A fresh MAIN intent targets the resolved component directly instead of reusing the
			// category-filtered query intent.
			Intent intent = new Intent(Intent.ACTION_MAIN);

			ComponentName cn = new ComponentName(packageName, className);

			intent.setComponent(cn);
			context.startActivity(intent);

		}

	}

	public final class ToolGridAdapter extends BaseAdapter{

		private LayoutInflater inflater;

		public ToolGridAdapter(Context context) {
			this.inflater = (LayoutInflater)context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list reports zero tiles, so the grid stays empty rather than failing before
			// onCreateView has run.
			return mainItems == null ? 0 : mainItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions at or past the end return null instead of throwing.
			return mainItems == null || position >= getCount() ? null
					: mainItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			final ToolItem item = mainItems.get(position);


			// New cells inflate the shared tile layout once and cache their text, badge and icon
			// views in a three-element array on the tag, so recycled cells skip findViewById.
			if (v == null) {
				v = inflater.inflate(R.layout.ls_listview_item_tools, parent, false);
				
				View[] holder = {
						v.findViewById(R.id.tv_item),
						v.findViewById(R.id.iv_new),
						v.findViewById(R.id.iv_item),
				};
				v.setTag(holder);
			}
			
			// Array order is fixed by the holder above: index 0 label, 1 new badge, 2 icon.
			View[] holder = (View[]) v.getTag();
			TextView tv = (TextView) holder[0];
			ImageView ivNew = (ImageView) holder[1];
			ImageView iv = (ImageView) holder[2];
			
			tv.setText(item.title);
			iv.setBackgroundResource(item.iconRes);
			// The badge visibility is set in both directions because a recycled cell may still
			// show the previous tile's badge.
			if(item.showNewFlag){
				ivNew.setVisibility(View.VISIBLE);
			}else{
				ivNew.setVisibility(View.GONE);
			}

			// The listener is replaced on every bind so a recycled cell always runs the action of
			// the tile now at this position.
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					item.onSelected();
				}
			});

			return v;
		}

	}


	/**
	 * Same cell layout and binding as ToolGridAdapter, but backed by secondaryItems.
	 */
	public final class SecondaryGridAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public SecondaryGridAdapter(Context context) {
			this.inflater = (LayoutInflater)context
					.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return secondaryItems == null ? 0 : secondaryItems.size();
		}

		@Override
		public Object getItem(int position) {
			return secondaryItems == null || position >= getCount() ? null
					: secondaryItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			final ToolItem item = secondaryItems.get(position);


			if (v == null) {
				v = inflater.inflate(R.layout.ls_listview_item_tools, parent, false);

				View[] holder = {
						v.findViewById(R.id.tv_item),
						v.findViewById(R.id.iv_new),
						v.findViewById(R.id.iv_item),
				};
				v.setTag(holder);
			}

			View[] holder = (View[]) v.getTag();
			TextView tv = (TextView) holder[0];
			ImageView ivNew = (ImageView) holder[1];
			ImageView iv = (ImageView) holder[2];

			tv.setText(item.title);
			iv.setBackgroundResource(item.iconRes);
			if(item.showNewFlag){
				ivNew.setVisibility(View.VISIBLE);
			}else{
				ivNew.setVisibility(View.GONE);
			}

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					item.onSelected();
				}
			});

			return v;
		}
	}



	/**
	 * Handles only message 1, posted after a password dialog opens; other codes are ignored.
	 */
	Handler handler= new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(getActivity().INPUT_METHOD_SERVICE);

				// Passes no show flags and HIDE_NOT_ALWAYS as the hide flag, so the keyboard is
				// shown if hidden and hidden if it was opened without an explicit request.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;

			default:
				break;
			}

		}
	};


	/**
	 * True when the system setting "child_mode_on" equals 1, or on any SDK level below 14
	 * regardless of the setting; a missing setting defaults to 0.
	 */
	final boolean isChildModeOn() {
		return Settings.System.getInt(
				getActivity().getContentResolver(), "child_mode_on", 0) == 1
				|| Const.SDK_VERSION < 14;
	}


	/**
	 * An empty stored value or "0" selects the default icon; any other value, for example "1",
	 * selects the alternate icon.
	 */
	private int getChangeIconRes() {
		if(ActivityStack.getValue("changeimg",getActivity()).equals("") ||
				ActivityStack.getValue("changeimg",getActivity()).equals("0")){
			return R.drawable.ls_icon_change;
		} 
		return R.drawable.ib_icon_change;
	}

	/**
	 * An empty stored name falls back to the built-in string; any other stored text is shown as
	 * the tile label as it is.
	 */
	private String getChangeTitle(){
		if(ActivityStack.getValue("changeNametitle",getActivity()).equals("")){
			return getString(R.string.ls_tasks_icon_name);

		}
		return ActivityStack.getValue("changeNametitle",getActivity());

	}
}
