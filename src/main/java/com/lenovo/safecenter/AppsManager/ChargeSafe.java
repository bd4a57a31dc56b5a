/*
 * Builds a preference-list screen that shows this month's data, SMS and call usage, a
 * traffic-protection switch, a protection-log row and links to the background internet, SMS and
 * call restriction screens. onCreate registers the activity with the shared ZendeRenObservable,
 * starts a worker thread that recomputes SMS and call statistics, and builds the preference tree.
 * update() maps integer codes to refresh methods, then calls notifyChanged on the matching row so
 * the list redraws it. The usage text views are activity fields that TariffCountPreference fills
 * in when it builds its view, and the refresh methods write into them.
 */
package com.lenovo.safecenter.AppsManager;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.MainTab.TariffSettingActivity;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.database.OperateApp;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.support.SafeCenterService;
import com.lenovo.safecenter.utils.CallUtil;
import com.lenovo.safecenter.utils.Const;
import com.lenovo.safecenter.utils.ZendeRenObservable;
import com.lenovo.safecenter.utils.SmsUtil;
import com.lenovo.safecenter.utils.TrackEvent;
import com.lenovo.safecenter.utils.WflUtils;

import java.text.SimpleDateFormat;
import java.util.Observable;
import java.util.Observer;

public class ChargeSafe extends PreferenceActivity implements Observer {

	/**
	 * Obtained with the application context and registered in onCreate; onDestroy removes this
	 * activity so it stops receiving updates once destroyed.
	 */
	private ZendeRenObservable mZendeRenObservable;
	/**
	 * Null until TariffCountPreference.onCreateView assigns them. Until then the traffic and call
	 * refreshes return early, and the SMS refresh ends in its catch block.
	 */
	TextView tvTraffic_info, tvSmsNum, tvCallDuration;
	private SharedPreferences prefs;
	private SwitchPreference chargeSafePreference;
	private TariffCountPreference tariffCount;
	private MyPreference internetScreen;
	private MyPreference smsScreen;
	private MyPreference callScreen;
	private MyPreference logScreen;
	/**
	 * Two-digit month number from the "MM" pattern, e.g. "07" in July, shown in the tariff row.
	 */
	private String month;
	private MyPreference warnScreen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mZendeRenObservable = ZendeRenObservable.get(getApplicationContext());
		mZendeRenObservable.addObserver(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Computed once, so the label keeps the month the screen was opened in.
		month = WflUtils.convertLongTime2DateFormat(System.currentTimeMillis(), new SimpleDateFormat("MM"));
		// The statistics run off the UI thread; the screen is built right away without waiting for
		// them.
		new Thread(new Runnable() {
			public void run() {
				// 统计短信发送数目
				SmsUtil.statisticsSmsSent(ChargeSafe.this);
				// 电话时长统计
				CallUtil.statisticsCallDurationByType(ChargeSafe.this);
			}
		}).start();

		setPreferenceScreen(createPreferenceScreen());
	}

	protected void onResume() {
		super.onResume();
		TrackEvent.trackResume(this);
	}

	protected void onPause() {
		// Tracking is recorded before super.onPause, mirroring onResume, which tracks after
		// super.onResume.
		TrackEvent.trackPause(this);
		super.onPause();
	}

	protected void onDestroy() {
		// Must match the addObserver call in onCreate, or the shared observable would keep a
		// reference to a destroyed activity.
		mZendeRenObservable.deleteObserver(this);
		super.onDestroy();
	}

