/*
 * Edits the monthly data limit in MB and the billing day for one SIM slot. onCreate loads the
 * slot's MonthlyQuota through NetSettingsAccessor and fills the fields, showing a stored -1 limit
 * as an empty field. Confirm saves both values on NetMonitorHelper's executor, applies the policy
 * and sends the month-info-changed broadcast that TrafficMainUi listens for. When opened with from
 * == 2 for a SIM whose provider info is incomplete, confirm also opens TrafficCorrectSetting. The
 * billing day is chosen from a single-choice list dialog and is stored only on confirm.
 */
package com.lenovo.safecenter.net.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.net.support.TrafficUtils;

import zenderen.modulelib.netmonitor.NetMonitorManager;
import zenderen.modulelib.netmonitor.NetSettingsAccessor;
import zenderen.modulelib.netmonitor.sms.MonthlyQuota;
import zenderen.modulelib.netmonitor.task.NetMonitorHelper;
import zenderen.modulelib.sim.SimcardInfo;

public class TrafficMonthInfoSetting extends Activity implements OnClickListener {

	private EditText mTrafficLimit;
	private TextView mStartDay;
	private TextView mConfirm;
	private TextView mCancel;
	private int simSlot;
	private SimcardInfo simInfo;
	private TrafficUtils trafficHelper;
	private MonthlyQuota trafficData;
	private Context context;
	/**
	 * Set to true only when from is 2 and the provider info is incomplete. It relabels confirm as
	 * "next" and lets the text watcher disable confirm while the field is empty.
	 */
	boolean correctionNeeded;
	private NetSettingsAccessor trafficSetting;
	private NetMonitorManager netMonitor;
	/**
	 * Read from the "from" extra, with 3 when absent; only the value 2 changes behavior.
	 */
	int from;

	public TrafficMonthInfoSetting() {
		this.correctionNeeded = false;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.month_info_setting);
		this.context = this;
		this.netMonitor = NetMonitorManager.getInstance();
		this.trafficHelper = new TrafficUtils();
		this.simSlot = getIntent().getIntExtra("sim_slot", 0);
		this.from = getIntent().getIntExtra("from", 3);
		this.simInfo = this.netMonitor.getSimcardInSlot(context, simSlot, true);
		this.trafficSetting = netMonitor.getTrafficSetting(simInfo);
		this.trafficData = this.trafficSetting.getMonthlyQuota(context);
		String title = null;
		if (this.simSlot == 0) {
			title = getString(R.string.sim_one);
		} else {
			title = getString(R.string.sim_two);
		}
		// The slot prefix is dropped from the title when isNetMonitorSupported is false.
		title = this.netMonitor.isNetMonitorSupported(context) ? title
				: "";
		TextView labelText = (TextView) findViewById(R.id.title_text);
		ImageView backButton = (ImageView) findViewById(R.id.title_back);
		labelText.setText(title + getString(R.string.month_info_title));
		backButton.setOnClickListener(this);

		mTrafficLimit = (EditText) findViewById(R.id.et_month_traffic);
		mStartDay = (TextView) findViewById(R.id.start_day);

		mConfirm = (TextView) findViewById(R.id.confirm_text);
		mConfirm.setOnClickListener(this);
		if (this.from == 2) {
			if (!TrafficUtils.isProviderInfoComplete(this.simInfo.getMobileProviderInfo())) {
				this.correctionNeeded = true;
				mConfirm.setText(R.string.next_tip);
			} else {
				mConfirm.setText(R.string.confirm);
			}
		} else {
			mConfirm.setText(R.string.confirm);
		}

		mStartDay.setOnClickListener(this);

		mCancel = (TextView) findViewById(R.id.cancel_text);
		mCancel.setOnClickListener(this);

		mTrafficLimit.addTextChangedListener(new TextWatcher() {
			public final void onTextChanged(CharSequence charSequence, int i,
					int i2, int i3) {
				Log.i("mCancel", "onTextChanged charSequence = " + charSequence
						+ ",i = " + i + ",i2 =" + i2 + ",i3 = " + i3);
			}

			public final void beforeTextChanged(CharSequence charSequence,
					int i, int i2, int i3) {
				// An after-count of 0 means text is being deleted, so confirm is disabled.
				// afterTextChanged enables it again if text remains; deleting the last digit
				// therefore leaves confirm disabled.
				if (correctionNeeded && i3 == 0) {
					mConfirm.setClickable(false);
					mConfirm.setEnabled(false);
					mConfirm.setTextColor(Color.parseColor("#ababab"));
				}
			}

			public final void afterTextChanged(Editable editable) {
				Log.i("mCancel", "editable = " + editable.toString()
						+ ",mForm =" + from);

				if (correctionNeeded && !TextUtils.isEmpty(editable.toString())) {
					mConfirm.setClickable(true);
					mConfirm.setEnabled(true);
					mConfirm.setTextColor(Color.parseColor("#333333"));
				}

			}

		});

		String trafficLimit = String.valueOf(this.trafficData.getMonthlyQuotaMb());
		if ("-1".equals(trafficLimit)) {
			trafficLimit = "";
		}
		mTrafficLimit.setText(trafficLimit);
		
		int billingDate = this.trafficData.getBillingDate();
		mStartDay.setText(String.valueOf(billingDate));
	}

	/**
	 * The checks are separate ifs, not else-ifs, and each id matches at most one branch.
	 */
	public void onClick(View view) {
		int i = view.getId();
		if (i == R.id.title_back) {
			this.finish();
		}
		if (i == R.id.confirm_text) {
			NetMonitorHelper.getExecutor().execute(new Runnable() {
				public final void run() {
					String trafficLimitString = mTrafficLimit.getText()
							.toString().replaceAll("^(0+)", "");
					if (TextUtils.isEmpty(trafficLimitString)
							|| "0".equals(trafficLimitString)) {
						trafficLimitString = "-1";
					}
					trafficData.setMonthlyQuotaMb(Long.valueOf(
							trafficLimitString).longValue());
					int i3 = Integer.valueOf(
							mStartDay.getText().toString()).intValue();
					trafficData.setBillingDate(i3);
					trafficSetting.saveMonthlyQuota(getApplicationContext(),
							trafficData);
					// The policy is applied and the broadcast is sent on the executor thread only
					// after the save, so listeners read the new quota.
					netMonitor.applyPolicy(getApplicationContext());
					Intent intent = new Intent();
					intent.setAction("com.lenovo.safecenter.net.traffic.monthinfochanged");
					sendBroadcast(intent);

				}
			});
			// The correction screen is started right after posting the save, without waiting for
			// it to finish.
			if (this.correctionNeeded) {
				Intent intent = new Intent(this, TrafficCorrectSetting.class);
				intent.putExtra("sim_slot", this.simSlot);
				intent.putExtra("correct_type", 1);
				intent.putExtra("from", 2);
				startActivity(intent);
			}
			this.finish();
		}
		if (i == R.id.start_day) {
			// Billing dates are 1-based and list indexes are 0-based: a stored date of 15
			// preselects index 14, and choosing index 14 writes "15". The preselection comes from
			// the loaded quota, not from the current text.
			final int day = this.trafficData.getBillingDate() - 1;
			final CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this);
			builder.setTitle(R.string.billing_day_title);
			builder.setSingleChoiceItems(R.array.billing_days, day, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String day2 = String.valueOf(which + 1);
					mStartDay.setText(day2);
					builder.getDialog().dismiss();
				}
			});
			// The button labelled cancel has an empty handler; a day already picked stays in the
			// text view until confirm saves it.
			builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
		}
		if (i == R.id.cancel_text) {
			finish();
		}
		
	}

}
