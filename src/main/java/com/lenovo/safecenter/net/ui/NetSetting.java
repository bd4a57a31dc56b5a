/*
 * Activity that shows per-SIM traffic settings as one list with package info, correction and alert
 * sections, for the card in the slot passed as the sim_slot extra. refresh() rebuilds the whole
 * list from settings read through NetMonitorManager for simInfo. Clicks on rows go to each row's
 * ListItem. The show...Dialog methods build dialogs whose listeners, such as
 * AutoFrequencyListener, receive this activity, work through its package-visible fields and then
 * call refresh(). Three broadcast receivers registered in onCreate also call refresh.
 * saveMonthUsage sends one of those broadcasts itself, so a save leads to a rebuild once the
 * broadcast arrives.
 */
package com.lenovo.safecenter.net.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.adapter.ActionListAdapter;
import com.lenovo.safecenter.adapter.item.ListItem;
import com.lenovo.safecenter.adapter.item.TitleHolder;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.net.support.TrafficUtils;
import com.lenovo.safecenter.utils.ActivityTracker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import zenderen.modulelib.netmonitor.NetMonitorManager;
import zenderen.modulelib.netmonitor.NetSettingsAccessor;
import zenderen.modulelib.netmonitor.TrafficQuotaReader;
import zenderen.modulelib.netmonitor.sms.AutoCorrectSettings;
import zenderen.modulelib.netmonitor.sms.AutoCorrectSettings.CorrectFrequency;
import zenderen.modulelib.netmonitor.sms.MonthlyQuota;
import zenderen.modulelib.netmonitor.sms.TrafficAlertSettings;
import zenderen.modulelib.sim.MobileProviderInfo;
import zenderen.modulelib.sim.SimcardInfo;

public class NetSetting extends Activity implements View.OnClickListener {
	private ActionListAdapter adapter;
	Context context;
	/**
	 * Selected row of the frequency dialog: 0 every day, 1 three days, 2 weekly, 3 off.
	 * showFrequencyDialog sets it and AutoFrequencyListener reads it on OK.
	 */
	int frequencyIndex;
	/**
	 * Created in the constructor without a Looper argument, so it binds to the looper of the
	 * thread that builds the activity; message what 0 shows the settings toast and any other value
	 * is ignored.
	 */
	final Handler messageHandler;
	/**
	 * Row of the default-card dialog, one above the stored slot so that slot -1 maps to row 0,
	 * matching getDefaultCardName.
	 */
	int defaultCardIndex;

	private FlowRefreshReceiver flowRefreshReceiver;
	private MonthInfoChangedReceiver monthInfoReceiver;
	private CorrectChangedReceiver correctChangedReceiver;

	/**
	 * Fields of the correction dialog, assigned each time showCorrectDialog builds it; usedEdit
	 * starts with the stored SMS message and balanceEdit with the stored SMS address.
	 */
	EditText usedEdit;
	EditText balanceEdit;

	MonthlyQuota connectionInfo;
	/**
	 * Card in simSlot, or null when none is found; showMonthUsageDialog and showFrequencyDialog
	 * show a toast instead of opening when it is null.
	 */
	SimcardInfo simInfo;

	/* 短信流量自动校正 */
	AutoCorrectSettings trafficSetting;
	TrafficUtils netSupport;

	/* 流量预警 */
	TrafficAlertSettings simSetting;
	/**
	 * Settings accessor for the current card; refresh() and showCorrectDialog replace it before
	 * reading quota and correction settings from it.
	 */
	NetSettingsAccessor trafficManager;
	NetMonitorManager netMonitor;
	TrafficQuotaReader monthTraffic;

	/**
	 * Monthly quota in MB as text; "-1" means no quota is set, which shows the not-set summary and
	 * forces the warning toggle off.
	 */
	String simStateText;

	ListItem correctItem;
	ListItem costItem;
	private ListItem frequencyItem;
	ListItem monthUsageItem;
	ListItem smsItem;
	ListItem dataItem;
	ListItem autoCorrectItem;
	ListItem cardItem;
	private ListItem operatorItem;
	private ListItem simInfoItem;
	private ListItem simSettingItem;
	ListItem rawItem;