	/**
	 * The order of the addPreference calls is the order on screen: title, usage summary, switch,
	 * the log category, then the settings category with the internet, SMS and call rows.
	 */
	private PreferenceScreen createPreferenceScreen() {
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		PreferenceCategory category;
		PreferenceCategory logCategory;
		root.addPreference(new TitlePreference(this));
		// 套餐流量统计条目
		tariffCount = new TariffCountPreference(ChargeSafe.this);
		// Not selectable, so tapping the row does nothing; only its inner "warn set" text reacts
		// to clicks.
		tariffCount.setSelectable(false);
		root.addPreference(tariffCount);

		// 流量防护设置
		chargeSafePreference = new SwitchPreference(ChargeSafe.this);
		chargeSafePreference.setKey("charge_safe_preference");
		// As with the tariff row, only the icon inside the row is clickable; its listener is set
		// in SwitchPreference.
		chargeSafePreference.setSelectable(false);
		root.addPreference(chargeSafePreference);

		// 防护日志
		logCategory = new PreferenceCategory(this);
		logCategory.setTitle(getString(R.string.safe_log));
		root.addPreference(logCategory);
		logScreen = new MyPreference(ChargeSafe.this);
		logScreen.setName(getString(R.string.charge_safe_log));
		logScreen.setIconId(R.drawable.tariff_log);
		// Gives the log row its first colour and message before it is shown; later changes arrive
		// through update code 7.
		refreshLogScreen();
		Intent logIntent = new Intent(ChargeSafe.this, DisplayLog.class);
		logIntent.setFlags(0);
		logScreen.setIntent(logIntent);
		logCategory.addPreference(logScreen);

		// 资费设置
		category = new PreferenceCategory(this);
		category.setTitle(getString(R.string.charge_safe) + getString(R.string.set));
		root.addPreference(category);
		internetScreen = new MyPreference(ChargeSafe.this);
		internetScreen.setKey("back_internet_preference");
		internetScreen.setName(getString(R.string.internet_backbround));
		internetScreen.setTextColor(Color.GRAY);
		internetScreen.setMessage(getString(R.string.limit) + getString(R.string.to_internet_back));
		internetScreen.setIconId(R.drawable.net);
		internetScreen.setIntent(internetIntent());
		category.addPreference(internetScreen);
		smsScreen = new MyPreference(ChargeSafe.this);
		smsScreen.setKey("back_sms_preference");
		smsScreen.setName(getString(R.string.sms_background));
		smsScreen.setTextColor(Color.GRAY);
		smsScreen.setMessage(getString(R.string.limit) + getString(R.string.to_sms_back));
		smsScreen.setIconId(R.drawable.pri_message);
		smsScreen.setIntent(new Intent(ChargeSafe.this, MessageBlackList.class));
		// The extra tells MessageBlackList which permission type to list, here "sendmessage".
		smsScreen.getIntent().putExtra("permType", "sendmessage");
		category.addPreference(smsScreen);
		callScreen = new MyPreference(ChargeSafe.this);
		callScreen.setKey("back_call_preference");
		callScreen.setName(getString(R.string.call_background));
		callScreen.setTextColor(Color.GRAY);
		callScreen.setMessage(getString(R.string.limit) + getString(R.string.to_call_back));
		callScreen.setIconId(R.drawable.pri_call);
		callScreen.setIntent(new Intent(ChargeSafe.this, CallBlackList.class));
		category.addPreference(callScreen);

		return root;
	}

