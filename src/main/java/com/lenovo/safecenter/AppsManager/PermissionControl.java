/*
 * Builds the permission-control settings screen in code: a header row, a master on/off switch row,
 * a log row and eight category rows. Each category row opens ApplicationList with its own title,
 * index and type extras. The activity registers itself with ZendeRenObservable in init and
 * unregisters in onDestroy. While registered, an update carrying 8 makes refreshLogScreen rewrite
 * the log row's summary from SafeCenterService's static count and logs. The switch row reads the
 * "accessPInformation" preference each time its view is built. Toggling it goes through Const, and
 * a confirmation dialog appears only when turning protection off.
 */
package com.lenovo.safecenter.AppsManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.support.SafeCenterService;
import com.lenovo.safecenter.utils.Const;
import com.lenovo.safecenter.utils.ZendeRenObservable;
import com.lenovo.safecenter.utils.TrackEvent;

import java.util.Observable;
import java.util.Observer;

/**
 * Settings screen for permission control. It has a master switch, a log row refreshed through
 * ZendeRenObservable, and eight category rows. Each category row opens ApplicationList with its own
 * index.
 */
public class PermissionControl extends PreferenceActivity implements Observer {
	/**
	 * Default shared preferences; only the switch row reads from them, for the
	 * "accessPInformation" flag.
	 */
	private SharedPreferences prefs;
	private ZendeRenObservable mZendeRenObservable;
	/**
	 * Kept as fields so the switch's click and dialog callbacks and the observer callback can
	 * redraw these rows after the screen is built.
	 */
	private SwitchPreference perControlPreference;
	private MyPreference logScreen;
	/**
	 * One Intent and one Bundle are shared by all eight category rows. Every click rewrites the
	 * same three keys ("title", "permCategory", "permType"), so no value from a previously tapped
	 * row is left behind.
	 */
	private Intent intent;
	private Bundle bn;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// init runs before the screen is built, so the shared intent and bundle exist before any
		// row listener can fire.
		init();
		setPreferenceScreen(createPreferenceScreen());
	}
	private void init() {
		mZendeRenObservable = ZendeRenObservable.get(getApplicationContext());
		// Registers this activity so update is called when the observable notifies its observers.
		mZendeRenObservable.addObserver(this);
		intent = new Intent();
		intent.setClass(this, ApplicationList.class);
		bn = new Bundle();
	}
	@Override
	protected void onResume() {
		super.onResume();
		TrackEvent.trackResume(this);
	}

	@Override
	protected void onPause() {
		TrackEvent.trackPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregisters so the observable stops calling update on this finished activity.
		if (mZendeRenObservable != null) {
			mZendeRenObservable.deleteObserver(this);
		}
		super.onDestroy();
	}
	
	private PreferenceScreen createPreferenceScreen(){
		// Rows appear in the order they are added below: header, switch, log category, then the
		// settings category with its eight rows.
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		
    	// This resolves to the private nested TitlePreference below, which shadows the
    	// package-level class of the same name.
    	TitlePreference titlePreference = new TitlePreference(this);		
    	root.addPreference(titlePreference);
		
		//Control switch
		perControlPreference = new SwitchPreference(this);
		perControlPreference.setKey("perm_control_preference");
		// The row itself ignores taps; only the click listener on its icon, set in
		// SwitchPreference, changes the state.
		perControlPreference.setSelectable(false);
		root.addPreference(perControlPreference);
		
		//Log screen
		PreferenceCategory logCategory = new PreferenceCategory(this);
		logCategory.setTitle(getString(R.string.safe_log));
		root.addPreference(logCategory);
		logScreen = new MyPreference(this);
		logScreen.setName(getString(R.string.against_peep_log));
		logScreen.setIconId(R.drawable.privacy_log);
		// Fills the summary and color before the row is attached, so the first drawing already
		// shows the current log state.
		refreshLogScreen();
		Intent logIntent = new Intent(this, DisplayLog.class);
		logIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// With an intent set and no click listener, tapping the log row starts DisplayLog through
		// Preference's default click handling.
		logScreen.setIntent(logIntent);
		logCategory.addPreference(logScreen);

		//Control screen
		PreferenceCategory category = new PreferenceCategory(this);
		// The category title is two string resources joined with no separator.
		category.setTitle(getString(R.string.permission_control) + getString(R.string.set));
		root.addPreference(category);

		//contact data
		final MyPreference contactScreen = new MyPreference(this);
		contactScreen.setKey("contact_preference");
		contactScreen.setName(getString(R.string.contact));
		contactScreen.setTextColor(-7829368);
		contactScreen.setMessage(getString(R.string.limit) + getString(R.string.get_contact));
		contactScreen.setIconId(R.drawable.contact);
		// On tap, the shared bundle gets this row's extras (title, index 0, "rcontact") and is
		// merged into the shared intent, which is then attached to the row. Returning false lets
		// Preference's default handling continue and launch that intent, so ApplicationList
		// receives the values just written.
		contactScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				bn.putString("title", getString(R.string.contact));
				bn.putInt("permCategory", 0);
				bn.putString("permType", "rcontact");
				intent.putExtras(bn);
				contactScreen.setIntent(intent);
				return false;
			}
		});
		category.addPreference(contactScreen);
		
		//sms data
		final MyPreference smsScreen = new MyPreference(this);
		smsScreen.setKey("sms_preference");
		smsScreen.setName(getString(R.string.sms));
		smsScreen.setTextColor(-7829368);
		smsScreen.setMessage(getString(R.string.limit) + getString(R.string.get_sms));
		smsScreen.setIconId(R.drawable.message);
		// Same pattern as the contact row, with index 1 and type "readmessage".
		smsScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				bn.putString("title", getString(R.string.sms));
				bn.putInt("permCategory", 1);
				bn.putString("permType", "readmessage");
				intent.putExtras(bn);
				smsScreen.setIntent(intent);
				return false;
			}
		});
		category.addPreference(smsScreen);

		//calender data
		final MyPreference calenderScreen = new MyPreference(this);
		calenderScreen.setKey("calender_preference");
		calenderScreen.setName(getString(R.string.calender));
		calenderScreen.setTextColor(-7829368);
		calenderScreen.setMessage(getString(R.string.limit) + getString(R.string.get_calender));
		calenderScreen.setIconId(R.drawable.schedule);
		calenderScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				bn.putString("title", getString(R.string.calender));
				bn.putInt("permCategory", 2);
				bn.putString("permType", "calendar");
				intent.putExtras(bn);
				calenderScreen.setIntent(intent);
				return false;
			}
		});
		category.addPreference(calenderScreen);
		
		//browser data
		final MyPreference browserHistoryScreen = new MyPreference(this);
		browserHistoryScreen.setKey("browser_history_preference");
		browserHistoryScreen.setName(getString(R.string.history));
		browserHistoryScreen.setTextColor(-7829368);
		browserHistoryScreen.setMessage(getString(R.string.limit) + getString(R.string.get_history));
		browserHistoryScreen.setIconId(R.drawable.ic_search_category_history);
		browserHistoryScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				bn.putString("title", getString(R.string.history));
				bn.putInt("permCategory", 3);
				bn.putString("permType", "history");
				intent.putExtras(bn);
				browserHistoryScreen.setIntent(intent);
				return false;
			}
		});
		category.addPreference(browserHistoryScreen);
		
		//location data
		final MyPreference locationScreen = new MyPreference(this);
		locationScreen.setKey("location_preference");
		locationScreen.setName(getString(R.string.location));
		locationScreen.setTextColor(-7829368);
		locationScreen.setMessage(getString(R.string.limit) + getString(R.string.get_location));
		locationScreen.setIconId(R.drawable.location);
		locationScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				bn.putString("title", getString(R.string.location));
				bn.putInt("permCategory", 4);
				bn.putString("permType", "location");
				intent.putExtras(bn);
				locationScreen.setIntent(intent);
				return false;
			}
		});
		category.addPreference(locationScreen);
		
		//record data
		final MyPreference recordScreen = new MyPreference(this);
		recordScreen.setKey("record_preference");
		recordScreen.setName(getString(R.string.record));
		recordScreen.setTextColor(-7829368);
		recordScreen.setMessage(getString(R.string.limit) + getString(R.string.run_record));
		recordScreen.setIconId(R.drawable.record_audio);
		recordScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				bn.putString("title", getString(R.string.record));
				bn.putInt("permCategory", 5);
				bn.putString("permType", "record");
				intent.putExtras(bn);
				recordScreen.setIntent(intent);
				return false;
			}
		});
		category.addPreference(recordScreen);
		
		//camera data
		final MyPreference cameraScreen = new MyPreference(this);
		cameraScreen.setKey("camera_preference");
		cameraScreen.setName(getString(R.string.camera));
		cameraScreen.setTextColor(-7829368);
		cameraScreen.setMessage(getString(R.string.limit) + getString(R.string.run_camera));
		cameraScreen.setIconId(R.drawable.camera);
		cameraScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				bn.putString("title", getString(R.string.camera));
				bn.putInt("permCategory", 6);
				bn.putString("permType", "camera");
				intent.putExtras(bn);
				cameraScreen.setIntent(intent);
				return false;
			}
		});
		category.addPreference(cameraScreen);
		
		//call data
		final MyPreference callScreen = new MyPreference(this);
		callScreen.setKey("call_preference");
		callScreen.setName(getString(R.string.call));
		callScreen.setTextColor(-7829368);
		callScreen.setMessage(getString(R.string.limit) + getString(R.string.run_call));
		callScreen.setIconId(R.drawable.perm_call);
		callScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				bn.putString("title", getString(R.string.call));
				// The eight rows use indices 0 to 7 in the order they appear on screen, with the
				// call row last.
				bn.putInt("permCategory", 7);
				bn.putString("permType", "call_phone");
				intent.putExtras(bn);
				callScreen.setIntent(intent);
				return false;
			}
		});
		category.addPreference(callScreen);
	return root;
	}
	
	/**
	 * Overlays a grey 50-pixel-high text strip near the bottom of the window. For example, on an
	 * 800-pixel-high display it is placed at y = 715 and ends at 765. This leaves 35 pixels of the
	 * display height below it.
	 */
	private void  addView() {
		DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
		TextView aView = new TextView(this);
		aView.setBackgroundColor(Color.GRAY);
		aView.setPadding(10, 10, 0, 0);
		aView.setText(R.string.to_manage3);
		aView.setTextSize(14);
		
		// AbsoluteLayout takes width, height, x and y. Here the width fills the parent and x is 0.
		AbsoluteLayout.LayoutParams parm = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, 50, 0, screenHeight - 85);
		aView.setLayoutParams(parm);
        
    	AbsoluteLayout absoluteLayout = new AbsoluteLayout(this);
    	absoluteLayout.addView(aView);
    	getWindow().addContentView(absoluteLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Observer callback from ZendeRenObservable. Only the Integer 8 is acted on; any other value or
	 * type is ignored.
	 */
	@Override
	public void update(Observable observable, Object data) {
		// Casting only after the instanceof check means a null or non-Integer payload is skipped
		// without a ClassCastException.
		if (data instanceof Integer) {
			switch ((Integer) data) {
			// refresh of the permission log
			case 8:
				refreshLogScreen();
				break;
			}
		}
	}
	
	private void refreshLogScreen(){
		// A count of zero shows the default summary text. Any other value shows the text returned
		// by getPrivacyLogs, drawn in the parsed highlight color.
		if(SafeCenterService.privacy_count == 0){
			logScreen.setTextColor(-7829368);
			logScreen.setMessage(getString(R.string.against_peep_log_summary));
		}else{
			logScreen.setTextColor(Color.parseColor("#29b1ef"));
			logScreen.setMessage(SafeCenterService.getPrivacyLogs(this));
		}
		// The setters only store fields that onCreateView reads. Calling notifyChanged asks the
		// list to redraw the row so the new text and color appear.
		logScreen.notifyChanged();
	}
	
	/**
	 * A row view built from R.layout.main_item. Its content lives in plain fields set before
	 * display, and changes show only after notifyChanged.
	 */
	private class MyPreference extends Preference{
		String title;
		String message;
		int iconId;
		int color;
		public MyPreference(Context context) {
			super(context);
		}
		public void setName(String t){
			title = t;
		}
		public void setMessage(String s){
			message = s;
		}
		public void setIconId(int id){
			iconId = id;
		}
		public void setTextColor(int id) {
			color = id;
			
		}
		protected View onCreateView(ViewGroup parent) {
			super.onCreateView(parent);
			// The view is inflated without a parent, and the layout's trailing icon is hidden so
			// only the leading icon shows. An iconId still 0 passes 0 to setBackgroundResource,
			// which leaves no background.
			View view = getLayoutInflater().inflate(R.layout.main_item, null);
            ImageView iv = (ImageView)view.findViewById(R.id.icon_before);
            ImageView behind = (ImageView)view.findViewById(R.id.icon_behind);
            behind.setVisibility(View.GONE);
            TextView mTitle = (TextView)view.findViewById(R.id.tt1);
            TextView mSummary = (TextView)view.findViewById(R.id.tt3);
            mTitle.setText(title);
            mSummary.setTextColor(color);
            mSummary.setText(message);
            iv.setBackgroundResource(iconId);
			return view;
		}
		/**
		 * Overridden so the enclosing activity can call it. Preference.notifyChanged is protected
		 * in another package, but members of this private nested class are accessible throughout
		 * PermissionControl.
		 */
		protected void notifyChanged() {
			super.notifyChanged();
		}
	}
	
	/**
	 * A header row that inflates R.layout.title and always shows the permission_control string.
	 */
	private class TitlePreference extends Preference {
		private Context context;
		public TitlePreference(Context context){
			super(context);
			this.context = context;
		}
		protected View onCreateView(ViewGroup parent) {
			super.onCreateView(parent);
			LayoutInflater li = LayoutInflater.from(context);
			View view = li.inflate(R.layout.title, null);    
			TextView tv = (TextView)view.findViewById(R.id.txt_title);
			tv.setText(R.string.permission_control);
			return view;
		}
	}
	
	/**
	 * The master switch row. Its icon and summary reflect the "accessPInformation" preference, and
	 * that preference counts as on when it is missing.
	 */
	private class SwitchPreference extends Preference {
		private Context context;
		ImageView icon ;
		
		public SwitchPreference(Context context){
			super(context);
			this.context = context;
		}
		protected View onCreateView(ViewGroup parent) {
			super.onCreateView(parent);
			LayoutInflater li = LayoutInflater.from(context);
			View view = li.inflate(R.layout.antispamswitch, null);    
			TextView title = (TextView)view.findViewById(R.id.antispam_txt);
			TextView summary = (TextView)view.findViewById(R.id.antispam_checkboxtxt);
			icon = (ImageView)view.findViewById(R.id.antispam_checkbox);
			title.setText(R.string.perm_control_tail);
			// The default is true, so before anything writes the key, the row shows the enabled
			// state.
			if(prefs.getBoolean("accessPInformation", true)){
                icon.setImageResource(R.drawable.btn_on);
                summary.setText(R.string.enbale_anti_peep);
            }
            else{
                icon.setImageResource(R.drawable.btn_off);
                // Only the off branch sets a text color. The on branch leaves the layout's default
                // color.
                summary.setTextColor(Color.RED);
                summary.setText(R.string.closed);
            }
			// The listener is attached to the newly inflated icon each time the view is built, and
			// the icon field always refers to the latest one.
			setOnClickLisenter();
			return view;
		}
		
		private void setOnClickLisenter() {
		    icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Turning protection off needs the confirmation dialog. Turning it on takes
					// effect immediately, redraws the row and asks the observable to refresh.
					if(prefs.getBoolean("accessPInformation", true)){
						showDialog();
	                }
	                else{
	                	Const.setProtecPeepSwitchState(true);
	            		perControlPreference.notifyChanged();
               		 	ZendeRenObservable.get(context).noticeRefreshProtectPeepDetail();
	                }
				}
			});
		}
		protected void notifyChanged() {
			super.notifyChanged();
		}
		
		/**
		 * Only the positive button changes state. The negative button has no listener, so
		 * cancelling just closes the dialog and leaves the switch as it was.
		 */
		private void showDialog(){
			new CustomDialog.DialogBuilder(PermissionControl.this).setTitle(R.string.info)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(R.string.disbale_antipeep_tip)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Const.setProtecPeepSwitchState(false);
            		perControlPreference.notifyChanged();
               		 ZendeRenObservable.get(context).noticeRefreshProtectPeepDetail();			
				}
			}).setNegativeButton(R.string.cancel, null).show();
		}
	}
}