	/**
	 * Slot read from the sim_slot extra, 0 when absent; slot 1 selects the second card's title
	 * label.
	 */
	int simSlot;
	int cardNamesResId;

	private String simLabel;

	TextView infoText;
	private TextView noSimHint;

	/**
	 * Rows behind the current adapter, replaced on every refresh; the item click listener reads
	 * this field at click time, so positions match the adapter set by the latest refresh.
	 */
	private List<Object> items = null;

	public NetSetting() {
		super();
		messageHandler = new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(getApplicationContext(),
							R.string.net_setting_toast, Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		};
	}

	/* 输入的本月已用流量(MB)换算为字节后保存 */
	void saveMonthUsage(String usedMb) {
		// Converts MB to bytes, e.g. "1.5" gives 1.5*1024*1024 = 1572864; Float.valueOf throws
		// NumberFormatException on text that is not a number, so callers must pass numeric input.
		long usedBytes = (long) (Float.valueOf(usedMb) * 1024.0F * 1024.0F);
		// A correction is applied only when the value differs from the stored usage and is not the
		// -1 sentinel, so saving the same figure again writes nothing.
		if (monthTraffic.getMonthUsedTraffic(context) != usedBytes && usedBytes != -1L) {
			netMonitor.applyMonthlyCorrection(context, simInfo, usedBytes);
		}
		// Usage is read back after the possible correction, so the row shows the stored figure
		// rather than the typed one.
		String summary = TrafficUtils.formatTraffic(context,
				monthTraffic.getMonthUsedTraffic(context));
		monthUsageItem.setDesc2(summary);
		// monthInfoReceiver picks up this broadcast and rebuilds the whole list.
		Intent intent = new Intent();
		intent.setAction("com.lenovo.safecenter.net.traffic.monthinfochanged");
		sendBroadcast(intent);
	}

	void startTrafficQuery(SimcardInfo cardInfo) {
		// Each call starts a separate CorrectionThread for the given card.
		new CorrectionThread(this, cardInfo).start();
	}

	/* 先按品牌、再按运营商选择服务号码 */
	String getServiceNumber(SimcardInfo cardInfo) {
		String number = "";
		// cardInfo must be non-null, since its provider info is dereferenced without a check.
		MobileProviderInfo info = cardInfo.getMobileProviderInfo();
		String brand = info.brands;
		// The brand checks run in sequence, so a later match overrides an earlier one; an empty or
		// unmatched brand leaves number empty for the operator fallback below.
		if (!TextUtils.isEmpty(brand)) {
			if (brand.equals(getString(R.string.unicom_brand_first))
					|| brand.equals(getString(R.string.unicom_brand_second))) {
				number = "10010";
			}
			if (brand.equals(getString(R.string.mobile_brand_first))
					|| brand.equals(getString(R.string.mobile_brand_second))
					|| brand.equals(getString(R.string.mobile_brand_third))) {
				number = "10086";
			}
			if (brand.equals(getString(R.string.operator_telecom))) {
				number = "10000";
			}
		}
		// In the operator fallback, any operator other than mobile and unicom, including an
		// unknown one, yields 10000.
		if (TextUtils.isEmpty(number)) {
			if (info.operator == MobileProviderInfo.MobileOperator.CHINA_MOBILE) {
				number = "10086";
			} else if (info.operator == MobileProviderInfo.MobileOperator.CHINA_UNICOM) {
				number = "10010";
			} else {
				number = "10000";
			}
		}
		return number;
	}

