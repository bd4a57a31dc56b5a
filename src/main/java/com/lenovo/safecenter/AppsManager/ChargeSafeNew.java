/*
 * Shows the charge-protection screen, which has a four-row option list, a text block with this
 * month's SMS count against its limit, and a text block with outgoing and incoming call durations.
 * onCreate binds the views and fills both text blocks at once. It then registers with the shared
 * EventNotifier and loads the SMS and call statistics on a worker thread. Each onResume rebuilds
 * the list rows on a worker thread and passes them to the main-thread handler as message 2, which
 * sets the adapter. Notifier values 3 and 4 redraw the SMS and call texts, and onDestroy removes
 * the observer.
 */
package com.lenovo.safecenter.AppsManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.AppSafeFacade;
import com.lenovo.safecenter.adapter.ListEntry;
import com.lenovo.safecenter.adapter.TextListAdapter;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.CallStatistics;
import com.lenovo.safecenter.utils.EventNotifier;
import com.lenovo.safecenter.utils.NetworkUtils;
import com.lenovo.safecenter.utils.SmsStatistics;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Class Note: This class is responsible for the prevent chargeable situation display:
 * 1,prevent phone call
 * 2,send message
 * 3,3g traffic
 * 4,Wifi traffic
 * 5,send sms count
 * 6,call phone duration
 */
public class ChargeSafeNew extends Activity implements OnClickListener,Observer{

