/*
 * Builds a settings screen as a flat list of section titles and ListItem rows, rebuilt from
 * scratch by refreshItems whenever the underlying state may have changed. Rebuilds come from
 * onCreate, from the package-added receiver when the widget package arrives, from the flowrefresh
 * broadcast, from the EventNotifier observer on event 10, and from the flow-visibility switch
 * itself. Switch rows read a stored flag, flip it and repaint their icon through setItemState,
 * while plain rows react to list clicks by opening dialogs or activities, creating a shortcut or
 * installing the widget. The handler turns message 4 into a toast and message 3 into a keyboard
 * toggle. Receivers and the observer registered in onCreate are removed again in onDestroy.
 */
package com.lenovo.safecenter.AppsManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.desktoptoast.FloatWindowSettingActivity;
import com.lenovo.performance.engine.ProcessCleaner;
import com.lenovo.safecenter.adapter.ActionListAdapter;
import com.lenovo.safecenter.adapter.item.ListItem;
import com.lenovo.safecenter.adapter.item.TitleHolder;
import com.lenovo.safecenter.dialog.PasswordDialogs;
import com.lenovo.safecenter.permission.AppInstallChecker;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.AppUtils;
import com.lenovo.safecenter.utils.EventNotifier;
import com.lenovo.safecenter.utils.NetworkUtils;
import com.lenovo.safecenter.utils.PasswordUtils;
import zenderen.modulelib.netstatus.NetStatusPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import com.lenovo.safecenter.R;

