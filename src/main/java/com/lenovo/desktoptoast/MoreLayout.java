/*
 * Builds a quick-settings panel of icon buttons whose on/off or level state is read from and
 * written to a SwitchController by string key. onClick either opens another screen, posts an
 * Event, or flips or cycles a stored value and then redraws that icon through a refresh method
 * that reads the value back via readSetting. Child and guest mode also mirror their state into the
 * "switch_clicked" preferences, which onClick reads to pick the flip direction. A broadcast
 * receiver, registered in the constructor and then paired with window attach and detach, passes
 * Bluetooth state through a Handler and brightness changes straight into the refresh methods.
 */
package com.lenovo.desktoptoast;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.safecenter.alert.Event;
import com.lenovo.safecenter.floatwindow.control.SwitchController;
import com.lenovo.safecenter.utils.Const;

import galdevio.event.EventBus;
import com.lenovo.safecenter.R;

public class MoreLayout extends LinearLayout implements
		android.view.View.OnClickListener {
	private ImageView headerIcon;
	private ImageView childModeIcon;
	private ImageView notificationIcon;
	private ImageView appManagerIcon;
	private ImageView timeoutIcon;
	private ImageView autoRotateIcon;
	private ImageView brightnessIcon;
	private ImageView bluetoothIcon;
	private ImageView airplaneIcon;
	private ImageView vibrateIcon;
	private ImageView permissionIcon;
	private ImageView guestModeIcon;
	/**
	 * Cleared when the brightness button is pressed; nothing in this class reads it.
	 */
	public boolean brightnessUserSet = true;
	/**
	 * Static, so it holds the receiver of the most recently constructed panel; each instance also
	 * keeps its own reference in ownReceiver for unregistering.
	 */
	public static SettingsReceiver settingsReceiver = null;
	/**
	 * Scratch copy of the cached child or guest flag read in onClick.
	 */
	private int switchState = 0;
	private SettingsReceiver ownReceiver;
	private IntentFilter receiverFilter;
	/**
	 * Tracks whether ownReceiver is currently registered, so attach and detach neither register it
	 * twice nor unregister it when it is not registered.
	 */
	private boolean receiverRegistered = false;
	/**
	 * Created during construction without a Looper argument, so messages are handled on the looper
	 * of the thread that builds the view; only what code 5 is acted on, with arg1 carrying a
	 * BluetoothAdapter state.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				// arg1 is a BluetoothAdapter state: 10 (off) and 12 (on) redraw from the stored
				// Bluetooth value, while 11 (turning on) and 13 (turning off) both show the on
				// icon straight away.
				switch (msg.arg1) {
				case 10:
					refreshBluetoothIcon();
					break;
				case 11:
					bluetoothIcon.setImageResource(R.drawable.bluetooth_on);
					((TextView) findViewById(R.id.bluetooth_text))
							.setTextColor(getResources().getColor(R.color.text_active));
					break;
				case 13:
					bluetoothIcon.setImageResource(R.drawable.bluetooth_on);
					((TextView) findViewById(R.id.bluetooth_text))
							.setTextColor(getResources().getColor(R.color.text_active));
					break;
				case 12:
					refreshBluetoothIcon();
					break;
				}
				break;
			}
		}
	};
	/**
	 * Field initializers run after super(context, attrs), so getContext() is already set here;
	 * mode 0 is Context.MODE_PRIVATE.
	 */
	private SharedPreferences switchPrefs = getContext()
			.getSharedPreferences("switch_clicked", 0);
	/**
	 * One shared editor; each write in this class is followed by commit(), so cached flags are
	 * persisted synchronously.
	 */
	private SharedPreferences.Editor switchEditor = switchPrefs.edit();
	/**
	 * Store for every switch: read with getState and written with setState by string key.
	 */
	private SwitchController settings = new SwitchController(getContext());

	public MoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must come first, since every findViewById below looks inside the inflated more_layout.
		inflate(getContext(), R.layout.more_layout, this);

		headerIcon = (ImageView) findViewById(R.id.header_icon);
		findViewById(R.id.antispam_button).setOnClickListener(this);
		childModeIcon = (ImageView) findViewById(R.id.child_mode_icon);
		findViewById(R.id.child_mode_button).setOnClickListener(this);
		notificationIcon = (ImageView) findViewById(R.id.notification_icon);
		findViewById(R.id.notification_button).setOnClickListener(this);
		appManagerIcon = (ImageView) findViewById(R.id.app_manager_icon);
		findViewById(R.id.app_manager_button).setOnClickListener(this);
		timeoutIcon = (ImageView) findViewById(R.id.timeout_icon);
		findViewById(R.id.timeout_button).setOnClickListener(this);
		autoRotateIcon = (ImageView) findViewById(R.id.auto_rotate_icon);
		findViewById(R.id.auto_rotate_button).setOnClickListener(this);
		findViewById(R.id.permission_button).setOnClickListener(this);
		findViewById(R.id.guest_mode_button).setOnClickListener(this);
		brightnessIcon = (ImageView) findViewById(R.id.brightness_icon);
		findViewById(R.id.brightness_button).setOnClickListener(this);
		bluetoothIcon = (ImageView) findViewById(R.id.bluetooth_icon);
		findViewById(R.id.bluetooth_button).setOnClickListener(this);
		airplaneIcon = (ImageView) findViewById(R.id.airplane_icon);
		findViewById(R.id.airplane_button).setOnClickListener(this);
		vibrateIcon = (ImageView) findViewById(R.id.vibrate_icon);
		findViewById(R.id.vibrate_button).setOnClickListener(this);
		permissionIcon = (ImageView) findViewById(R.id.permission_icon);
		guestModeIcon = (ImageView) findViewById(R.id.guest_mode_icon);

		// The filter covers the adapter's state broadcast and the app's brightness-change action;
		// after this first registration, onAttachedToWindow and onDetachedFromWindow keep it
		// paired with window attachment.
		IntentFilter filter = new IntentFilter();
		if (settingsReceiver != null) {
			settingsReceiver = null;
		}
		settingsReceiver = new SettingsReceiver();
		filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
		filter.addAction("com.lenovo.safecenter.lightChanges");
		getContext().registerReceiver(settingsReceiver, filter);
		// Kept per instance because the static field is replaced by the next panel that is built.
		ownReceiver = settingsReceiver;
		receiverFilter = filter;
		receiverRegistered = true;
		headerIcon.setImageResource(R.drawable.header);
		((TextView) findViewById(R.id.header_text)).setTextColor(getResources()
				.getColor(R.color.text_inactive));
		// Stored values other than 0 or 1 leave the icon, label colour and cached flag untouched.
		int childMode = settings.getState("child_mode");
		if (childMode == 1) {
			childModeIcon.setImageResource(R.drawable.switch_on);
			((TextView) findViewById(R.id.child_mode_text)).setTextColor(getResources()
					.getColor(R.color.text_active));
			// Cache read by onClick to pick the toggle direction; if it disagrees with the stored
			// state, the next click flips the wrong way.
			switchEditor.putInt("childdesktop_open", 1);
			switchEditor.commit();
		} else if (childMode == 0) {
			childModeIcon.setImageResource(R.drawable.switch_off);
			((TextView) findViewById(R.id.child_mode_text)).setTextColor(getResources()
					.getColor(R.color.text_inactive));
			switchEditor.putInt("childdesktop_open", 0);
			switchEditor.commit();
		}
		notificationIcon.setImageResource(R.drawable.notification);
		((TextView) findViewById(R.id.notification_text)).setTextColor(getResources()
				.getColor(R.color.text_inactive));
		appManagerIcon.setImageResource(R.drawable.app_manager);
		((TextView) findViewById(R.id.app_manager_text)).setTextColor(getResources()
				.getColor(R.color.text_inactive));
		refreshTimeoutIcon();
		refreshAutoRotateIcon();
		permissionIcon.setImageResource(R.drawable.permission);
		((TextView) findViewById(R.id.permission_text)).setTextColor(getResources()
				.getColor(R.color.text_inactive));
		int guestMode = settings.getState("guest_mode");
		if (guestMode == 1) {
			guestModeIcon.setImageResource(R.drawable.switch_on);
			((TextView) findViewById(R.id.guest_mode_text)).setTextColor(getResources()
					.getColor(R.color.text_active));
			switchEditor.putInt("accesspattern_open", 1);
			switchEditor.commit();
		} else if (guestMode == 0) {
			guestModeIcon.setImageResource(R.drawable.switch_off);
			((TextView) findViewById(R.id.guest_mode_text)).setTextColor(getResources()
					.getColor(R.color.text_inactive));
			switchEditor.putInt("accesspattern_open", 0);
			switchEditor.commit();
		}
		// These switches are drawn purely from readSetting, with no cached copy.
		refreshBrightnessIcon();
		refreshBluetoothIcon();
		refreshAirplaneIcon();
		refreshVibrateIcon();
	}

	/**
	 * Bluetooth changes go through messageHandler with the adapter's current state, while
	 * brightness changes redraw the icon directly inside onReceive.
	 */
	private final class SettingsReceiver extends BroadcastReceiver {
		private SettingsReceiver() {
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			String str = intent.getAction();
			if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(str)) {
				BluetoothAdapter bluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
				// The state is taken from the default adapter when the broadcast arrives, not from
				// the intent extras.
				int state = bluetoothAdapter.getState();
				Message msg = new Message();
				msg.what = 5;
				msg.arg1 = state;
				messageHandler.sendMessage(msg);
			}
			if ("com.lenovo.safecenter.lightChanges".equals(str)) {
				refreshBrightnessIcon();
			}

		}
	}

	/**
	 * Re-reads guest mode, airplane and child mode from the controller, redraws them and rewrites
	 * both cached flags; called after a child or guest toggle and on every window visibility
	 * change, so the cache follows changes made outside this panel.
	 */
	private void refreshSwitchStates() {
		int accesspatternswitch = settings.getState("guest_mode");
		if (accesspatternswitch == 1) {
			guestModeIcon.setImageResource(R.drawable.switch_on);
			((TextView) findViewById(R.id.guest_mode_text)).setTextColor(getResources()
					.getColor(R.color.text_active));
			switchEditor.putInt("accesspattern_open", 1);
			switchEditor.commit();
		} else if (accesspatternswitch == 0) {
			guestModeIcon.setImageResource(R.drawable.switch_off);
			((TextView) findViewById(R.id.guest_mode_text)).setTextColor(getResources()
					.getColor(R.color.text_inactive));
			switchEditor.putInt("accesspattern_open", 0);
			switchEditor.commit();
		}
		refreshAirplaneIcon();
		int childdesktopswitch = settings.getState("child_mode");
		if (childdesktopswitch == 1) {
			childModeIcon.setImageResource(R.drawable.child_mode_on);
			((TextView) findViewById(R.id.child_mode_text)).setTextColor(getResources()
					.getColor(R.color.text_active));
			switchEditor.putInt("childdesktop_open", 1);
			switchEditor.commit();
		} else if (childdesktopswitch == 0) {
			childModeIcon.setImageResource(R.drawable.child_mode_off);
			((TextView) findViewById(R.id.child_mode_text)).setTextColor(getResources()
					.getColor(R.color.text_inactive));
			switchEditor.putInt("childdesktop_open", 0);
			switchEditor.commit();
		}
	}

	/**
	 * Dispatches by view id; every branch returns, so at most one action runs per click.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.antispam_button) {
			Intent intent = new Intent();
			intent.setAction("com.lenovo.safecenter.antispam");
			intent.addCategory("android.intent.category.DEFAULT");
			getContext().startActivity(intent);
			return;
		}
		if (v.getId() == R.id.child_mode_button) {
			// The direction comes from the cached flag, not the controller; a missing key reads as
			// 0, so the first click turns child mode on.
			switchState = switchPrefs.getInt("childdesktop_open", 0);
			if (switchState == 1) {
				childModeIcon.setImageResource(R.drawable.child_mode_off);
				((TextView) findViewById(R.id.child_mode_text))
						.setTextColor(getResources().getColor(R.color.text_inactive));
				settings.setState("child_mode", 0);
			} else if (switchState == 0) {
				childModeIcon.setImageResource(R.drawable.child_mode_on);
				((TextView) findViewById(R.id.child_mode_text))
						.setTextColor(getResources().getColor(R.color.text_active));
				settings.setState("child_mode", 1);
			}

			// Replaces the icon set just above with what the controller now reports and refreshes
			// the cache for the next click.
			refreshSwitchStates();
			return;
		}
		if (v.getId() == R.id.notification_button) {
			Intent intent = new Intent();
			ComponentName cn = new ComponentName("com.lenovo.safecenter",
					"com.lenovo.safecenter.notificationintercept.NotificationTabActivity");
			intent.setComponent(cn);
			getContext().startActivity(intent);
			return;
		}
		if (v.getId() == R.id.app_manager_button) {
			Event event = new Event(getContext(),
					Event.EventType.SHOW_APP_MANAGER);
			EventBus.getDefault().post(event);
			return;
		}
		if (v.getId() == R.id.timeout_button) {
			int iTimeout = 0;
			// Cycles levels 1..7: 3 becomes 4 and 7 wraps to 1; a stored 0 becomes 1, and a value
			// above 7 leaves iTimeout at 0.
			int timeout = readSetting(7);
			if (timeout < 7)
				iTimeout = timeout + 1;
			else if (timeout == 7)
				iTimeout = 1;
			settings.setState("timeout", iTimeout);
			refreshTimeoutIcon();
			return;
		}
		if (v.getId() == R.id.auto_rotate_button) {
			int rotateCur = readSetting(6);
			// An unexpected stored value turns rotation off, because invertSwitch maps it to 0.
			int rotate = invertSwitch(rotateCur);
			settings.setState("autorotate", rotate);
			refreshAutoRotateIcon();
			return;
		}
		if (v.getId() == R.id.permission_button) {
			Event event = new Event(getContext(),
					Event.EventType.SHOW_PERMISSION_CONTROL);
			EventBus.getDefault().post(event);
			return;
		}
		if (v.getId() == R.id.guest_mode_button) {
			switchState = switchPrefs.getInt("accesspattern_open", 0);
			if (switchState == 1) {
				guestModeIcon.setImageResource(R.drawable.switch_off);
				((TextView) findViewById(R.id.guest_mode_text))
						.setTextColor(getResources().getColor(R.color.text_inactive));
				settings.setState("guest_mode", 0);
			} else if (switchState == 0) {
				guestModeIcon.setImageResource(R.drawable.switch_on);
				((TextView) findViewById(R.id.guest_mode_text))
						.setTextColor(getResources().getColor(R.color.text_active));
				settings.setState("guest_mode", 1);
			}
			refreshSwitchStates();
			return;
		}
		if (v.getId() == R.id.brightness_button) {
			brightnessUserSet = false;
			int iBrightness = 0;
			// Cycles levels 1..5 in the same way as the timeout: 4 becomes 5, and 5 wraps to 1.
			int brightness = readSetting(5);
			if (brightness < 5)
				iBrightness = brightness + 1;
			else if (brightness == 5)
				iBrightness = 1;
			settings.setState("brightness", iBrightness);
			refreshBrightnessIcon();
			return;
		}
		if (v.getId() == R.id.bluetooth_button) {
			// No refresh here: the icon changes only when the adapter's state broadcast reaches
			// SettingsReceiver and then messageHandler.
			int bluetoothCur = readSetting(11);
			int bluetooth = invertSwitch(bluetoothCur);
			settings.setState("bluetooth", bluetooth);
			return;
		}
		if (v.getId() == R.id.airplane_button) {
			// On API 17 and later a non-system app opens the system airplane settings instead of
			// toggling; if that activity fails to start, the general settings screen opens
			// instead.
			if (Build.VERSION.SDK_INT >= 17 && !Const.isSystemApp) {
				try {
					Intent intent = new Intent(
							"android.settings.AIRPLANE_MODE_SETTINGS");
					getContext().startActivity(intent);
					return;
				} catch (Exception e1) {
					e1.printStackTrace();
					Intent intent = new Intent("android.settings.SETTINGS");
					getContext().startActivity(intent);
					return;
				}
			} else {
				// flightmode now holds the target state, not the current one.
				int flightmode = readSetting(12);
				flightmode = invertSwitch(flightmode);
				SharedPreferences flightPrefs = getContext().getSharedPreferences(
						"flght_status", 0);
				if (flightmode == 1) {
					// The current Bluetooth state is saved before Bluetooth is forced off, so it
					// can be restored when airplane mode ends; the Bluetooth button stays disabled
					// until then.
					flightPrefs.edit()
							.putInt("bluetooth_status", readSetting(11))
							.commit();

					settings.setState("bluetooth", 0);
					findViewById(R.id.bluetooth_button).setEnabled(false);
				} else {
					findViewById(R.id.bluetooth_button).setEnabled(true);
					// Bluetooth comes back on only if it was on when airplane mode began; a
					// missing saved value counts as off.
					if (flightPrefs.getInt("bluetooth_status", 0) == 1) {
						settings.setState("bluetooth", 1);
					}
				}
				// Written after the Bluetooth adjustment, then redrawn from the stored value.
				settings.setState("airplane", flightmode);
				refreshAirplaneIcon();
			}
			return;
		}
		if (v.getId() == R.id.vibrate_button) {
			int vibrateCur = readSetting(4);
			int vibrate = invertSwitch(vibrateCur);
			settings.setState("vibrate", vibrate);
			refreshVibrateIcon();
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Runs on every visibility change, whether the window is shown or hidden, so switches
		// changed elsewhere are redrawn before the panel is seen.
		refreshSwitchStates();
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-registers after a detach, using the receiver and filter kept from construction; the
		// flag skips the first attach, since the constructor has already registered.
		if (!receiverRegistered) {
			getContext().registerReceiver(ownReceiver, receiverFilter);
			receiverRegistered = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistering only when registered avoids the IllegalArgumentException that
		// unregisterReceiver throws for a receiver that is not registered.
		if (receiverRegistered) {
			getContext().unregisterReceiver(ownReceiver);
			receiverRegistered = false;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Levels 1..7 each have their own drawable; any other value leaves the previous icon and
	 * colour in place.
	 */
	private void refreshTimeoutIcon() {
		int timeout = readSetting(7);
		if (timeout == 1) {
			timeoutIcon.setImageResource(R.drawable.timeout_level_1);
			((TextView) findViewById(R.id.timeout_text)).setTextColor(getResources()
					.getColor(R.color.text_active));
		} else if (timeout == 2) {
			timeoutIcon.setImageResource(R.drawable.timeout_level_2);
			((TextView) findViewById(R.id.timeout_text)).setTextColor(getResources()
					.getColor(R.color.text_active));
		} else if (timeout == 3) {
			timeoutIcon.setImageResource(R.drawable.timeout_level_3);
			((TextView) findViewById(R.id.timeout_text)).setTextColor(getResources()
					.getColor(R.color.text_active));
		} else if (timeout == 4) {
			timeoutIcon.setImageResource(R.drawable.timeout_level_4);
			((TextView) findViewById(R.id.timeout_text)).setTextColor(getResources()
					.getColor(R.color.text_active));
		} else if (timeout == 5) {
			timeoutIcon.setImageResource(R.drawable.timeout_level_5);
			((TextView) findViewById(R.id.timeout_text)).setTextColor(getResources()
					.getColor(R.color.text_active));
		} else if (timeout == 6) {
			timeoutIcon.setImageResource(R.drawable.timeout_level_6);
			((TextView) findViewById(R.id.timeout_text)).setTextColor(getResources()
					.getColor(R.color.text_active));
		} else if (timeout == 7) {
			timeoutIcon.setImageResource(R.drawable.timeout_level_7);
			((TextView) findViewById(R.id.timeout_text)).setTextColor(getResources()
					.getColor(R.color.text_active));
		}
	}

	/**
	 * Any value other than 1 counts as off.
	 */
	private void refreshAutoRotateIcon() {
		if (readSetting(6) == 1) {
			autoRotateIcon.setImageResource(R.drawable.auto_rotate_on);
			((TextView) findViewById(R.id.auto_rotate_text)).setTextColor(getResources()
					.getColor(R.color.text_inactive));
		} else {
			autoRotateIcon.setImageResource(R.drawable.auto_rotate_off);
			((TextView) findViewById(R.id.auto_rotate_text)).setTextColor(getResources()
					.getColor(R.color.text_active));
		}
	}

	/**
	 * Also called from SettingsReceiver; values outside 1..5 leave the icon unchanged.
	 */
	private void refreshBrightnessIcon() {
		int brightness = readSetting(5);
		if (brightness == 1) {
			brightnessIcon.setImageResource(R.drawable.brightness_level_1);
			((TextView) findViewById(R.id.brightness_text)).setTextColor(getResources()
					.getColor(R.color.text_active));
		} else if (brightness == 2) {
			brightnessIcon.setImageResource(R.drawable.brightness_level_2);
			((TextView) findViewById(R.id.brightness_text)).setTextColor(getResources()
					.getColor(R.color.text_active));
		} else if (brightness == 3) {
			brightnessIcon.setImageResource(R.drawable.brightness_level_3);
			((TextView) findViewById(R.id.brightness_text)).setTextColor(getResources()
					.getColor(R.color.text_active));
		} else if (brightness == 4) {
			brightnessIcon.setImageResource(R.drawable.brightness_level_4);
			((TextView) findViewById(R.id.brightness_text)).setTextColor(getResources()
					.getColor(R.color.text_active));
		} else if (brightness == 5) {
			brightnessIcon.setImageResource(R.drawable.brightness_level_5);
			((TextView) findViewById(R.id.brightness_text)).setTextColor(getResources()
					.getColor(R.color.text_active));
		}
	}

	/**
	 * Any value other than 1 is drawn as off; used at construction and for the adapter's settled
	 * off and on states.
	 */
	private void refreshBluetoothIcon() {
		if (readSetting(11) == 1) {
			bluetoothIcon.setImageResource(R.drawable.bluetooth_on);
			((TextView) findViewById(R.id.bluetooth_text)).setTextColor(getResources()
					.getColor(R.color.text_active));
		} else {
			bluetoothIcon.setImageResource(R.drawable.bluetooth_off);
			((TextView) findViewById(R.id.bluetooth_text)).setTextColor(getResources()
					.getColor(R.color.text_inactive));
		}
	}

	/**
	 * Only 0 and 1 are drawn; any other value leaves the icon unchanged.
	 */
	private void refreshAirplaneIcon() {
		int flightmode = readSetting(12);
		if (flightmode == 1) {
			airplaneIcon.setImageResource(R.drawable.airplane_on);
			((TextView) findViewById(R.id.airplane_text)).setTextColor(getResources()
					.getColor(R.color.text_active));
		} else if (flightmode == 0) {
			airplaneIcon.setImageResource(R.drawable.airplane_off);
			((TextView) findViewById(R.id.airplane_text)).setTextColor(getResources()
					.getColor(R.color.text_inactive));
		}
	}

	private void refreshVibrateIcon() {
		if (readSetting(4) == 1) {
			vibrateIcon.setImageResource(R.drawable.vibrate_on);
			((TextView) findViewById(R.id.vibrate_text)).setTextColor(getResources()
					.getColor(R.color.text_active));
		} else {
			vibrateIcon.setImageResource(R.drawable.vibrate_off);
			((TextView) findViewById(R.id.vibrate_text)).setTextColor(getResources()
					.getColor(R.color.text_inactive));
		}
	}

	// Maps an item code to the stored state of the matching switch.
	private int readSetting(int item) {
		// Codes without a case return 0, e.g. readSetting(8).
		int status = 0;
		switch (item) {
		case 4:
			status = settings.getState("vibrate");
			break;
		case 5:
			status = settings.getState("brightness");
			break;
		case 6:
			status = settings.getState("autorotate");
			break;
		case 7:
			status = settings.getState("timeout");
			break;
		case 11:
			status = settings.getState("bluetooth");
			break;
		case 12:
			status = settings.getState("airplane");
			break;
		}
		return status;
	}

	// Swaps 0 and 1; any other value becomes 0.
	private static int invertSwitch(int value) {
		int result = 0;
		switch (value) {
		case 0:
			result = 1;
			break;
		case 1:
			result = 0;
			break;
		}
		return result;
	}
}