    /** 标题值 */
	private TextView titleText;
    /** 拨打电话信息值 */
	private TextView callDurationText;
    /** 收发短信限制值 */
	private TextView smsUsageText;
    /** 回退值 */
	private ImageView backButton;
    /** 设置值 */
	private ImageView settingsButton;
    /** 防扣费提醒列表 */
	private ListView optionList;
    /** 上下文 */
	private Context context;
	/**
	 * Shared notifier singleton. This activity registers in onCreate and must deregister in
	 * onDestroy, or the notifier keeps holding the finished activity.
	 */
	private EventNotifier dataModel;
	/**
	 * Rows for the option list. Each onResume worker replaces it with a new list, and the handler
	 * reads it when message 2 arrives.
	 */
	List<ListEntry> entries;
	private AppSafeFacade manager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_safe_new);
		
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.charge_safe_title);
		
		backButton = (ImageView) findViewById(R.id.back_button);
		settingsButton = (ImageView) findViewById(R.id.settings_button);
		settingsButton.setVisibility(View.VISIBLE);
		optionList = (ListView) findViewById(R.id.charge_option_list);
		
		smsUsageText = (TextView) findViewById(R.id.sms_usage_text);
		callDurationText = (TextView) findViewById(R.id.call_duration_text);
		// Both texts are filled here, before the worker below has loaded any statistics. They show
		// whatever the statistics classes hold at this moment, and later values arrive through
		// update.
		updateSmsUsage();
		updateCallDuration();
		
		backButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		optionList.setOnItemClickListener(itemClickListener);

		// Kept so the item listener can use the activity as the Context for its Intents.
		context = this;
        manager = AppSafeFacade.getInstance(this);
		getApplicationContext();
		dataModel = EventNotifier.getInstance();
		dataModel.addObserver(this);

        // The statistics load runs on its own thread, so onCreate returns without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SmsStatistics.getInstance(ChargeSafeNew.this);
                SmsStatistics.load(ChargeSafeNew.this);
                CallStatistics.getInstance(ChargeSafeNew.this);
                CallStatistics.load(ChargeSafeNew.this);
            }
        }).start();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// A ListView may only be touched on the main thread, so this worker builds the rows and
		// posts message 2 instead of setting the adapter itself. Each subtitle is the shared
		// prefix string followed by that row's title.
		new Thread()
		{
			public void run()
			{
				entries = new ArrayList<ListEntry>();
				ListEntry entry1 = new ListEntry();
                entry1.title = getString(R.string.charge_call_phone);
				entry1.subtitle = getString(R.string.charge_option_prefix)+getString(R.string.charge_call_phone);
				entries.add(entry1);
				
				ListEntry entry2 = new ListEntry();
                entry2.title = getString(R.string.charge_send_sms);
				entry2.subtitle = getString(R.string.charge_option_prefix)+ getString(R.string.charge_send_sms);
				entries.add(entry2);
				
				ListEntry entry3 = new ListEntry();
                entry3.title = getString(R.string.charge_mobile_data);
				entry3.subtitle = getString(R.string.charge_option_prefix)+ getString(R.string.charge_mobile_data);
				entries.add(entry3);
				
				ListEntry entry4 = new ListEntry();
                entry4.title = getString(R.string.charge_wifi);
				entry4.subtitle = getString(R.string.charge_option_prefix)+getString(R.string.charge_wifi);
				entries.add(entry4);
				// Message 2 is the only code the handler acts on.
				handler.sendMessage(handler.obtainMessage(2));
			}
		}.start();
        ActivityTracker.trackResume(this);
	}
	@Override
	protected void onPause()
	{
        ActivityTracker.trackPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		dataModel.deleteObserver(this);
		super.onDestroy();
	}

	@Override
    public void onClick(View v)
	{
        int i = v.getId();
        if (i == R.id.back_button) {
            finish();

        } else if (i == R.id.settings_button) {
            startActivity(new Intent(this, SmsSettingsActivity.class));
        }
    }

	/**
	 * Created as a field while the activity is constructed on the main thread, so it is bound to
	 * the main looper and handleMessage runs there.
	 */
	Handler handler = new Handler()
	{
		public final void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 2:
				optionList.setAdapter(new TextListAdapter(ChargeSafeNew.this,
						entries));
				break;
			}
		}
	};
	
	/**
	 * The row position picks the target screen and the permType extra. Position 0 opens
	 * ApplicationList with "call_phone", and positions 1, 2 and 3 open MessageBlackList with
	 * "sendmessage", "3g" and "wifi", matching the order in which onResume adds the rows.
	 */
	OnItemClickListener itemClickListener = new OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			switch (position)
			{
			case 0:
				Intent it1 = new Intent();
				it1.setClass(context, ApplicationList.class);
				it1.putExtra("permType", "call_phone");
				startActivity(it1);
				break;
			case 1:
				Intent it2 = new Intent();
				it2.setClass(context, MessageBlackList.class);
				it2.putExtra("permType", "sendmessage");
				startActivity(it2);
				break;
			case 2:
				Intent it3 = new Intent();
				it3.setClass(context, MessageBlackList.class);
				it3.putExtra("permType", "3g");
				startActivity(it3);
				break;
			case 3:
				Intent it4 = new Intent();
				it4.setClass(context, MessageBlackList.class);
				it4.putExtra("permType", "wifi");
				startActivity(it4);
				break;
			case 4:
				Intent it5 = new Intent();
				it5.setClass(context, MessageBlackList.class);
				it5.putExtra("permType", "sendmessage");
				startActivityForResult(it5, 0);
				break;
			}
		}
	};

    /** 收发短信限制更新 */
	private void updateSmsUsage() {
		// Any failure in the statistics calls is printed and the text is left as it was.
		try {
			SmsStatistics.getInstance(this);
			int usedMonthSmsNum = SmsStatistics.getMonthUsedCount();
			SmsStatistics.getInstance(this);
			int monthLimit = SmsStatistics.getMonthLimit();
			String monthusedDecribe = getString(R.string.sms_used_this_month) +
					" " + usedMonthSmsNum + " "
					+ getString(R.string.sms_unit) + "\n";
			
			// A limit of 0 means there is no monthly cap, so only the count and the no-limit
			// string are shown.
			if (monthLimit == 0) {
				monthusedDecribe += getString(R.string.sms_no_limit);
				smsUsageText.setText(monthusedDecribe);
			} else if (usedMonthSmsNum > monthLimit) {
				// The red span starts at the end of the first line, so only the over-limit tail is
				// coloured. For example, 12 used against a limit of 10 appends the over-limit
				// string with 2 in red. 7 used against 10 takes the else branch and shows 3
				// remaining, and 10 against 10 shows 0 remaining.
				int spanStart = monthusedDecribe.length();
				monthusedDecribe += getString(R.string.sms_over_limit)
						+ (usedMonthSmsNum - monthLimit)
						+ getString(R.string.sms_unit);
				
				SpannableString monthSpannable = new SpannableString(monthusedDecribe);
				ForegroundColorSpan monthSmsSpan = new ForegroundColorSpan(Color.RED);
				monthSpannable.setSpan(monthSmsSpan, spanStart,
						monthusedDecribe.length(), 0);
				smsUsageText.setText(monthSpannable);
				
			} else {
				monthusedDecribe += getString(R.string.sms_remaining)
						+ (monthLimit - usedMonthSmsNum)
						+ getString(R.string.sms_unit);
				smsUsageText.setText(monthusedDecribe);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /** 电话拨打信息更新 */
	private void updateCallDuration() {
		try {
			String dayDescribe = "";
			CallStatistics.getInstance(this);
			int incoming = CallStatistics.getIncomingDuration();
			CallStatistics.getInstance(this);
			int outgoing = CallStatistics.getOutgoingDuration();

			// Builds two lines, outgoing first and incoming second, each duration formatted by
			// NetworkUtils.formatDuration.
			dayDescribe += getString(
                    R.string.call_outgoing_label) +
					" " + NetworkUtils.formatDuration(this, outgoing)
					+ "\n" + getString(R.string.call_incoming_label) + " "
					+ NetworkUtils.formatDuration(this, incoming);

			callDurationText.setText(dayDescribe);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void update(Observable observable, Object data)
	{
		// Only Integer payloads are handled. A value of 3 refreshes the SMS text, 4 refreshes the
		// call text, and any other value is ignored.
		if (data instanceof Integer) {
			switch ((Integer) data) {
			case 3:
				updateSmsUsage();
				break;
			case 4:
				updateCallDuration();
				break;
			default:
				break;
			}
		}

	}
}