	/**
	 * Picks the target of the background-internet row. On SDK 14 or later it opens the system
	 * Settings data-usage activity. Otherwise it opens com.lenovo.leos.nac if that package is
	 * installed, else the in-app InternetBlackList. For example, on SDK 10 without the package,
	 * NameNotFoundException is caught, app stays null, and the fallback is used.
	 */
	private Intent internetIntent() {
		ApplicationInfo app = null;
		Intent resultIntent;
		if (Const.SDK_VERSION >= 14) {
			ComponentName component = new ComponentName("com.android.settings",
					"com.android.settings.Settings$DataUsageSummaryActivity");
			resultIntent = new Intent();
			resultIntent.setComponent(component);
		} else {
			try {
				app = this.getPackageManager().getApplicationInfo("com.lenovo.leos.nac", 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (app != null) {
				ComponentName component = new ComponentName("com.lenovo.leos.nac",
						"com.lenovo.leos.nac.MainActivity");
				resultIntent = new Intent();
				resultIntent.setComponent(component);
			} else {
				resultIntent = new Intent(this, InternetBlackList.class);
			}
		}
		return resultIntent;
	};

	/**
	 * Overlays a gray tip strip 50 px tall across the full width, placed at 85 px above the
	 * display height. On an 800 px display, for example, its top is at y = 715.
	 */
	private void addView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int heightPixels = dm.heightPixels;
		TextView tip = new TextView(ChargeSafe.this);
		tip.setBackgroundColor(Color.GRAY);
		tip.setPadding(10, 10, 0, 0);
		tip.setText(R.string.to_manage3);
		tip.setTextSize(14);
		// AbsoluteLayout positions are absolute pixels, so the strip's place depends on the raw
		// display height, not on the content view.
		tip.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, 50, 0,
				heightPixels - 85));
		AbsoluteLayout al = new AbsoluteLayout(ChargeSafe.this);
		al.addView(tip);
		this.getWindow().addContentView(al, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Codes 2, 3 and 4 refresh the traffic, SMS and call lines of the usage row; code 7 refreshes
	 * the log row. Non-Integer payloads and other codes are ignored.
	 */
	@Override
	public void update(Observable arg0, Object obj) {
		if (obj instanceof Integer) {
			switch ((Integer) obj) {
			case 2:
				refreshTrafficInfo();
				// The refresh writes text straight into the views; notifyChanged then asks the
				// list to redraw the row.
				tariffCount.notifyChanged();
				break;
			case 3:
				refreshSmsNumCurrMonth();
				tariffCount.notifyChanged();
				break;
			case 4:
				refreshCallDurationCurrMonth();
				tariffCount.notifyChanged();
				break;
			case 7:
				refreshLogScreen();
				logScreen.notifyChanged();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * charge_count of zero shows a gray default summary. Any other value shows the text from
	 * getChargeLogs in blue.
	 */
	private void refreshLogScreen() {
		if (SafeCenterService.charge_count == 0) {
			logScreen.setTextColor(Color.GRAY);
			logScreen.setMessage(getString(R.string.charge_safe_log_summary));
		} else {
			logScreen.setTextColor(Color.parseColor("#29b1ef"));
			logScreen.setMessage(SafeCenterService.getChargeLogs(this));
		}
	}

	/**
	 * Const.getProgressTrafficMonthUsed is read and passed along, but displayTrafficInfo only
	 * formats todayUsed and monthFree.
	 */
	private void refreshTrafficInfo() {
		if (tvTraffic_info == null) return; // the tariff row reads the figures when it is built
		long monthFree = Const.getMonthFreeTraffic();
		long todayUsed = Const.getTodayUsedTraffic();
		int progress = Const.getProgressTrafficMonthUsed();
		displayTrafficInfo(progress, todayUsed, monthFree);
	}

	private void refreshSmsNumCurrMonth() {
		try {
			int usedMonthSmsNum = Const.getSmsSendNumCurrMonth();
			int monthLimit = Const.getMonthLimitSMS();
			String monthusedDecribe = getString(R.string.thismonth_send_sms_num) + usedMonthSmsNum
					+ getString(R.string.article);
			// The test is strictly greater, so usage equal to the limit shows "remaining 0". For
			// example, limit 100 and 120 sent give "exceed 20" in red. The span starts at the end
			// of monthusedDecribe, so the separating space is red as well.
			if (usedMonthSmsNum > monthLimit) {
				// 超出部分标红
				String decribe = monthusedDecribe + " " + getString(R.string.exceed_text)
						+ (usedMonthSmsNum - monthLimit) + getString(R.string.article);
				SpannableString spannable = new SpannableString(decribe);
				spannable.setSpan(new ForegroundColorSpan(Color.RED), monthusedDecribe.length(), decribe.length(), 0);
				tvSmsNum.setText(spannable);
			} else {
				String decribe = monthusedDecribe + " " + getString(R.string.remaining_text)
						+ (monthLimit - usedMonthSmsNum) + getString(R.string.article);
				tvSmsNum.setText(decribe);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refreshCallDurationCurrMonth() {
		if (tvCallDuration == null) return; // the tariff row reads the figures when it is built
		int callIncommingDuration = Const.getCallIncommingDurationCurrMonth();
		int callOutgoingDuration = Const.getCallOutgoingDurationCurrMonth();
		// Outgoing time comes first, then incoming, each formatted by WflUtils.convertTimeFormat.
		tvCallDuration.setText(getString(R.string.outgoing_call)
				+ WflUtils.convertTimeFormat(this, callOutgoingDuration) + " " + getString(R.string.answer_call)
				+ WflUtils.convertTimeFormat(this, callIncommingDuration));
	}

	/**
	 * Formatter.formatShortFileSize takes a byte count, so a negative monthFree is negated before
	 * formatting. For example, -5 MB becomes "5.0 MB" after the exceed text, and the red span
	 * covers everything after the today part.
	 */
	private void displayTrafficInfo(int progress, long todayUsed, long monthFree) {
		String strTodayUsed = Formatter.formatShortFileSize(getApplicationContext(), todayUsed);
		String strMonthFree;
		if (monthFree < 0) {
			// 剩余流量为负表示已超出，超出部分标红
			strMonthFree = Formatter.formatShortFileSize(getApplicationContext(), -monthFree);
			String stoday = String.format(getString(R.string.net_traffic), strTodayUsed) + " ";
			String decribe = stoday + getString(R.string.exceed_text) + strMonthFree;
			SpannableString spannable = new SpannableString(decribe);
			spannable.setSpan(new ForegroundColorSpan(Color.RED), stoday.length(), decribe.length(), 0);
			tvTraffic_info.setText(spannable);
		} else {
			strMonthFree = Formatter.formatShortFileSize(getApplicationContext(), monthFree);
			tvTraffic_info.setText(String.format(getString(R.string.net_traffic), strTodayUsed) + " "
					+ getString(R.string.remaining_text) + strMonthFree);
		}
	}

	/**
	 * A plain row whose title, message, icon and colour are set through the setters before the
	 * view is built. After changing them, call notifyChanged so the list redraws the row. A colour
	 * never set stays 0, which is fully transparent.
	 */
	private class MyPreference extends Preference {
		String title;
		String message;
		int iconId;
		int color;

		public MyPreference(Context context) {
			super(context);
		}

		@Override
		protected View onCreateView(ViewGroup parent) {
			super.onCreateView(parent);
			// The inflated main_item view replaces the one returned by super. It is inflated with
			// no parent, and the trailing arrow icon is hidden.
			View view = getLayoutInflater().inflate(R.layout.main_item, null);
			ImageView icon = (ImageView) view.findViewById(R.id.icon_before);
			ImageView arrow = (ImageView) view.findViewById(R.id.icon_behind);
			arrow.setVisibility(View.GONE);
			TextView name = (TextView) view.findViewById(R.id.tt1);
			TextView discription = (TextView) view.findViewById(R.id.tt3);
			name.setText(title);
			discription.setTextColor(color);
			discription.setText(message);
			icon.setBackgroundResource(iconId);
			return view;
		}

		public void setName(String title) {
			this.title = title;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setIconId(int iconId) {
			this.iconId = iconId;
		}

		public void setTextColor(int color) {
			this.color = color;
		}

		/**
		 * Overriding the protected method inside this nested class lets ChargeSafe code call it;
		 * the activity is in another package and could not call Preference.notifyChanged directly.
		 */
		protected void notifyChanged() {
			super.notifyChanged();
		}
	}

	/**
	 * Shows the traffic-protection switch from the "tariff" default preference. Turning protection
	 * on happens at once; turning it off asks for confirmation first.
	 */
	private class SwitchPreference extends Preference {

		private Context context;
		ImageView icon;

		public SwitchPreference(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		protected View onCreateView(ViewGroup parent) {
			super.onCreateView(parent);
			View view = LayoutInflater.from(context).inflate(R.layout.antispamswitch, null);
			TextView name = (TextView) view.findViewById(R.id.antispam_txt);
			TextView summary = (TextView) view.findViewById(R.id.antispam_checkboxtxt);
			// The icon field is reassigned each time the view is built, and the listener is
			// attached to that new icon.
			icon = (ImageView) view.findViewById(R.id.antispam_checkbox);
			name.setText(R.string.charge_safe_tail);
			// A missing "tariff" key counts as enabled.
			if (prefs.getBoolean("tariff", true)) {
				icon.setImageResource(R.drawable.btn_on);
				summary.setText(R.string.enbale_anti_charge);
			} else {
				icon.setImageResource(R.drawable.btn_off);
				summary.setTextColor(Color.RED);
				summary.setText(R.string.closed);
			}
			setOnClickLisenter();

			return view;
		}

		private void setOnClickLisenter() {
			icon.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View arg0) {
					// On SDK 14 or later the switch only stores the new state through Const and
					// notifies observers. Older versions go through protectTrafficApplyRules and
					// apply the change only if the script succeeds.
					if (Const.SDK_VERSION >= 14) {
						if (prefs.getBoolean("tariff", true)) {
							showDialog();
						} else {
							Const.setProtectTrafficSwitchState(true);
							chargeSafePreference.notifyChanged();
							ZendeRenObservable.get(context).noticeRefreshProtectTrafficDetail();
						}
					} else {
						if (prefs.getBoolean("tariff", true)) {
							showDialog();
						} else {
							// Disabling the icon blocks repeated taps until the handler re-enables
							// it after the script finishes.
							icon.setEnabled(false);
							protectTrafficApplyRules(true);
						}
					}

				}
			});
		}

		protected void notifyChanged() {
			super.notifyChanged();
		}

		/**
		 * The Handler is created on the thread that calls this method, the UI thread when reached
		 * from a click or dialog button. The worker thread stores the script result in the static
		 * success field, then posts a message; the handler reads it there. On failure an error
		 * alert is shown and the stored switch state is left unchanged.
		 */
		private void protectTrafficApplyRules(final boolean sys_enabled) {
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					icon.setEnabled(true);
					if (!success) {
						OperateApp.alert(ChargeSafe.this, R.string.error, getString(R.string.info_failed));
					} else {
						Const.setProtectTrafficSwitchState(sys_enabled);
						chargeSafePreference.notifyChanged();
						ZendeRenObservable.get(context).noticeRefreshProtectTrafficDetail();
					}
				}
			};
			new Thread() {
				public void run() {
					success = OperateApp.runScript(ChargeSafe.this, sys_enabled);
					handler.sendMessage(handler.obtainMessage(0));
				}
			}.start();
		}
		
		@SuppressWarnings("deprecation")
		private void showDialog() {
			new CustomDialog.DialogBuilder(ChargeSafe.this)
					.setTitle(R.string.info)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.disbale_anticharge_tip)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (Const.SDK_VERSION >= 14) {
								Const.setProtectTrafficSwitchState(false);
								chargeSafePreference.notifyChanged();
								ZendeRenObservable.get(context).noticeRefreshProtectTrafficDetail();
							} else {
								icon.setEnabled(false);
								protectTrafficApplyRules(false);
							}
						}
					}).setNegativeButton(R.string.cancel, null).show();
		}

	}

