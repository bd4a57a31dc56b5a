/*
 * Shows the monthly mobile-data state for one SIM slot: the remaining or exceeded amount, today's
 * usage, the monthly limit, the operator and a progress circle. onCreate reads the slot from the
 * launching intent, binds the views, calls refreshUi once, and registers a receiver for the
 * month-info-changed broadcast that calls refreshUi again; onDestroy unregisters it. refreshUi
 * reads the SIM, the traffic reader and the quota settings from NetMonitorManager, then picks one
 * of three states: no SIM, no limit set, or limit set. onClick routes taps to other screens, to
 * the traffic-correction flow, or to switching between slot 0 and 1. The fields simSlot, simInfo
 * and percent are shared by all of these paths.
 */
package com.lenovo.safecenter.net.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.net.support.CircleProgressCustomView;
import com.lenovo.safecenter.net.support.TrafficUtils;
import com.lenovo.safecenter.net.traffic.TrafficPrefs;

import zenderen.modulelib.netmonitor.NetMonitorManager;
import zenderen.modulelib.netmonitor.NetSettingsAccessor;
import zenderen.modulelib.netmonitor.TrafficQuotaReader;
import zenderen.modulelib.netmonitor.sms.MonthlyQuota;
import zenderen.modulelib.netmonitor.task.NetworkUtil;
import zenderen.modulelib.sim.MobileProviderInfo;
import zenderen.modulelib.sim.SimcardInfo;
import com.lenovo.safecenter.R;

public class TrafficMainUi extends Activity implements OnClickListener {

	private TextView freeTrafficText;
	private ImageView backButton; 	//title bar back button
	private TextView titleText; 	//title bar text
	private ImageView settingsButton; 	//title bar settings button

	/**
	 * Starts as the value from getProgressPercent; refreshUi overwrites it with 0 when no SIM is
	 * found and with -1 when no limit is set, and passes it to the progress circle.
	 */
	private int percent;			//progress percent
	private TextView statusText; 	//status (ready to use, exceeding)
	private TextView todayUsedText;		//today's usage
	private TextView monthLimitText;		//monthly limit
	private Button setupButton; 		//setup button, shown when no limit is set
	private RelativeLayout detailLayout;	//show detail layout
	private RelativeLayout filterLayout;	//filter layout

	private LinearLayout limitLayout;		//layout for content with limit set below the progress circle, can hide when it is not set
	private LinearLayout usageLayout;		//layout for content with usage below the progress circle, can hide when it is not set
    private CircleProgressCustomView progressView = null;
    
    private boolean hasSim;
    private NetMonitorManager netMonitor;
    private TrafficUtils trafficHelper;
    private SimcardInfo simInfo;