public class SettingsActivity extends Activity implements View.OnClickListener, Observer {
	Context context;
	private TextView titleView;
	private ImageView backButton;
	private EventNotifier settingsManager;
	private ActionListAdapter adapter;
	/**
	 * Created on the main thread, so messages posted from item clicks or from NetworkUtils are
	 * handled there and may touch the UI.
	 */
	Handler handler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			switch(msg.what) {
			case 4:
				// Message 4 must carry a String in obj; any other object type fails the cast.
				Toast.makeText(SettingsActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
				break;
			case 3:
				// show the soft keyboard for the password dialog
				((InputMethodManager)getSystemService("input_method")).toggleSoftInput(0, 2);
				break;
			}
		}
	};
	/**
	 * Reacts only to an install of the widget package, so the widget download row is dropped on
	 * the next rebuild.
	 */
	private BroadcastReceiver packageReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.intent.action.PACKAGE_ADDED".equals(action)
					&& "com.lenovo.safecenterwidget".equals(intent.getData().getSchemeSpecificPart())) {
				NetworkUtils.sendMessage(4, context.getString(R.string.widget_installed), handler);
				refreshItems();
				return;
			}
		}
	};

	private FlowRefreshReceiver flowRefreshReceiver;

	/**
	 * Reads no extras: any flowrefresh broadcast simply triggers a full rebuild.
	 */
	private final class FlowRefreshReceiver extends BroadcastReceiver {

		public final void onReceive(Context context, Intent intent) {
			refreshItems();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		context = this;
		getApplicationContext();
		settingsManager = EventNotifier.getInstance();
		// The shared notifier keeps a reference to this activity until deleteObserver in
		// onDestroy.
		settingsManager.addObserver(this);
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("android.intent.action.PACKAGE_ADDED");
		localIntentFilter.addDataScheme("package");
		// Registered here and unregistered in onDestroy, so the two calls must stay paired across
		// the lifecycle.
		registerReceiver(packageReceiver, localIntentFilter);

		if (flowRefreshReceiver == null)
			flowRefreshReceiver = new FlowRefreshReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lenovo.safecenter.flowrefresh");
		registerReceiver(flowRefreshReceiver, intentFilter);

		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(R.string.settings_title);
		backButton = (ImageView) findViewById(R.id.back_button);
		ImageView ImgBtnOption = (ImageView) findViewById(R.id.option_button);
		ImgBtnOption.setVisibility(View.INVISIBLE);
		backButton.setOnClickListener(this);
		// First build: the adapter field is still null, so rows created now receive a null
		// adapter.
		refreshItems();
	}

	@Override
	protected void onPause() {
		ActivityTracker.trackPause(this);
		PasswordDialogs.dismissPasswordDialog();
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.trackResume(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(packageReceiver);
		unregisterReceiver(flowRefreshReceiver);
		settingsManager.deleteObserver(this);
		super.onDestroy();
	}

	/**
	 * Replaced by a new list on every refresh; the item-click listener reads this field, so
	 * positions always index the list that the current adapter shows.
	 */
	private List<Object> items = null;
	ListItem antiTappingItem = null;
	ListItem widgetItem = null;
	ListItem flowFixItem = null;
	ListItem flowVisibilityItem = null;
	ListItem extraItem = null;
	ListItem blockNotifyItem = null;
	ListItem antiTappingSwitchItem = null;
	ListItem passwordItem = null;
	
	@SuppressWarnings("unchecked")
	final void refreshItems() {
		items = new ArrayList();

		items.add(new TitleHolder(getString(R.string.password_section_title)));
		// set or modify password
		ListItem item1 = new ListItem(3,
				PasswordUtils.isPasswordSet(context)
						? getString(R.string.modify_password)
						: getString(R.string.set_password),
				null, adapter) {

			@Override
			public final void onBind() {
			}

			@Override
			public final void onAction() {
			}

			@Override
			public final void onClick() {
				if (PasswordUtils.isPasswordSet(context)) {
					// The keyboard toggle is delayed by 500 ms so that it runs after the password
					// dialog below has been shown.
					handler.sendEmptyMessageDelayed(3, 500L);
					PasswordDialogs
							.showPasswordDialog("action_modify_password_use_pre_password",
									context,
									1);
				} else {
					// Opens the same password action with mode 0, where the complete-setup row
					// below passes 1.
					NetworkUtils
							.startPasswordAction(context,
									"com.lenovo.safecenter.safemode.SettingPassword",
									0);
				}
			}
		};

		items.add(item1);

		// reset password
		if (PasswordUtils.isPasswordSet(this.context)) {
			// A set password whose security answer, at index 1, is empty gets a complete-setup
			// row; otherwise a reset row that opens password dialog mode 2.
			if (TextUtils.isEmpty(PasswordUtils.getSecurityQuestion(this)[1])) {
				passwordItem = new ListItem(3,
						getString(R.string.complete_password_setup), null, adapter) {
					@Override
					public final void onAction() {
					}

					@Override
					public final void onBind() {
					}

					@Override
					public final void onClick() {
						NetworkUtils
						.startPasswordAction(context,
								"com.lenovo.safecenter.safemode.SettingPassword",
								1);
					}
				};
				items.add(passwordItem);
			} else {
				passwordItem = new ListItem(3,
						getString(R.string.reset_password),
						null, adapter) {
					@Override
					public final void onAction() {
					}

					@Override
					public final void onBind() {
					}

					@Override
					public final void onClick() {
						PasswordDialogs.showPasswordDialog(null, context,
								2);
					}
				};
				items.add(passwordItem);
			}
		}

		items.add(new TitleHolder(getString(R.string.other_section_title)));
		
		AppUtils.init(this.context);
		if (AppUtils.isAntiTappingSupported()) {
			antiTappingSwitchItem = new ListItem(2, getString(R.string.anti_tapping_title),
					getString(R.string.anti_tapping_summary), adapter) {
				@Override
				public final void onBind() {
					// the list hands a switch tap to onBind (ActionListAdapter, type 2)
					onAction();
				}
	
				@Override
				public final void onAction() {
					// The key defaults to true, so on a fresh install the first tap stores false
					// and paints switch_off.
					boolean bool = PreferenceManager.getDefaultSharedPreferences(context)
							.getBoolean("anti_tapping", true);
					PreferenceManager.getDefaultSharedPreferences(context).edit()
							.putBoolean("anti_tapping", !bool).commit();
					setItemState(antiTappingSwitchItem, !bool);
				}
	
				@Override
				public final void onClick() {
				}
			};
			// Painted with the same default as onAction reads, so the icon matches the stored
			// flag.
			setItemState(
					antiTappingSwitchItem,
					PreferenceManager.getDefaultSharedPreferences(context)
							.getBoolean("anti_tapping", true));
			items.add(antiTappingSwitchItem);
		}

		// block notify
		blockNotifyItem = new ListItem(2, getString(R.string.block_notify_title),
				getString(R.string.block_notify_summary), adapter) {

			@Override
			public final void onBind() {
				// the list hands a switch tap to onBind (ActionListAdapter, type 2)
				onAction();
			}

			@Override
			public final void onAction() {
				boolean bool = PreferenceManager.getDefaultSharedPreferences(context)
						.getBoolean("block_notify", true);
				PreferenceManager.getDefaultSharedPreferences(context).edit()
						.putBoolean("block_notify", !bool).commit();
				// Repaints from the value re-read after commit rather than from the computed one;
				// both give the same result.
				setItemState(blockNotifyItem, PreferenceManager.getDefaultSharedPreferences(context)
						.getBoolean("block_notify", true));
			}

			@Override
			public final void onClick() {
			}
		};
		setItemState(
				blockNotifyItem,
				PreferenceManager.getDefaultSharedPreferences(context)
						.getBoolean("block_notify", true));
		items.add(blockNotifyItem);

		// flow visibility
		flowVisibilityItem = new ListItem(2,
				getString(R.string.flow_visibility_title),
				getString(R.string.flow_visibility_summary),
				adapter) {
			@Override
			public final void onBind() {
				// the list hands a switch tap to onBind (ActionListAdapter, type 2)
				onAction();
			}

			@Override
			public final void onAction() {
				// Turning off broadcasts GONE and stores false. Turning on broadcasts VISIBLE,
				// stores true and re-broadcasts the saved fix state so receivers get both
				// settings.
				boolean oldState = NetStatusPrefs.getNetStatus(SettingsActivity.this);
				Intent intent = null;
				if (oldState) {
					intent = new Intent("com.lenovo.safecenter.FLOW_VISIBILITY");
					intent.putExtra("com.lenovo.safecenter.FLOW_VISIBILITY.VISIBILITY",
							View.GONE);
					sendBroadcast(intent);
					NetStatusPrefs.setNetStatus(SettingsActivity.this, false);
					ActivityTracker.onFlowVisibilityChanged(false, context);
				} else {
					intent = new Intent("com.lenovo.safecenter.FLOW_VISIBILITY");
					intent.putExtra("com.lenovo.safecenter.FLOW_VISIBILITY.VISIBILITY",
							View.VISIBLE);
					sendBroadcast(intent);
					NetStatusPrefs.setNetStatus(SettingsActivity.this, true);
					boolean bool = NetStatusPrefs.getNetImmoveStatus(SettingsActivity.this);
					intent = new Intent("com.lenovo.safecenter.FLOW_FIX");
					intent.putExtra("com.lenovo.safecenter.FLOW_FIX.FIX", bool);
					sendBroadcast(intent);
					ActivityTracker.onFlowVisibilityChanged(true, context);
				}
				setItemState(flowVisibilityItem, !oldState);
				// The rebuild is needed because the flow-fix row exists only while visibility is
				// on.
				refreshItems();
			}

			@Override
			public final void onClick() {
			}};
		setItemState(flowVisibilityItem,
				NetStatusPrefs.getNetStatus(context));
		items.add(flowVisibilityItem);

		// flow fix
		if (NetStatusPrefs.getNetStatus(context)) {
			flowFixItem = new ListItem(2,
					getString(R.string.flow_fix_title),
					getString(R.string.flow_fix_summary),
					adapter) {

				@Override
				public final void onBind() {
					// the list hands a switch tap to onBind (ActionListAdapter, type 2)
					onAction();
				}

				@Override
				public final void onAction() {
					// Toggles the fix flag and broadcasts the new value before storing it; the
					// icon is painted from the flipped old value.
					boolean oldFix = NetStatusPrefs.getNetImmoveStatus(SettingsActivity.this);
					Intent intent = null;
					if (oldFix) {
						intent = new Intent("com.lenovo.safecenter.FLOW_FIX");
						intent.putExtra("com.lenovo.safecenter.FLOW_FIX.FIX", false);
						sendBroadcast(intent);
						NetStatusPrefs.setNetImmoveStatus(SettingsActivity.this, false);
					} else {
						intent = new Intent("com.lenovo.safecenter.FLOW_FIX");
						intent.putExtra("com.lenovo.safecenter.FLOW_FIX.FIX", true);
						sendBroadcast(intent);
						NetStatusPrefs.setNetImmoveStatus(SettingsActivity.this, true);
					}
					setItemState(flowFixItem, !oldFix);
				}

				@Override
				public final void onClick() {
				}
			};
			setItemState(flowFixItem,
					NetStatusPrefs.getNetImmoveStatus(context));
			items.add(flowFixItem);
		}

		// shortcut
		ListItem shortcutItem = new ListItem(3,
				getString(R.string.shortcut_title),
				getString(R.string.shortcut_summary),
				adapter) {
			@Override
			public final void onAction() {
			}

			@Override
			public final void onBind() {
			}

			@Override
			public final void onClick() {
				new ProcessCleaner(SettingsActivity.this).createShortcut();
			}
		};
		items.add(shortcutItem);

		// float window
		items.add(new ListItem(3, getString(R.string.float_setting_title),
				getString(R.string.float_setting_summary), adapter) {
			@Override
			public final void onAction() {
			}

			@Override
			public final void onBind() {
			}

			@Override
			public final void onClick() {
				startActivity(new Intent(SettingsActivity.this, FloatWindowSettingActivity.class));
			}
		});

		// lenovo widget download
		if (!AppInstallChecker.isInstalled(this.context, "com.lenovo.safecenterwidget")) {
			widgetItem = new ListItem(3,
					getString(R.string.widget_title),
					getString(R.string.widget_summary),
					adapter) {
				@Override
				public final void onAction() {
				}

				@Override
				public final void onBind() {
				}

				@Override
				public final void onClick() {
					// The handler is passed so the installer can post messages, such as toast
					// text, back to this activity.
					NetworkUtils.installAssetApk("LenovoSafeWidget130.apk", "com.lenovo.safecenterwidget", context,
							handler);
				}
			};
			items.add(widgetItem);
		}

		// A new adapter is built each time; from now on setItemState notifies this instance.
		adapter = new ActionListAdapter(this, items,
				R.drawable.list_item_background);
		ListView settingsListView = (ListView) findViewById(R.id.settings_list);
		settingsListView.setAdapter(adapter);
		// Padding values are raw pixels, not density-scaled units.
		settingsListView.setPadding(11, 0, 11, 0);
		settingsListView.setCacheColorHint(this.context.getResources().getColor(R.color.list_cache_color));
		settingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position includes the TitleHolder entries; clicks on titles are ignored
				// because they are not ListItems.
				Object object = items.get(position);
				if (object instanceof ListItem) {
					ListItem listItem = (ListItem) object;
					listItem.onClick();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_button) {
			finish();
		}
	}

	/**
	 * Maps true to switch_on and false to switch_off. The null check covers the first build, when
	 * no adapter exists yet.
	 */
	final void setItemState(ListItem item, boolean isOn) {
		int drawableId = -1;
		if (isOn) {
			drawableId = R.drawable.switch_on;
		} else {
			drawableId = R.drawable.switch_off;
		}
		item.setActionIcon(getResources().getDrawable(drawableId), false);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof Integer) {
			switch ((Integer) data) {
			case 10:
				refreshItems();
				break;
			}
		}
	}
	
	private Dialog dialog = null;

}
