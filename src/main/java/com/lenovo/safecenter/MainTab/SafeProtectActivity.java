/*
 * Shows a home screen of five protection tiles and a virus status panel, and opens the matching
 * screen when a tile or the panel button is tapped. onCreate reads the screen height first,
 * because every painter picks the plain or "_m" drawable by comparing it with 800, then initdata
 * fills the tile arrays that initView and the refresh methods index by tile number 0 to 4. Tile
 * texts come from Const switch states and SafeCenterService counters. The virus panel comes from
 * HttpUtils.execService queries plus two flags that only update sets. ZendeRenObservable pushes
 * Integer codes into update until onDestroy unregisters the activity, and a background thread
 * starts the two support services if they are not already running.
 */
package com.lenovo.safecenter.MainTab;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.safecenter.AppsManager.ChargeSafe;
import com.lenovo.safecenter.AppsManager.PermissionControl;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.antivirus.utils.HttpUtils;
import com.lenovo.safecenter.antivirus.views.FullSystemScanActivity;
import com.lenovo.safecenter.antivirus.views.ShowVirusActivity;
import com.lenovo.safecenter.support.SafeCenterService;
import com.lenovo.safecenter.support.SecurtyService;
import com.lenovo.safecenter.utils.Const;
import com.lenovo.safecenter.utils.DialogUtil;
import com.lenovo.safecenter.utils.ZendeRenObservable;
import com.lenovo.safecenter.utils.TrackEvent;
import com.lenovo.safecenter.utils.WflUtils;
import com.lenovo.safecenter.utils.traffic4.TrafficUtils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as its own click listener for the five tiles and the panel button, and as an Observer so
 * refresh codes can repaint single tiles without rebuilding the screen.
 */