    private TrafficChangeReceiver mMonthInfoReceiver;
    private Context context;
    private TextView operatorText;
    private TextView monthHintText;
    private ImageView simSwitchButton;
    /**
     * Holds only 0 or 1: it comes from the "sim_slot" extra (0 when absent) and the SIM switch
     * button flips it.
     */
    private int simSlot;
    private ImageView progressRing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.traffic_main);
        this.context = this;
        this.netMonitor = NetMonitorManager.getInstance();
        this.trafficHelper = new TrafficUtils();
        this.simSlot = getIntent().getIntExtra("sim_slot", 0);
        // This flag, taken from isNetMonitorSupported, hides the SIM switch below and the operator
        // text in refreshUi when false.
        this.hasSim = this.netMonitor.isNetMonitorSupported(context);
		this.backButton = (ImageView)findViewById(R.id.title_back);
		this.settingsButton = (ImageView)findViewById(R.id.title_settings);
		this.titleText = (TextView)findViewById(R.id.title_text);
		this.titleText.setText(R.string.traffic_title);
		this.settingsButton.setVisibility(View.VISIBLE);
		this.todayUsedText = (TextView)findViewById(R.id.today_used);
		this.monthLimitText = (TextView)findViewById(R.id.month_limit);
		this.setupButton = (Button)findViewById(R.id.setup_button);
		detailLayout = (RelativeLayout) findViewById(R.id.detail_layout);
		filterLayout = (RelativeLayout) findViewById(R.id.filter_layout);

		setupButton.setOnClickListener(this);
		filterLayout.setOnClickListener(this);
		detailLayout.setOnClickListener(this);
		this.backButton.setOnClickListener(this);
		this.settingsButton.setOnClickListener(this);
		
		this.operatorText = (TextView)findViewById(R.id.operator_text);
		this.monthHintText = (TextView)findViewById(R.id.correct_traffic);
		this.monthHintText.setOnClickListener(this);
		
		this.simSwitchButton = (ImageView)findViewById(R.id.sim_switch);
		this.simSwitchButton.setOnClickListener(this);

		this.freeTrafficText = (TextView)findViewById(R.id.free_traffic);
		this.statusText = (TextView)findViewById(R.id.traffic_status);

		this.limitLayout = (LinearLayout)findViewById(R.id.limit_layout);
		this.usageLayout = (LinearLayout)findViewById(R.id.usage_layout);

		this.progressView = (CircleProgressCustomView)findViewById(R.id.circle_progress);

		// The icon tracks the slot, so it is set again whenever the SIM switch button changes
		// simSlot.
		simSwitchButton.setBackgroundResource(simSlot == 0 ? R.drawable.sim_one_icon : R.drawable.sim_two_icon);
		if (!hasSim) {
			simSwitchButton.setVisibility(View.INVISIBLE);
		}
		
		this.progressRing = (ImageView)findViewById(R.id.progress_ring);
		
		// The first refresh runs before the receiver exists, so the screen is filled even if no
		// broadcast ever arrives.
		refreshUi(); //update the page
		
		if (mMonthInfoReceiver == null) {
			mMonthInfoReceiver = new TrafficChangeReceiver();
		}
		IntentFilter monthInfoFilter = new IntentFilter();
        monthInfoFilter.addAction("com.lenovo.safecenter.net.traffic.monthinfochanged");
        // Each onCreate registers the receiver once, and onDestroy unregisters that same instance.
        registerReceiver(mMonthInfoReceiver, monthInfoFilter);

	}

	@Override
	protected void onDestroy() { 
		context = null;
		netMonitor = null;
		unregisterReceiver(mMonthInfoReceiver);
		super.onDestroy();
	}
	
	/**
	 * Any broadcast with the month-info-changed action, such as the one TrafficMonthInfoSetting
	 * sends after saving, reruns refreshUi so the new limit shows without reopening the screen.
	 */
	private final class TrafficChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context arg0, Intent arg1) {
        	refreshUi();
        }
    }

	/**
	 * Reloads simInfo for the current slot each time it runs, so a slot switch or a saved setting
	 * is picked up. The quota and today's usage are read before the SIM check, and a quota of -1
	 * is what marks "no limit set".
	 */
	private void refreshUi() {
		this.simInfo = this.netMonitor.getSimcardInSlot(this.context, this.simSlot, true);
		TrafficQuotaReader trafficStats = this.netMonitor.getTrafficStats(context, simInfo);
		this.percent = trafficStats.getProgressPercent(context);

		NetSettingsAccessor localNetSettingsAccessor = this.netMonitor.getTrafficSetting(simInfo);
        MonthlyQuota quota = localNetSettingsAccessor.getMonthlyQuota(context);
        String str1 = String.valueOf(quota.getMonthlyQuotaMb());
        String str2 = Formatter.formatShortFileSize(this, trafficStats.getTodayUsedTraffic(context));

        // No SIM wins over everything else: the setup layout is shown with progress 0 and the
        // usage figures are left hidden.
        if (simInfo == null) { //no sim card found
            this.percent = 0;
        	showSetupState(this.percent);
        	this.freeTrafficText.setTextColor(Color.parseColor("#20ac12"));
    		this.statusText.setTextColor(Color.parseColor("#20ac12"));
    		this.freeTrafficText.setText(R.string.no_sim_card);

        } else if ("-1".equals(str1)) { //monthly limit not set
            this.percent = -1;
        	showSetupState(this.percent);
        	this.freeTrafficText.setTextColor(Color.parseColor("#20ac12"));
    		this.statusText.setTextColor(Color.parseColor("#20ac12"));
    		this.freeTrafficText.setText(R.string.limit_not_set);

        } else { //monthly limit set
        	// A quota of 500, for example, is shown as "500MB".
        	this.monthLimitText.setText(str1 + "MB");
        	this.todayUsedText.setText(str2);

        	this.setupButton.setVisibility(View.GONE);
        	this.statusText.setVisibility(View.VISIBLE);
		this.limitLayout.setVisibility(View.VISIBLE);
		this.usageLayout.setVisibility(View.VISIBLE);

		// These two are made visible first, because showSetupState may have hidden them on an
		// earlier refresh.
		this.operatorText.setVisibility(View.VISIBLE);
		this.monthHintText.setVisibility(View.VISIBLE);
		    
		if (!hasSim) {
			this.operatorText.setVisibility(View.GONE);
		} else {
			try {
				TextView textView = this.operatorText;
				MobileProviderInfo info = this.simInfo.getMobileProviderInfo();
				String operatorName;
                if (info.operator == MobileProviderInfo.MobileOperator.CHINA_TELECOM) {
                	operatorName = getString(R.string.operator_telecom);
                } else if (info.operator == MobileProviderInfo.MobileOperator.CHINA_UNICOM) {
                	operatorName = getString(R.string.operator_unicom);
                } else {
                	operatorName =  getString(R.string.operator_default);
                }
				// Appends the default-SIM label only when this slot is the one getFirstSimcard
				// returns. For example, if slot 0 holds the first card, slot 0 shows
				// "operator(default)" and slot 1 shows only the operator name.
				SimcardInfo defaultSimcard = this.netMonitor.getFirstSimcard(this.context);
				if (hasSim && (this.simSlot == defaultSimcard.getSlot())) {
					operatorName = operatorName + "(" + getString(R.string.default_sim) + ")";
				}
				textView.setText(operatorName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        // A negative free amount means the month's limit is exceeded. It is negated so the text
        // shows the overage: a free value of -50 MB is displayed as 50 MB beside the over-limit
        // status.
        long localUsedTraffic = trafficStats.getMonthFreeTraffic(context);
        if (localUsedTraffic < 0L) { // over month limit
        	localUsedTraffic = -localUsedTraffic;
        	this.statusText.setText(R.string.over_limit);
        	this.freeTrafficText.setTextColor(Color.parseColor("#cd3737"));
    		this.statusText.setTextColor(Color.parseColor("#cd3737"));
        } else if (this.percent < 90) { //traffic is used less than 90%
        	this.statusText.setText(R.string.remaining);
        	this.freeTrafficText.setTextColor(Color.parseColor("#20ac12"));
    		this.statusText.setTextColor(Color.parseColor("#20ac12"));
        } else { //traffic is used more than 90%,but not over the limit.
        	this.statusText.setText(R.string.remaining);
        	this.freeTrafficText.setTextColor(Color.parseColor("#ff8000"));
    		this.statusText.setTextColor(Color.parseColor("#ff8000"));
        }
        this.freeTrafficText.setText(Formatter.formatFileSize(this.context, localUsedTraffic));
        
        progressView.setProgress(this.percent);
	}
	   // Clamps the percent to 100 so the ring turns at most 270 degrees. For example, a percent
	   // of 40 gives 40 * 270 / 100 = 108 degrees, and a percent of 150 gives 270.
	   ImageView progressImage = this.progressRing;
	    int progressNum = this.percent;
	    
        if (progressNum > 100) {
        	progressNum = 100;
        }
    	progressImage.setVisibility(View.VISIBLE);
    
    	RotateAnimation rotateAnim = new RotateAnimation(0, progressNum * 270.0f / 100.0f, 
    			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    	rotateAnim.setDuration(1 * 1000);
    	LinearInterpolator lin = new LinearInterpolator();  
		rotateAnim.setInterpolator(lin);  
		// Fill-after keeps the ring at its final angle once the one-second rotation ends, instead
		// of snapping back to 0.
		rotateAnim.setFillEnabled(true); 
		rotateAnim.setFillAfter(true); 
    	progressImage.startAnimation(rotateAnim);
       Log.i("newui", "mProgress ="+percent);
		}
	/**
	 * Switches to the "needs setup" layout: the setup button is shown, the status, limit, usage,
	 * operator and correction views are hidden, and the circle is set to the given progress (0 for
	 * no SIM, -1 for no limit).
	 */
	private void showSetupState(int progress) {
    	this.setupButton.setVisibility(View.VISIBLE);
    	this.statusText.setVisibility(View.GONE);
    	this.limitLayout.setVisibility(View.GONE);
    	this.usageLayout.setVisibility(View.GONE);
		this.operatorText.setVisibility(View.GONE);
		this.monthHintText.setVisibility(View.GONE);
		this.progressView.setProgress(progress);
	}

	/**
	 * Dispatches on the tapped view's id; each branch handles one control.
	 */
	public void onClick(View view) {
				
		int id = view.getId();		
		if (id == R.id.setup_button) { //setup button
			TrafficUtils.startTrafficSetting(simInfo, 2, this.context);
		
		} else if (id == R.id.detail_layout) { //used traffic detail
    		// Queries the slot again with the flag set to false and opens the daily detail screen
    		// for this slot only when a card is returned; otherwise it shows a toast.
    		SimcardInfo defaultSimcard = netMonitor.getSimcardInSlot(this, simSlot, false);
    		if (defaultSimcard != null) {
    			Intent showDetailIntent = new Intent(this, TrafficDailyDetailUi.class);
    			showDetailIntent.putExtra("sim_slot", simSlot);
        		startActivity(showDetailIntent);
    		} else {
    			Toast.makeText(this, R.string.detail_no_sim, Toast.LENGTH_LONG).show();
    		}
        
        } else if (id == R.id.filter_layout) { //filter
			Intent i = new Intent(this, NetFilter.class);
			startActivity(i);
        
        } else if (id == R.id.title_back) { // title back button
        	// The activity is finished first. When it was opened from a notification, the main tab
        	// activity is then started, so back does not leave the user outside the app.
        	this.finish();
    		boolean fromNotfication = getIntent().getBooleanExtra("from_notfication", false);
        	if (fromNotfication) {
            	Intent intent = new Intent();
        		intent.setClassName(this.context, "com.lenovo.safecenter.MainTab.ZendeRenMainActivity");
        		startActivity(intent);
        	}		
		
        } else if (id == R.id.title_settings) { // title settings button

			Intent i = new Intent(this, NetSetting.class);
			// Only slot 1 is passed explicitly; for slot 0 the settings screen gets no "sim_slot"
			// extra.
			if (simSlot == 1) {
				i.putExtra("sim_slot", 1);
			}
			startActivity(i);
		
		} else if (id == R.id.correct_traffic) { // correct traffic usage
			// The traffic correction needs a network connection and a SIM in this slot, and it is
			// rate-limited. Without a connection, a wireless-settings dialog is shown instead.
			boolean connectStatus = NetworkUtil.isAnyNetworkConnected(this.context);
			if (!connectStatus) {
				TrafficUtils.showWirelessSettingsDialog(this.context);
				return;
			}
			Context context = this.context;
			SimcardInfo simcardInSlot = netMonitor.getSimcardInSlot(this.context, this.simSlot, true);
	    	if (simcardInSlot == null) {
	    		NetMonitorManager netMonitorManager = NetMonitorManager.getInstance();
				// Below API 14, when a card exists in slot 1 but none was found here, the toast
				// reports an unsupported second SIM instead of "no SIM". The literal 1 is
				// Toast.LENGTH_LONG.
				if (Build.VERSION.SDK_INT < 14 && netMonitorManager.hasSimcard(context) && netMonitorManager.getSimcardInSlot(context, 1, false) != null) {
					Toast.makeText(context, R.string.second_sim_unsupported, 1).show();
					return;
				}
				Toast.makeText(context, R.string.correct_no_sim, 1).show();
	    	    return;
	    	}
	    	
    		final TrafficPrefs trafficPrefs = TrafficPrefs.create(context);
    		long lastCorrectTime = trafficPrefs.getLastCorrectTime();
    		long currentTimeMillis = System.currentTimeMillis();
    		// Allows one correction every 120000 ms (two minutes). For example, a tap 90 seconds
    		// after the last correction gets the too-frequent toast.
    		if (currentTimeMillis - lastCorrectTime >= 120000L) {
    			final SimcardInfo simcard = simcardInSlot;
    			MobileProviderInfo providerInfo = simcard.getMobileProviderInfo();
    			final Context context2 = context;
    			// With complete provider info, the correction either starts at once, when the
    			// notice preference is set, or after a confirmation dialog. Incomplete info opens
    			// TrafficCorrectSetting with correct_type 1 instead.
    			if (TrafficUtils.isProviderInfoComplete(providerInfo)) {
    				final TrafficPrefs noticePrefs = TrafficPrefs.create(context2);
    		    	if (noticePrefs.isCorrectNotice()) {
    					Toast.makeText(context2, R.string.correct_started, 1).show();
    					noticePrefs.saveCorrectTime();
    					NetMonitorManager.getInstance().resetSimPolicy(context2, simcard);
    				} else {
    	    			View inflate = LayoutInflater.from(context2).inflate(R.layout.correct_notice_dialog, null);
    		        	final ImageView checkView = (ImageView)inflate.findViewById(R.id.notice_check);
    		        	checkView.setOnClickListener(new OnClickListener() {

    		    			public final void onClick(View paramView) {
    		    				// Each tap flips the stored notice preference and the check icon
    		    				// together, so choosing it skips this dialog on later corrections.
    		    				boolean mChecked = !noticePrefs.isCorrectNotice();
    		    		    	checkView.setBackgroundResource( mChecked ? 
    		    		    			R.drawable.check_on : R.drawable.check_off);
    		    		    	noticePrefs.setCorrectNotice(mChecked);
    		    				}
    		    			});
    		    		CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(context2);
    		    		builder.setTitle(R.string.correct_dialog_title);
    		    		builder.setCustomView(inflate);
    		    		
    		    		builder.setPositiveButton(R.string.correct_confirm, new DialogInterface.OnClickListener() {
    						public final void onClick(DialogInterface dialog, int which) {
    							Toast.makeText(context2, R.string.correct_started, Toast.LENGTH_LONG).show();
    							// The time is saved before resetSimPolicy, so the two-minute
    							// window is counted from the moment the user confirms.
    							noticePrefs.saveCorrectTime();
    							NetMonitorManager.getInstance().resetSimPolicy(context2, simcard);
    						}
    					});
    		    		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

    						public final void onClick(DialogInterface dialog,
    								int which) {
    							return;
    						}
    					});
    		    		builder.show();
    		    	}
    	    		
    			
    			} else {
    		    	Intent intent = new Intent();
    		        intent.putExtra( "sim_slot", simcard.getSlot());
    		        intent.putExtra("correct_type" , 1);
    		        intent.setClassName( context, "com.lenovo.safecenter.net.ui.TrafficCorrectSetting");
    		        context.startActivity(intent);
    			}
    		} else {
    			// A zero or negative difference (the clock is at or before the stored time) stores
    			// the current time again before the too-frequent toast.
    			if (currentTimeMillis - lastCorrectTime <= 0L) {
    				trafficPrefs.saveCorrectTime();
    			}
    			Toast.makeText(context, R.string.correct_too_frequent, 1).show();
    		}
		    	
			} else if (id == R.id.sim_switch) { // change sim slot
				// Flips between slot 0 and 1, updates the icon, and then lets refreshUi reload the
				// card and redraw for the new slot.
				if (simSlot == 0) {
					simSlot = 1;
				} else {
					simSlot = 0;
				}
				
				this.simInfo = this.netMonitor.getSimcardInSlot(context, simSlot, true);
				simSwitchButton.setBackgroundResource(simSlot == 0 ? R.drawable.sim_one_icon : R.drawable.sim_two_icon);
				
				refreshUi();
			} 
    }
	
	/**
	 * Back from a notification launch finishes and starts the "com.lenovo.safecenter.mainTab"
	 * action, returning true to consume the key; all other keys use the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool;

		if ((keyCode == KeyEvent.KEYCODE_BACK) && getIntent().getBooleanExtra("from_notfication", false)){
			finish();
			Intent intent = new Intent("com.lenovo.safecenter.mainTab");
			startActivity(intent);
			bool = true;
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}

}