	/**
	 * Shared between the script thread and its handler. Because it is static, all instances share
	 * it.
	 */
	private static boolean success = false;

	/**
	 * The usage summary row. Building its view assigns the activity's three text-view fields and
	 * fills them at once, so later update() calls can rewrite the same views.
	 */
	private class TariffCountPreference extends Preference {

		private Context context;
		private TextView warn_set;
		private TextView this_month;

		public TariffCountPreference(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		protected View onCreateView(ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.tariffcount_layout, null);
			tvTraffic_info = (TextView) view.findViewById(R.id.this_traffic_info);
			tvSmsNum = (TextView) view.findViewById(R.id.this_month_use_send_sms_num);
			tvCallDuration = (TextView) view.findViewById(R.id.this_month_use_call_duration);
			this_month = (TextView) view.findViewById(R.id.this_month);
			warn_set = (TextView) view.findViewById(R.id.btn_to_warn_set);
			// Shows the month captured in onCreate.
			this_month.setText(month);
			refreshTrafficInfo();
			refreshSmsNumCurrMonth();
			refreshCallDurationCurrMonth();
			warn_set.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The "warn set" text opens TariffSettingActivity, where the limits the
					// figures are compared against are presumably set.
					startActivity(new Intent(context, TariffSettingActivity.class));
				}
			});
			return view;
		}

		protected void notifyChanged() {
			super.notifyChanged();
		}
	}
	/**
	 * Header row whose text is the charge_safe string.
	 */
	private class TitlePreference extends Preference {

		private Context context;

		public TitlePreference(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		protected View onCreateView(ViewGroup parent) {
			super.onCreateView(parent);
			// 加载item的布局
			View view = LayoutInflater.from(context).inflate(R.layout.title, null);
			TextView get_main = (TextView) view.findViewById(R.id.txt_title);
			get_main.setText(R.string.charge_safe);
			return view;
		}

	}
}