	void showDailyQuotaDialog() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_daily_quota, null);
		EditText edit = (EditText) view.findViewById(R.id.input_edit);
		TextView label = (TextView) view.findViewById(R.id.quota_label);
		// getDailyQuotaMb gives -1 when no daily quota is set, and then the field starts empty
		// rather than showing "-1".
		String quota = String.valueOf(simSetting.getDailyQuotaMb());
		String title = context.getString(R.string.daily_quota_dialog_title);
		label.setText(R.string.daily_quota_dialog_label);
		if (!"-1".equals(quota)) {
			edit.setText(quota);
		} else {
			edit.setText("");
		}
		CustomDialog.DialogBuilder dialog = new CustomDialog.DialogBuilder(context);
		dialog.setTitle(title);
		dialog.setCustomView(view);
		// The edit field is passed to BalanceDialogListener, which is the OK handler.
		dialog.setPositiveButton(R.string.button_ok, new BalanceDialogListener(this, edit));
		dialog.setNegativeButton(R.string.button_cancel, new NoopDialogListener(this));
		dialog.show();
	}

	void showDefaultCardDialog() {
		// Alert settings are reloaded first so the preselected row reflects the stored slot.
		simSetting = trafficManager.getAlertSettings(context);
		defaultCardIndex = simSetting.getSimSlot();
		// Shifts the stored slot up by one (-1 to 0, 0 to 1, 1 to 2) to index the card-name array;
		// any other slot value passes through unchanged.
		if (defaultCardIndex == -1) {
			defaultCardIndex = 0;
		} else if (defaultCardIndex == 0) {
			defaultCardIndex = 1;
		} else if (defaultCardIndex == 1) {
			defaultCardIndex = 2;
		}
		CustomDialog.DialogBuilder dialog = new CustomDialog.DialogBuilder(this);
		dialog.setTitle(R.string.default_card_dialog_title);
		dialog.setSingleChoiceItems(cardNamesResId, defaultCardIndex, new DefaultCardListener(this));
		dialog.setPositiveButton(R.string.button_ok, new FrequencyDialogListener(this));
		dialog.show();
	}

	void showMonthUsageDialog() {
		// Without a card only a toast is shown.
		if (simInfo == null) {
			Toast.makeText(context, R.string.no_sim_toast, Toast.LENGTH_LONG).show();
		} else {
			View view = LayoutInflater.from(context).inflate(
					R.layout.dialog_month_usage, null);
			((TextView) view.findViewById(R.id.usage_action))
					.setOnClickListener(new DialNumberClickListener(this));
			TextView label = (TextView) view.findViewById(R.id.usage_label);
			EditText edit = (EditText) view.findViewById(R.id.input_edit);
			label.setText(getString(R.string.month_usage_dialog_label));
			CustomDialog.DialogBuilder dialog = new CustomDialog.DialogBuilder(context);
			dialog.setTitle(R.string.month_usage_dialog_title);
			dialog.setCustomView(view);
			// UsedValueDialogListener is the OK handler and receives the edit field.
			dialog.setPositiveButton(R.string.button_ok, new UsedValueDialogListener(this, edit));
			dialog.setNegativeButton(R.string.button_cancel, new NoopDialogListener2(this));
			dialog.show();
		}
	}

	void showFrequencyDialog() {
		if (simInfo == null) {
			Toast.makeText(this, R.string.no_sim_frequency_toast, Toast.LENGTH_LONG).show();
		} else {
			// Index order must match R.array.correct_frequencies and the reverse mapping in
			// AutoFrequencyListener. Any unlisted frequency selects index 3 (off).
			CorrectFrequency frequency = trafficSetting.getAutoFrequency();
			if (frequency == CorrectFrequency.EVERY_DAY) {
				frequencyIndex = 0;
			} else if (frequency == CorrectFrequency.THREE_DAYS) {
				frequencyIndex = 1;
			} else if (frequency == CorrectFrequency.WEEKLY) {
				frequencyIndex = 2;
			} else {
				frequencyIndex = 3;
			}
			CustomDialog.DialogBuilder dialog = new CustomDialog.DialogBuilder(this);
			dialog.setTitle(R.string.frequency_dialog_title);
			dialog.setSingleChoiceItems(R.array.correct_frequencies, frequencyIndex,
					new FrequencyIndexListener(this));
			dialog.setPositiveButton(R.string.button_ok, new AutoFrequencyListener(this));
			dialog.show();
		}
	}

	void showCorrectDialog() {
		// The card in simSlot is re-read each time the dialog opens and stored in simInfo for the
		// dialog's listeners.
		simInfo = netMonitor.getSimcardInSlot(context, simSlot, true);
		if (simInfo == null) {
			// With no card in simSlot, below API 14 a card present in slot 1 gets the
			// second-card-unsupported toast; every other case gets the no-SIM toast.
			if (Build.VERSION.SDK_INT < 14 && netMonitor.hasSimcard(context)
					&& netMonitor.getSimcardInSlot(context, 1, false) != null) {
				Toast.makeText(context, R.string.second_sim_unsupported_toast,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, R.string.no_sim_toast, Toast.LENGTH_LONG).show();
			}
		} else {
			trafficManager = netMonitor.getTrafficSetting(simInfo);
			connectionInfo = trafficManager.getMonthlyQuota(context);
			trafficSetting = trafficManager.getAutoCorrectSettings(context);
			String balanceText = trafficSetting.getSmsAddress();
			String usedText = trafficSetting.getSmsMessage();
			// True when either the SMS address or the SMS message is non-empty.
			boolean hasCustomValue = !(TextUtils.isEmpty(balanceText) && TextUtils.isEmpty(usedText));
			// With incomplete provider info and no custom SMS values, the correction settings
			// screen opens directly instead of the dialog.
			if (!TrafficUtils.isProviderInfoComplete(simInfo.getMobileProviderInfo()) && !hasCustomValue) {
				openCorrectSetting(simInfo);
			} else {
				View view = LayoutInflater.from(this).inflate(
						R.layout.dialog_correct, null);
				((RelativeLayout) view.findViewById(R.id.correct_setting_layout))
						.setOnClickListener(new OpenCorrectListener(this));
				infoText = (TextView) view.findViewById(R.id.sim_info_text);
				usedEdit = (EditText) view.findViewById(R.id.used_edit);
				balanceEdit = (EditText) view.findViewById(R.id.balance_edit);
				usedEdit.setText(usedText);
				balanceEdit.setText(balanceText);
				((TextView) view.findViewById(R.id.correct_action))
						.setOnClickListener(new SimCheckClickListener(this));
				MobileProviderInfo info = simInfo.getMobileProviderInfo();
				// Any operator other than telecom and unicom is labelled as mobile here.
				String operatorName = info.operator == MobileProviderInfo.MobileOperator.CHINA_TELECOM
						? getString(R.string.operator_telecom)
						: (info.operator == MobileProviderInfo.MobileOperator.CHINA_UNICOM
								? getString(R.string.operator_unicom)
								: getString(R.string.operator_mobile));
				StringBuilder builder = new StringBuilder();
				builder.append(getString(R.string.sim_location_label)).append("  ")
						.append(info.city).append(",").append(operatorName);
				infoText.setText(builder.toString());
				CustomDialog.DialogBuilder dialog = new CustomDialog.DialogBuilder(this);
				dialog.setCustomView(view);
				dialog.setCancelable(false);
				dialog.setAutoDismiss(true);
				dialog.setTitle(R.string.correct_dialog_title);
				dialog.setPositiveButton(R.string.correct_dialog_confirm, new TrafficSaveListener(this));
				dialog.setNegativeButton(R.string.correct_dialog_negative, new NoopDialogListener3(this));
				// The dialog is not shown once the activity is finishing, since it could not
				// attach to a window that is being torn down.
				if (!isFinishing()) {
					dialog.show();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_setting);
		// context aliases this activity and is cleared in onDestroy, so code that reads it must
		// run while the activity is alive.
		context = this;
		netMonitor = NetMonitorManager.getInstance();
		netSupport = new TrafficUtils();

		Intent intent = this.getIntent();
		simSlot = intent.getIntExtra("sim_slot", 0);
		simInfo = netMonitor.getSimcardInSlot(context, simSlot, true);

		// Slot 1 gets the second-card label; any other slot gets the first-card label only when
		// monitoring is supported, and no prefix otherwise.
		if (simSlot == 1) {
			simLabel = getString(R.string.sim_label_second);
		} else if (netMonitor.isNetMonitorSupported(context)) {
			simLabel = getString(R.string.sim_label_first);
		} else {
			simLabel = "";
		}

		cardNamesResId = R.array.default_card_names;

		TextView title = (TextView) findViewById(R.id.title_text);
		ImageView mImageBack = (ImageView) findViewById(R.id.back_button);
		mImageBack.setOnClickListener(this);
		title.setText(simLabel + getString(R.string.net_setting_title));

		noSimHint = (TextView) findViewById(R.id.no_sim_hint);

		// Shows the no-SIM hint; refresh() still builds the list, with no-SIM summaries on the
		// card-dependent rows.
		if (simInfo == null) {
			noSimHint.setVisibility(View.VISIBLE);
		}
		// The list is built once before the receivers are registered.
		refresh();

		// The receivers are created once per instance and must stay the same objects, because
		// onDestroy unregisters exactly these three.
		if (flowRefreshReceiver == null) {
			flowRefreshReceiver = new FlowRefreshReceiver();
		}
		if (monthInfoReceiver == null) {
			monthInfoReceiver = new MonthInfoChangedReceiver();
		}
		if (correctChangedReceiver == null) {
			correctChangedReceiver = new CorrectChangedReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lenovo.safecenter.flowrefresh");
		IntentFilter monthFilter = new IntentFilter();
		monthFilter.addAction("com.lenovo.safecenter.net.traffic.monthinfochanged");
		IntentFilter correctFilter = new IntentFilter();
		correctFilter.addAction("com.lenovo.safecenter.net.traffic.correctchanged");
		// Each register here is matched by an unregister in onDestroy.
		registerReceiver(flowRefreshReceiver, filter);
		registerReceiver(monthInfoReceiver, monthFilter);
		registerReceiver(correctChangedReceiver, correctFilter);
	}

	private final class FlowRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Any flow refresh broadcast rebuilds the whole list.
			refresh();
		}
	}

	private final class MonthInfoChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	}

	/**
	 * Reloads simInfo for simSlot before rebuilding, so card-dependent rows use the current card;
	 * it uses the activity's context field, not the receiver's argument.
	 */
	private final class CorrectChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			simInfo = netMonitor.getSimcardInSlot(NetSetting.this.context,
					simSlot, true);
			refresh();
		}
	}

	/**
	 * Rebuilds everything from scratch: reloads all settings for simInfo, creates a new item list
	 * and adapter and sets that adapter on the ListView, so the rows and adapter from earlier
	 * calls are dropped.
	 */
	final void refresh() {
		trafficManager = netMonitor.getTrafficSetting(simInfo);
		connectionInfo = trafficManager.getMonthlyQuota(context);
		trafficSetting = trafficManager.getAutoCorrectSettings(context);
		simSetting = trafficManager.getAlertSettings(context);
		monthTraffic = netMonitor.getTrafficStats(context, simInfo);
		// The quota is kept as text so "-1" can be compared as a string here and in the warning
		// toggle below.
		simStateText = String.valueOf(connectionInfo.getMonthlyQuotaMb());
		items = new ArrayList<Object>();
		adapter = new ActionListAdapter(context, items,
				R.drawable.list_selector);

		items.add(new TitleHolder(getString(R.string.header_package_info)));
		// No card takes precedence over an unset quota; otherwise a quota of 500 shows as 500
		// followed by the MB unit.
		String operator_summary = simInfo == null ? getString(R.string.summary_no_sim)
				: ("-1".equals(simStateText) ? getString(R.string.summary_not_set)
						: simStateText + getString(R.string.unit_mb));
		operatorItem = new RestrictionItem(this,
				getString(R.string.item_monthly_quota), operator_summary, adapter);
		items.add(operatorItem);

		if (simInfo != null) {
			SimcardInfo curCardInfo = simInfo;
			MobileProviderInfo info = null;
			StringBuilder infoKey = new StringBuilder();
			info = curCardInfo.getMobileProviderInfo();
			// Complete info shows province, city, operator and brand joined by commas; anything
			// else shows the not-set summary. Operators other than mobile and telecom are labelled
			// unicom here.
			if (TrafficUtils.isProviderInfoComplete(info)) {
				String brands = null;
				if (info.operator == MobileProviderInfo.MobileOperator.CHINA_MOBILE) {
					brands = getString(R.string.operator_mobile);
				} else if (info.operator == MobileProviderInfo.MobileOperator.CHINA_TELECOM) {
					brands = getString(R.string.operator_telecom);
				} else {
					brands = getString(R.string.operator_unicom);
				}
				infoKey.append(info.province).append(",").append(info.city)
						.append(",").append(brands).append(",")
						.append(info.brands);
			} else {
				infoKey.append(getString(R.string.summary_not_set));
			}
			simInfoItem = new CardItem(this,
					getString(R.string.item_sim_info), infoKey.toString(), adapter);
			items.add(simInfoItem);
		}
		items.add(new TitleHolder(getString(R.string.header_correct)));
		// The correction setting row exists only when there is a card.
		if (simInfo != null) {
			simSettingItem = new ResetItem(this,
					getString(R.string.item_correct_setting), adapter);
			items.add(simSettingItem);
		}
		// The summary follows the same frequency order as showFrequencyDialog, and a null card
		// replaces it with the no-SIM summary.
		CorrectFrequency correctF = trafficSetting.getAutoFrequency();
		String correctFrequency = simInfo == null ? getString(R.string.summary_no_sim)
				: (correctF == CorrectFrequency.EVERY_DAY ? getString(R.string.frequency_every_day)
						: (correctF == CorrectFrequency.THREE_DAYS ? getString(R.string.frequency_three_days)
								: (correctF == CorrectFrequency.WEEKLY ? getString(R.string.frequency_weekly)
										: getString(R.string.frequency_off))));
		frequencyItem = new BalanceItem(this,
				getString(R.string.item_auto_frequency), correctFrequency, adapter);
		items.add(frequencyItem);
		// The auto-notify row appears only while automatic correction is not off.
		if (trafficSetting.getAutoFrequency() != CorrectFrequency.OFF) {
			autoCorrectItem = new SmsToggleItem(this,
					getString(R.string.item_auto_notify), adapter);
			updateToggle(autoCorrectItem, trafficSetting.isAutoNotify());
			items.add(autoCorrectItem);
		}

		String monthUsageLabel;
		if (simInfo == null) {
			monthUsageLabel = context.getString(R.string.summary_no_sim);
		} else {
			// Stats are fetched again for the card; -1 means no usage is recorded and is shown as
			// 0.
			monthTraffic = netMonitor.getTrafficStats(context, simInfo);
			long monthUsage = monthTraffic.getMonthUsedTraffic(context);
			// Picks the first unit whose bound the value is below, with two decimals, e.g. 1536
			// bytes gives 1.50KB and 500 bytes gives 500B; the int bounds peak at 1073741824,
			// below Integer.MAX_VALUE, so they do not overflow.
			DecimalFormat df = new DecimalFormat("###.00");
			if (monthUsage == -1) {
				monthUsageLabel = "0";
			} else if (monthUsage < 1024) {
				monthUsageLabel = monthUsage + "B";
			} else if (monthUsage < 1024 * 1024) {
				monthUsageLabel = df.format(monthUsage / 1024f) + "KB";
			} else if (monthUsage < 1024 * 1024 * 1024) {
				monthUsageLabel = df.format(monthUsage / 1024f / 1024f) + "MB";
			} else {
				monthUsageLabel = df.format(monthUsage / 1024f / 1024f / 1024f)
						+ "GB";
			}
		}

		monthUsageItem = new DataItem(this,
				getString(R.string.item_month_usage), monthUsageLabel, adapter);
		items.add(monthUsageItem);

		items.add(new TitleHolder(getString(R.string.header_alert)));

		// The default-card row is added only when monitoring is supported and the card list is
		// null or holds exactly two cards.
		if (netMonitor.isNetMonitorSupported(context)) {
			List<SimcardInfo> simList = netMonitor.getSimcards(context);
			if (simList == null || simList.size() == 2) {
				cardItem = new RawItem(this,
						getString(R.string.item_default_card), getDefaultCardName(), adapter);
				items.add(cardItem);
			}
		}

		correctItem = new CorrectToggleItem(this,
				getString(R.string.item_warning), adapter);
		// The warning toggle is forced off while no monthly quota is set, whatever the stored flag
		// says.
		boolean show = "-1".equals(simStateText) ? false : simSetting
				.isWarningEnabled();
		updateToggle(correctItem, show);
		items.add(correctItem);

		// -1 means no daily quota; any other value is shown with the MB unit.
		long dailyQuotaByte = simSetting.getDailyQuotaMb();
		String dailyQuotaMb = dailyQuotaByte == -1l ? getString(R.string.summary_not_set)
				: (dailyQuotaByte + getString(R.string.unit_mb));
		costItem = new CostItem(this,
				getString(R.string.item_daily_quota), dailyQuotaMb, adapter);
		items.add(costItem);

		smsItem = new FlowVisibilityItem(this,
				getString(R.string.item_display),
				getString(R.string.item_display_summary), adapter);
		updateToggle(smsItem, simSetting.isDisplayEnabled());
		items.add(smsItem);

		dataItem = new FlowFixItem(this,
				getString(R.string.item_fixed),
				getString(R.string.item_fixed_summary), adapter);
		updateToggle(dataItem, simSetting.isFixed());
		items.add(dataItem);

		rawItem = new TrafficToggleItem(this,
				getString(R.string.item_close_network),
				getString(R.string.item_close_network_summary), adapter);
		// The icon is set directly rather than through updateToggle; the adapter is attached to
		// the list just below, so the rows are drawn with it.
		Drawable rawIcon = simSetting.isCloseNetwork() ? getResources()
				.getDrawable(R.drawable.switch_on) : getResources().getDrawable(
				R.drawable.switch_off);
		rawItem.setActionIcon(rawIcon, false);
		items.add(rawItem);

		ListView mListView = (ListView) findViewById(R.id.setting_list);
		mListView.setCacheColorHint(context.getResources().getColor(
				R.color.list_cache_hint));
		mListView.setAdapter(adapter);
		// View.setPadding takes pixel values.
		mListView.setPadding(11, 0, 11, 11);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Section headers are TitleHolder objects, not ListItem, so clicking them does
				// nothing.
				Object obj = items.get(arg2);
				if (obj instanceof ListItem) {
					ListItem item = (ListItem) obj;
					item.onClick();
				}

			}

		});
	}

	/**
	 * Sets the on or off switch icon and notifies the adapter when one exists; during refresh the
	 * adapter already exists, so each call made there notifies it.
	 */
	final void updateToggle(ListItem item, boolean on) {
		Drawable drawable = on ? getResources().getDrawable(
				R.drawable.switch_on) : getResources().getDrawable(
				R.drawable.switch_off);
		item.setActionIcon(drawable, false);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Maps the stored slot to a name: slot -1 gives entry 0 and slot n gives entry n+1, e.g. slot
	 * 1 gives entry 2, so the array needs one entry more than the highest slot.
	 */
	final String getDefaultCardName() {
		String[] names = getResources().getStringArray(cardNamesResId);
		int card = simSetting.getSimSlot();
		return names[card == -1 ? 0 : card + 1];
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.trackResume(this);
	}

	@Override
	protected void onPause() {
		// Tracking is paired with onResume, with resume recorded after super and pause recorded
		// before super.
		ActivityTracker.trackPause(this);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_button) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so these calls depend on the registrations made at the end of onCreate.
		unregisterReceiver(flowRefreshReceiver);
		unregisterReceiver(monthInfoReceiver);
		unregisterReceiver(correctChangedReceiver);
		context = null;
		super.onDestroy();
	}

	/**
	 * Launches TrafficCorrectSetting with the card's slot and the fixed extras correct_type 1 and
	 * from 3; cardInfo must be non-null.
	 */
	final void openCorrectSetting(SimcardInfo cardInfo) {
		Intent intent = new Intent(NetSetting.this,
				TrafficCorrectSetting.class);
		intent.putExtra("sim_slot", cardInfo.getSlot());
		intent.putExtra("correct_type", 1);
		intent.putExtra("from", 3);
		startActivity(intent);
	}
}