public class SafeProtectActivity extends Activity implements View.OnClickListener,Observer{
	private RelativeLayout mProtect_traffic_item;
	private RelativeLayout mProtect_peep_item;
	private RelativeLayout mProtect_harass_item;
	private RelativeLayout mProtect_virus_item;
	private RelativeLayout mProtect_thief_item;
	/**
	 * Default "switch on" texts, read by tile index, so the resource array needs at least five
	 * entries in the same order as mDetailTextViews.
	 */
	private String[] mDefaultDetailCheckBoxOn;
	/**
	 * Detail TextView ids in tile order: index 0 traffic, 1 peep, 2 harass, 3 virus, 4 thief; the
	 * same index is used in isSwitchChecked and mDefaultDetailCheckBoxOn.
	 */
	private int[] mDetailTextViews;
	/**
	 * Parallel to mDetailTextViews and refilled from Const before each tile repaint, so it never
	 * holds stale switch states for long.
	 */
	private boolean[] isSwitchChecked;
	private ZendeRenObservable mZendeRenObservable;
	private DialogUtil du;
	/**
	 * Raw pixel height of the default display; 800 or more selects the full-size drawables,
	 * anything smaller selects the "_m" ones.
	 */
	private int mScreenHeight;
	/**
	 * Set only by the background thread in isServiceStart once SecurtyService is found among
	 * running services.
	 */
	protected boolean isSecurityRunning;
	protected boolean isRunScriptSuccess = false;
	/**
	 * Recomputed at the top of every refreshKillVirus; onClick reads it to choose between the
	 * virus list and a full scan.
	 */
	private boolean hasVirus = false;
	/**
	 * Together with isScanedVirus this picks the panel message when no infected package is
	 * reported; only update codes 17 to 19 change them after onCreate, and a killed state wins
	 * over a scanned one.
	 */
	private boolean isKilledVirus = false;
	private boolean isScanedVirus = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safeprotect_layout);
		du = new DialogUtil();
		
		WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
		// For example, a 480x854 display gives 854 and the full-size art, while 320x480 gives 480
		// and the "_m" art.
		mScreenHeight = display.getHeight();
		Log.i("wu0wu","mScreenHeight=" + mScreenHeight);
		if(mScreenHeight>=800){
			Log.i("wu0wu","mScreenHeight>=800");
		}else{
			Log.i("wu0wu","mScreenHeight<800");
		}
		
		initTopBar();
		
		// initdata must run before initView, because initView's refresh calls index
		// mDetailTextViews and isSwitchChecked, which are still null until initdata creates them.
		initdata();
		
		initView();
		
		TrafficUtils.statsTrafficMobileInLimit(this);

		isSecurityRunning = false;
		isKilledVirus = false;
		isScanedVirus = false;
		// The running-service lookup runs off the UI thread; isServiceStart touches no views, so
		// it can run there without a Handler.
		new Thread(){
			public void run(){
				isServiceStart();
			};
		}.start();
	}
	
	private void initTopBar(){
		((TextView)findViewById(R.id.txt_title)).setText(R.string.safecenter);
	}
	
	private void initdata(){
		// This activity registers as an observer of the shared ZendeRenObservable, which sends the
		// refresh codes handled in update.
		mZendeRenObservable = ZendeRenObservable.get(getApplicationContext());
		mZendeRenObservable.addObserver(this);
		
		// Indexed directly by tile number in refreshDetailText, so it must keep the tile order.
		mDefaultDetailCheckBoxOn = getResources().getStringArray(R.array.manage_behavior);
		
		mDetailTextViews = new int[]{R.id.detail_protect_traffic,R.id.
				detail_protect_peep,R.id.detail_protect_harass,R.id.detail_protect_virus,R.id.detail_protect_thief};
		isSwitchChecked = new boolean[mDetailTextViews.length];
		
		getFiveProtectSwitchState();
	}
	
	/**
	 * Fills the five slots in tile order from Const; only the virus getter needs a Context.
	 */
	private void getFiveProtectSwitchState(){
		isSwitchChecked[0] = Const.getProtectTrafficSwitchState();
		isSwitchChecked[1] = Const.getProtectPeepSwitchState();
		isSwitchChecked[2] = Const.getProtectHarassSwitchState();
		isSwitchChecked[3] = Const.getProtectVirusSwitchState(this);
		isSwitchChecked[4] = Const.getProtectThiefSwitchState();
	}
	
	private void initView(){
		mProtect_traffic_item = (RelativeLayout)findViewById(R.id.protect_traffic_parent);
		mProtect_peep_item = (RelativeLayout)findViewById(R.id.protect_peep_parent);
		mProtect_harass_item = (RelativeLayout)findViewById(R.id.protect_harass_parent);
		mProtect_virus_item = (RelativeLayout)findViewById(R.id.protect_virus_parent);
		mProtect_thief_item = (RelativeLayout)findViewById(R.id.protect_thief_parent);
		
		TextView b = (TextView)findViewById(R.id.button_virus_home_page);
		b.setOnClickListener(this);
		mProtect_traffic_item.setOnClickListener(this);
		mProtect_peep_item.setOnClickListener(this);
		mProtect_harass_item.setOnClickListener(this);
		mProtect_virus_item.setOnClickListener(this);
		mProtect_thief_item.setOnClickListener(this);
		
		// Backgrounds are painted first, then tile texts, then the virus panel, which queries the
		// virus service.
		setFiveProtectBgAndIcon();
		refreshFiveProtectDetail();
		refreshKillVirus();
	}
	
	/**
	 * Each tile and icon gets either its normal or its "_m" drawable, chosen by the same 800 pixel
	 * cutoff used everywhere else.
	 */
	private void setFiveProtectBgAndIcon(){
		ImageView mProtect_traffic_icon = (ImageView)findViewById(R.id.icon_protect_traffic);
		ImageView mProtect_peep_icon = (ImageView)findViewById(R.id.icon_protect_peep);
		ImageView mProtect_harass_icon = (ImageView)findViewById(R.id.icon_protect_harass);
		ImageView mProtect_virus_icon = (ImageView)findViewById(R.id.icon_protect_virus);
		ImageView mProtect_thief_icon = (ImageView)findViewById(R.id.icon_protect_thief);
		if(mScreenHeight>=800){
			Log.i("wu0wu","setFiveProtectBgAndIcon mScreenHeight>=800");
			mProtect_traffic_icon.setBackgroundResource(R.drawable.moneysafe);
			mProtect_peep_icon.setBackgroundResource(R.drawable.privacy);
			mProtect_harass_icon.setBackgroundResource(R.drawable.interception);
			mProtect_virus_icon.setBackgroundResource(R.drawable.anti_virus);
			mProtect_thief_icon.setBackgroundResource(R.drawable.again_theft);
			mProtect_traffic_item.setBackgroundResource(R.drawable.home_page_item_bg_selector);
			mProtect_peep_item.setBackgroundResource(R.drawable.home_page_item_bg_selector);
			mProtect_harass_item.setBackgroundResource(R.drawable.home_page_item_bg_selector);
			mProtect_virus_item.setBackgroundResource(R.drawable.home_page_item_bg_selector);
			mProtect_thief_item.setBackgroundResource(R.drawable.home_page_item_bg_selector);
		}else{
			Log.i("wu0wu","setFiveProtectBgAndIcon mScreenHeight<800");
			mProtect_traffic_icon.setBackgroundResource(R.drawable.moneysafe_m);
			mProtect_peep_icon.setBackgroundResource(R.drawable.privacy_m);
			mProtect_harass_icon.setBackgroundResource(R.drawable.interception_m);
			mProtect_virus_icon.setBackgroundResource(R.drawable.anti_virus_m);
			mProtect_thief_icon.setBackgroundResource(R.drawable.again_theft_m);
			mProtect_traffic_item.setBackgroundResource(R.drawable.home_page_item_bg_selector_m);
			mProtect_peep_item.setBackgroundResource(R.drawable.home_page_item_bg_selector_m);
			mProtect_harass_item.setBackgroundResource(R.drawable.home_page_item_bg_selector_m);
			mProtect_virus_item.setBackgroundResource(R.drawable.home_page_item_bg_selector_m);
			mProtect_thief_item.setBackgroundResource(R.drawable.home_page_item_bg_selector_m);
		}
	}
	
	@Override
	protected void onResume() {
		// The virus count and scan time are queried again on every resume, so the panel reflects
		// scans or kills done in the screens this activity opened.
		refreshKillVirus();
		TrackEvent.trackResume(this);		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		TrackEvent.trackPause(this);
		super.onPause();
	}	
	
	@Override
	protected void onDestroy() {
		// Removing the observer here stops the shared observable from holding on to this activity
		// after it is destroyed.
		mZendeRenObservable.deleteObserver(this);
		super.onDestroy();
	}
	
	/**
	 * Decision order: any reported infection gives a red panel with the count; otherwise the
	 * killed flag, then the scanned flag, then the age of the last scan in days: 10 or more is
	 * red, 4 to 9 is orange, and 0 to 3 is green.
	 */
	private void refreshKillVirus(){
		hasVirus = false;
		View vb = findViewById(R.id.virus_home_page_bg);
		TextView vd = (TextView)findViewById(R.id.detail_virus_home_page);
		TextView b = (TextView)findViewById(R.id.button_virus_home_page);
		int infectedSize = getVirusCount();
		// Infected packages outrank both flags, so a stale "killed" state never hides a fresh
		// count.
		if(infectedSize!=0){
			hasVirus =true;
			String content = String.format(getString(R.string.detail3_has_virus_home_page),infectedSize);
            SpannableString ss=new SpannableString(content);
            // The three spans cover the first N characters, where N is the number of digits, for
            // example 0 to 2 for a count of 12; they land on the number only when the formatted
            // string starts with it.
            ss.setSpan(new AbsoluteSizeSpan(48), 0, 0+String.valueOf(infectedSize).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//字体大小
            ss.setSpan(new ForegroundColorSpan(Color.RED), 0, 0+String.valueOf(infectedSize).length(), 0);//字体前景色
            ss.setSpan(new StyleSpan(Typeface.ITALIC), 0, 0+String.valueOf(infectedSize).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //字体斜体
            vd.setText(ss);
            vd.setTextColor(getResources().getColor(R.color.black2));
            b.setText(getString(R.string.now_kill_virus_home_page));
			if(mScreenHeight>=800){
				Log.i("wu0wu","setFiveProtectBgAndIcon mScreenHeight>=800");
				vb.setBackgroundResource(R.drawable.virus_status_red);
			}else{
				vb.setBackgroundResource(R.drawable.virus_status_red_m);
			}
		}else{
			b.setText(getString(R.string.button_kill_virus_home_page));
			if(isKilledVirus){
				refreshForKilledVirus();
			}else if(isScanedVirus){
				refreshScanedNoVirus();
			}else{
				// Example: a scan 5 days and 20 hours ago gives day 5, which selects the orange
				// branch with the 4 to 9 day text.
				int day = getScanedVirusTimeFromToday();
				vd.setTextColor(getResources().getColor(R.color.black2));
				if(day>9){
					String content = String.format(getString(R.string.detail10_virus_home_page),day);
		            SpannableString ss=new SpannableString(content);
		            ss.setSpan(new AbsoluteSizeSpan(48), 0, 0+String.valueOf(day).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//字体大小
		            ss.setSpan(new ForegroundColorSpan(Color.RED), 0, 0+String.valueOf(day).length(), 0);//字体前景色
		            ss.setSpan(new StyleSpan(Typeface.ITALIC), 0, 0+String.valueOf(day).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //字体斜体
		            vd.setText(ss);
		            b.setText(getString(R.string.button_kill_virus_home_page));
					if(mScreenHeight>=800){
						Log.i("wu0wu","refreshKillVirus mScreenHeight>=800");
						vb.setBackgroundResource(R.drawable.virus_status_red);
					}else{
						vb.setBackgroundResource(R.drawable.virus_status_red_m);
					}
		        }else if(day>3){
		        	String content = String.format(getString(R.string.detail4_9_virus_home_page),day);
		            SpannableString ss=new SpannableString(content);
		            ss.setSpan(new AbsoluteSizeSpan(48), 0, 0+String.valueOf(day).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//字体大小
		            ss.setSpan(new ForegroundColorSpan(Color.RED), 0, 0+String.valueOf(day).length(), 0);//字体前景色
		            ss.setSpan(new StyleSpan(Typeface.ITALIC), 0, 0+String.valueOf(day).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //字体斜体
		            vd.setText(ss);
		            b.setText(getString(R.string.button_kill_virus_home_page));
		            if(mScreenHeight>=800){
						Log.i("wu0wu","refreshKillVirus mScreenHeight>=800");
		            	vb.setBackgroundResource(R.drawable.virus_status_orange);
		            }else{
		            	vb.setBackgroundResource(R.drawable.virus_status_orange_m);
		            }
		        }else{
		    		String content1 = getString(R.string.detail3_no_virus_home_page1);
		    		String content2 = getString(R.string.detail3_no_virus_home_page2);
		    		vd.setTextColor(getResources().getColor(R.color.green1));
		            SpannableString ss=new SpannableString(content1+content2);
		            // Only the first string is enlarged, to 45; the second string keeps the
		            // TextView's own size.
		            ss.setSpan(new AbsoluteSizeSpan(45), 0, 0+content1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//字体大小
		            vd.setText(ss);
		            b.setText(getString(R.string.button_kill_virus_home_page));
		    		if(mScreenHeight>=800){
						Log.i("wu0wu","refreshKillVirus mScreenHeight>=800");
						vb.setBackgroundResource(R.drawable.virus_status_green);
					}else{
						vb.setBackgroundResource(R.drawable.virus_status_green_m);
					}
		        }
			}			
		}
	}
	
	/**
	 * Sets only the panel text and background; the caller has already set the button text before
	 * calling it.
	 */
	private void refreshForKilledVirus(){
		hasVirus =false;
		TextView vd = (TextView)findViewById(R.id.detail_virus_home_page);
		View vb = findViewById(R.id.virus_home_page_bg);
		String content1 = getString(R.string.detail3_killed_virus_home_page);
		vd.setTextColor(getResources().getColor(R.color.black2));
		if(mScreenHeight>=800){
			Log.i("wu0wu","refreshKillVirus mScreenHeight>=800");
        	vb.setBackgroundResource(R.drawable.virus_status_green);
        }else{
        	vb.setBackgroundResource(R.drawable.virus_status_green_m);
        }
        vd.setText(content1);
	}
	
	/**
	 * Same layout as the 0 to 3 day green branch, but uses the "scanned" strings; it is chosen
	 * after update receives code 17.
	 */
	private void refreshScanedNoVirus(){
		hasVirus =false;
		TextView vd = (TextView)findViewById(R.id.detail_virus_home_page);
		View vb = findViewById(R.id.virus_home_page_bg);
		String content1 = getString(R.string.detail3_scaned_no_virus_home_page1);
		String content2 = getString(R.string.detail3_scaned_no_virus_home_page2);
		vd.setTextColor(getResources().getColor(R.color.green1));
        SpannableString ss=new SpannableString(content1+content2);
        ss.setSpan(new AbsoluteSizeSpan(45), 0, 0+content1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//字体大小
        vd.setText(ss);
    	if(mScreenHeight>=800){
			Log.i("wu0wu","refreshKillVirus mScreenHeight>=800");
        	vb.setBackgroundResource(R.drawable.virus_status_green);
        }else{
        	vb.setBackgroundResource(R.drawable.virus_status_green_m);
        }
	}	

	private int getVirusCount(){
		// The service answer is read as a comma-separated list, and its item count is the number
		// of infected packages.
		String result = HttpUtils.execService("viruspkgname", this);
		int itemNumber = 0;
		if (!TextUtils.isEmpty(result)) {
			String[] items = result.split(",");
			// Example: "a,b,c" gives 3; "a,b," gives 2, because String.split drops trailing empty
			// items; an empty or null answer leaves 0.
			itemNumber = items.length;
		}
		Log.i("wu0wu","getVirusCount="+itemNumber);
		return itemNumber;
	}

	private int getScanedVirusTimeFromToday(){
		// The answer is read as epoch milliseconds; a non-numeric answer makes Long.valueOf throw
		// NumberFormatException.
		String result = HttpUtils.execService("scantime", this);
		long time = 0;
		if(!TextUtils.isEmpty(result)){
			time = System.currentTimeMillis()-Long.valueOf(result);
		}
		// Integer division truncates, so 3 days 23 hours gives 3; 24*3600*1000 is 86,400,000,
		// which fits in an int.
		int day = (int) (time/(24*3600*1000));
		Log.i("wu0wu","getScanedVirusTimeFromToday="+day);
		return day;
	}
	
	private void refreshFiveProtectDetail(){
		Log.i("wu0wu","===refreshFiveProtectDetail start===");
		// Tiles 0 to 2 show SafeCenterService counters and logs; tile 2 adds the call and message
		// counts.
		refreshDetailText(0,SafeCenterService.charge_count,SafeCenterService.getChargeLogs(this));
		refreshDetailText(1,SafeCenterService.privacy_count,SafeCenterService.getPrivacyLogs(this));
		refreshDetailText(2,(SafeCenterService.harass_call_count+SafeCenterService.harass_msg_count),
				SafeCenterService.getHarassLogs(this));
		// The virus tile always gets count 0, so it shows either its default text or the closed
		// text, never a log.
		refreshDetailText(3, 0, "");
		refreshProtectThiefDetail();
		Log.i("wu0wu", "===refreshFiveProtectDetail end===");
	}
	
	/**
	 * The thief tile has no counter, so it has its own two states: a fixed summary when on, and
	 * red "closed" text when off.
	 */
	private void refreshProtectThiefDetail(){
	    
	    isSwitchChecked[4] = Const.getProtectThiefSwitchState();
	    if (isSwitchChecked[4]) {
	        setTextView(mDetailTextViews[4], getResources().getColor(R.color.gray2) ,getString(R.string.anti_theft_summery));
	    } else {
	        setTextView(mDetailTextViews[4], Color.RED, getString(R.string.has_closed));
	    }
    }
	
	private void refreshDetailText(int i,int count,String detail){
		// Rereads all five switches on every call, so a switch changed on another screen is shown
		// the next time any tile repaints.
		getFiveProtectSwitchState();
		TextView tv = (TextView) findViewById(mDetailTextViews[i]);
		Log.i("wu0wu","refreshfiveProtectDetailText id="+i);
		Log.i("wu0wu","refreshfiveProtectDetailText isSwitchChecked["+i+"]="+isSwitchChecked[i]);
		Log.i("wu0wu","refreshfiveProtectDetailText count="+count);
		// Three outcomes: switch off gives red "closed" text; on with count 0 gives gray default
		// text; on with a count gives the detail log in blue, for example count 3 on tile 0 shows
		// the charge logs.
		if(isSwitchChecked[i]){			
			if(count==0){
				tv.setTextColor(getResources().getColor(R.color.gray2));
				tv.setText(mDefaultDetailCheckBoxOn[i]);
            }else{
            	tv.setTextColor(Color.parseColor("#29b1ef"));
            	tv.setText(detail);
            }
		}else{
			tv.setTextColor(Color.RED);
			tv.setText(getString(R.string.has_closed));
		}
	}

	private void setTextView(int tvId, int color, String text) {
	    TextView tv = (TextView) findViewById(tvId);
	    tv.setTextColor(color);
	    tv.setText(text);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		// The button opens the virus list when the last panel refresh found infections, and a full
		// system scan otherwise.
		case R.id.button_virus_home_page:
			if(hasVirus){
				Log.i("wu0wu","hasVirus ShowVirusActivity");
				startActivity(new Intent(this,ShowVirusActivity.class));
			}else{
				Log.i("wu0wu","notVirus FullSystemScanActivity");
				startActivity(new Intent(this,FullSystemScanActivity.class));
			}
			break;
		case R.id.protect_traffic_parent:
        	startActivity(new Intent(this,ChargeSafe.class));
			break;
			
		case R.id.protect_peep_parent:
			startActivity(new Intent(this,PermissionControl.class));
			break;
			
		// The harass and virus tiles open screens by action string rather than by class, so the
		// target is whichever activity declares that action.
		case R.id.protect_harass_parent:
			Intent intent1 = new Intent("com.lenovo.safecenter.main");
			startActivity(intent1);
			break;
			
		case R.id.protect_virus_parent:
			Intent it = new Intent("com.lenovo.safecenter.antivirus.main");
			startActivity(it);
			break;
			
		case R.id.protect_thief_parent:
			// The thief tile is guarded by a password: if one exists, the dialog is shown with
			// mHandler so it can post back; otherwise the user is sent to set a password first.
			if (Const.hasPassword()) {
				du.showInputPasswordDialog(this, 4, mHandler);
			}else {
				WflUtils.startSettingPasswordActivity(getApplicationContext(),"protect_thief");
			}
			break;
		}
	}

	/**
	 * Created in a field initializer, so it binds to the UI thread's looper; code 1 toggles the
	 * soft keyboard, and any other code is ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press is handed to the hosting parent activity, so this screen relies on being
		// embedded in one.
		return getParent().onKeyDown(keyCode, event);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Notifications from ZendeRenObservable that are not Integers are ignored, as are Integer
		// codes with no case here.
		if (data instanceof Integer) {
			switch ((Integer) data) {
			case 0:
				// Code 0 only updates a status in Const and repaints nothing.
				Const.setQueryLabStatus();
				break;
			case 12:
			    Log.i("wu0wu","SafeProtectAcitivity OBSERVER_REFRESH_PROTECT_TRAFFIC_DETAIL");
			case 7:
				refreshDetailText(0,SafeCenterService.charge_count,SafeCenterService.getChargeLogs(this));
				break;

			case 13:
			    Log.i("wu0wu","SafeProtectAcitivity OBSERVER_REFRESH_PROTECT_PEEP_DETAIL");
			case 8:
				refreshDetailText(1,SafeCenterService.privacy_count,SafeCenterService.getPrivacyLogs(this));
				break;

            case 14:
                Log.i("wu0wu","SafeProtectAcitivity OBSERVER_REFRESH_PROTECT_HARASS_DETAIL");
            case 9:
                refreshDetailText(2,(SafeCenterService.harass_call_count+SafeCenterService.harass_msg_count),SafeCenterService.getHarassLogs(this));
                break;

            case 15:
                Log.i("wu0wu","SafeProtectAcitivity OBSERVER_REFRESH_PROTECT_VIRUS_DETAIL");
                refreshDetailText(3,0,"");
                break;
				case 16:
					Log.i("wu0wu","SafeProtectAcitivity OBSERVER_REFRESH_PROTECT_THIEF_DETAIL");
						refreshProtectThiefDetail();
						break;
			    // Codes 17 to 19 set both flags before repainting, so the panel shows scanned,
			    // count-or-age, or killed respectively.
			    case 17:
			    	Log.i("wu0wu","SafeProtectActivity update ZendeRenObservable.OBSERVER_PROTECT_VIRUS_SCANED");
			    	isKilledVirus = false;
			    	isScanedVirus = true;
					refreshKillVirus();
					break;
			    case 18:
			    	Log.i("wu0wu","SafeProtectActivity update ZendeRenObservable.OBSERVER_PROTECT_VIRUS_HAS_VIRUS");
			    	isKilledVirus = false;
			    	isScanedVirus = false;
					refreshKillVirus();
					break;
			    case 19:
			    	Log.i("wu0wu","SafeProtectActivity update ZendeRenObservable.OBSERVER_PROTECT_VIRUS_KILLED_VIRUS");
			    	isKilledVirus = true;
			    	isScanedVirus = false;
					refreshKillVirus();
			    	break;
			}
		}
		
	}

	// Starts the security services unless SecurtyService is already running
	private void isServiceStart(){
        // Only the first 50 running services are checked; if SecurtyService is not among them,
        // both services are started.
        ActivityManager myManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myServiceList = myManager.getRunningServices(50);
        for (int i=0;i<myServiceList.size();i++) {
        	ActivityManager.RunningServiceInfo myRS = myServiceList.get(i);
            // Matches on the full class name string, so moving or renaming SecurtyService would
            // make this check always miss.
            if (myRS.service.getClassName().equals("com.lenovo.safecenter.support.SecurtyService")) {
            	isSecurityRunning = true;
            }
        }
        // Starting a service that is already running does not create a second instance; Android
        // passes the new Intent to the one that exists.
        if (!isSecurityRunning) {
            startService(new Intent(SafeProtectActivity.this, SecurtyService.class));
            startService(new Intent(SafeProtectActivity.this, SafeCenterService.class));
        }
    }

}
