/*
 * Builds and runs an anti-spam settings screen entirely in code: SMS filters, a call hang-up mode
 * list, two call filters, and two rows that download a cloud blacklist and a rule library.
 * Checkbox and list values persist to default shared preferences under their keys, and several
 * choices are also copied into Settings.System integers. Downloads run on plain worker threads
 * that post a Message to the handler field, whose what code (1, 2 or 3) picks the follow-up on the
 * UI thread; all three share the progress field. The net-based options stay unchecked until a
 * blacklist tag has been stored, and clicking them without one opens a dialog that downloads first
 * and then ticks the option, with the type field remembering which one.
 */
package com.lenovo.safecenter.lenovoAntiSpam.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.lenovoAntiSpam.database.AppDatabase;
import com.lenovo.safecenter.lenovoAntiSpam.domain.BlackInfo;
import com.lenovo.safecenter.utils.FileSizeUtils;
import com.lenovo.safecenter.lenovoAntiSpam.utils.HttpUtils;
import com.lenovo.safecenter.lenovoAntiSpam.utils.SmsCheckUtils;
import com.lenovo.safecenter.utils.TrackEvent;

import java.util.List;

public class HarssPreActivity extends PreferenceActivity {
	/**
	 * Default shared preferences, read after changes to see values the preferences have just
	 * persisted; assigned in onCreate, so nothing may use it earlier.
	 */
	SharedPreferences sharePre;
	/**
	 * Instance used for downNetBlack, downsys and UpdateConfig; the other HttpUtils calls are
	 * static and share static fields such as Lastin_tag between the worker threads and the
	 * handler.
	 */
	HttpUtils utils = new HttpUtils();
	CheckBoxPreference preInterNetType;
	ListPreference preInterType;
	CheckBoxPreference preInterLocalType;
	PreferenceCategory category;
	CheckBoxPreference intellect;
	CheckBoxPreference prenetsms;
	/**
	 * Whitelist loaded by initDate; only whether it is null is checked.
	 */
	List<BlackInfo> list;
	/**
	 * Hang-up mode value treated as confirmed; the whitelist dialog's cancel and dismiss handlers
	 * write it back into preInterType to undo a choice of "1".
	 */
	private String InterType;
	/**
	 * Which option opened the download dialog: 1 for the net call checkbox, 2 for the net SMS
	 * checkbox; read by the dialog's cancel button and by handler case 3.
	 */
	int type = 0;

	/**
	 * Holds only the latest progress dialog, so each download method overwrites it before starting
	 * its thread.
	 */
	ProgressDialog progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate sets any content, because a window feature cannot be
		// requested once content exists.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Builds the tree and assigns the preference fields; every line below dereferences those
		// fields, so this call must come first.
		setPreferenceScreen(createPrefence());
		sharePre = PreferenceManager.getDefaultSharedPreferences(this);
		// An empty stored lastintag is treated as nothing downloaded yet, so the summary shows the
		// download prompt instead of the last update date.
		if(HttpUtils.execService("lastintag", this).equals("")){
			preDownNet.setSummary(R.string.antispamdowndesc);
		}else{
			preDownNet.setSummary(getResources().getString(R.string.antispamupdatedesc)+HttpUtils.getDate(HttpUtils.execService("lastintag", this)));
		}
		// Uses the stored systime when present; otherwise falls back to a date built from
		// SmsCheckUtils.getFiletime.
		if(!HttpUtils.execService("systime", this).equals("")){
			preDownsys.setSummary(getResources().getString(R.string.antispamversion)+HttpUtils.execService("systime", this));
		}else{
			preDownsys.setSummary(getResources().getString(R.string.antispamversion)+HttpUtils.getDate(SmsCheckUtils.getFiletime(this)));
		}
		Log.i("open", sharePre.getBoolean("openlocalcallharass",false)+"");
		// Both call filters start disabled and are enabled only when the saved hang-up mode is
		// "0", the same rule the mode listener applies on change.
		preInterNetType.setEnabled(false);	//默认不开启该项
		preInterLocalType.setEnabled(false);	//默认不开启该项
		if(sharePre.getString("setInterCallMode","0").equals("0")){
			preInterType.setSummary(getSpan(R.string.antispaminter_netblacktype_endcall1));
			preInterNetType.setEnabled(true);
			preInterLocalType.setEnabled(true);
		}else if(sharePre.getString("setInterCallMode","0").equals("1")){
			preInterType.setSummary(getSpan(R.string.antispaminter_netblacktype_endcall2));
		}else{
			preInterType.setSummary(getSpan(R.string.antispaminter_netblacktype_endcall3));
		}
		//智能拦截开启时才显示短信白名单项
			if(!sharePre.getBoolean("openintellectharass",false)){
				// The whitelist row is shown only while intelligent SMS filtering is on; the
				// intellect listener keeps this in step afterwards.
				category.removePreference(whitesmsScreen);
			}else{
				category.addPreference(whitesmsScreen);
			}
		
		preInterNetType.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				
				// Returning false stops the framework from storing newValue itself; the box is set
				// by hand instead, so with no downloaded tag it stays unchecked and
				// onPreferenceTreeClick then offers the download dialog.
				if(HttpUtils.execService("lastintag", HarssPreActivity.this).equals("")){
					preInterNetType.setChecked(false);
				}else{
				Boolean bool = (Boolean)newValue;
				preInterNetType.setChecked(bool);
				// setChecked has already persisted the new value, so this read copies it into the
				// system setting as 1 or 0.
				Settings.System.putInt(getContentResolver(), "netBlackCall_mode_on", sharePre.getBoolean("opennetcallharass",false) ? 1 : 0);
				}
				return false;
			}
			
		});
		//点击网络短信 复选框跳转对话框提示
		prenetsms.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				Log.i("click","opennetsmsharass==setOnPreferenceChangeListener>>>>"+sharePre.getBoolean("opennetsmsharass",false));
				// Same rule as the net call box: without a stored tag the box is forced off; no
				// system setting is written for SMS.
				if(HttpUtils.execService("lastintag", HarssPreActivity.this).equals("")){
					prenetsms.setChecked(false);
				}else{
				Boolean bool = (Boolean)newValue;
				prenetsms.setChecked(bool);
				}
				return false;
			}
			
		});
		//挂断菜单跳转
		preInterType.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				Log.i("we", preference.getKey());
				// The three checks are separate ifs on the same string; for "1" the summary and
				// system setting are left to initDate, which may first ask about an empty
				// whitelist.
				if(String.valueOf(newValue).equals("0")){
					preInterType.setSummary(getSpan(R.string.antispaminter_netblacktype_endcall1));
					preInterNetType.setEnabled(true);
					preInterLocalType.setEnabled(true);
					// parseInt below only ever sees "0" or "2", the strings just matched.
					InterType=String.valueOf(newValue);


					Settings.System.putInt(getContentResolver(), "intercall_mode_type", 
							Integer.parseInt(newValue.toString()));
				}if(String.valueOf(newValue).equals("1")){
					preInterNetType.setEnabled(false);
					preInterLocalType.setEnabled(false);
					initDate();
				}if(String.valueOf(newValue).equals("2")){
					preInterNetType.setEnabled(false);
					preInterLocalType.setEnabled(false);
					preInterType.setSummary(getSpan(R.string.antispaminter_netblacktype_endcall3));
					InterType=String.valueOf(newValue);
					if(!sharePre.getBoolean("openintellectharass",false)
							&&!sharePre.getBoolean("openlocalsmsharass",false)
							&&!sharePre.getBoolean("opennetsmsharass",false)){
	
					}
					Settings.System.putInt(getContentResolver(), "intercall_mode_type", 
							Integer.parseInt(newValue.toString()));
				}
				
				// Returning true lets the list persist the new value at once; the whitelist
				// dialog's handlers may later overwrite it with InterType.
				return true;
			}
			
		});
		
		//智能骚扰短信认证跳转
		intellect.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){

			@Override
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				Boolean bool = (Boolean)newValue;
				// Re-adding is placed by order 3, so the whitelist row lands between intelligent
				// filtering (2) and net SMS (4) rather than at the end.
				if (bool) {
					category.addPreference(whitesmsScreen);
				} else {
					category.removePreference(whitesmsScreen);
				}
				return true;
			}
			
		});
		
		// Seeds InterType with the mode the list holds now, so a whitelist dialog cancelled later
		// can restore it.
		InterType=preInterType.getValue();
		
	}
	
	/**
	 * Applies hang-up mode "1": in guest mode, or when the whitelist list is non-null, it sets the
	 * summary and writes 1 to intercall_mode_type directly; only a null list routes through
	 * showDialogInter for confirmation.
	 */
	public void initDate() {
		if (Settings.System.getInt(getContentResolver(), "guest_mode_on", 0) == 1) {	//如果是访客模式，不提示开启白名单
			preInterType.setSummary(getSpan(R.string.antispaminter_netblacktype_endcall2));
			Settings.System.putInt(getContentResolver(), "intercall_mode_type", 
					1);
		}else{
			
			AppDatabase dataHelper = new AppDatabase(HarssPreActivity.this);
			list=dataHelper.getWhitePersonList();
			if(list==null){
				showDialogInter();
			}else{
				preInterType.setSummary(getSpan(R.string.antispaminter_netblacktype_endcall2));
				Settings.System.putInt(getContentResolver(), "intercall_mode_type", 
						1);
			}
		
		}
		
	}
	/**
	 * Confirm sets InterType to "1" and commits the summary and system setting. Cancel and dismiss
	 * push InterType back into the list, so picking "1" while on "0" and cancelling restores "0"
	 * and re-enables both call checkboxes, which the mode listener had disabled.
	 */
	private void showDialogInter() {
		
		
		CustomDialog dia = new CustomDialog.DialogBuilder(HarssPreActivity.this)
        .setTitle(R.string.antispamdialog_nowhitetitle)
        .setMessage(R.string.antispamdialog_nowhite)
        .setPositiveButton(R.string.antispamsumbtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				InterType="1";
				preInterType.setValue(InterType);
				preInterType.setSummary(getSpan(R.string.antispaminter_netblacktype_endcall2));
				Settings.System.putInt(getContentResolver(), "intercall_mode_type", 
						1);
				
			}
		}).setNegativeButton(R.string.antispamcanbtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			preInterType.setValue(InterType);
			if(InterType.equals("0")){
				preInterNetType.setEnabled(true);
				preInterLocalType.setEnabled(true);
			}
			
			}
		}).create();//再创建

		// Covers dismissals that bypass both buttons, such as back; it only restores InterType,
		// matching the cancel button.
		dia.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				preInterType.setValue(InterType);
				if(InterType.equals("0")){
					preInterNetType.setEnabled(true);
					preInterLocalType.setEnabled(true);
				}
			}
		});
		dia.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume so a guest mode change made elsewhere is reflected when the user
		// returns.
		if (Settings.System.getInt(getContentResolver(), "guest_mode_on", 0) == 1) {
			whitesmsScreen.setEnabled(false);
		}else{
			whitesmsScreen.setEnabled(true);
		}
		// Paired with trackPause in onPause.
		TrackEvent.trackResume(this);
	}
	
	@Override
	protected void onPause() {
		TrackEvent.trackPause(this);
		super.onPause();
	}
	
	/**
	 * Builds the whole screen in code; the download rows (preDownNet, preDownsys) come last.
	 */
	public PreferenceScreen createPrefence() {
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		// Header row with a custom layout; it has no key, so it is never persisted or matched in
		// onPreferenceTreeClick.
		root.addPreference(new SwitchPreference(this));
		//短信骚扰拦截
		category = new PreferenceCategory(this);
		category.setTitle(R.string.antispamsmsharss);
		root.addPreference(category);
		//智能拦截
		intellect = new CheckBoxPreference(this);
		intellect.setKey("openintellectharass");		
		intellect.setDefaultValue(false);
		intellect.setTitle(R.string.antispamintellectharassdesc);
		intellect.setSummaryOn(getSpan(R.string.antispamopen_intell_mess));
		intellect.setSummaryOff(getSpan(R.string.antispamclose_intell_mess));
		// The category sorts by order, not add order: local SMS 1, intelligent 2, whitelist 3, net
		// SMS 4.
		intellect.setOrder(2);
		category.addPreference(intellect);
		
		//智能拦截认证
		whitesmsScreen = new Preference(this);
		whitesmsScreen.setKey("smswhitetttpreference");
		whitesmsScreen.setTitle(getString(R.string.antispamsms_white_title));
		whitesmsScreen.setSummary(getSpan(R.string.antispamsms_white_message));
		// Targets the whitelist screen by class name, so a rename of that class is not caught at
		// compile time.
		Intent smswhite = new Intent().setClassName(this, "com.lenovo.safecenter.lenovoAntiSpam.views.ManSmsWhiteActivity");
		whitesmsScreen.setIntent(smswhite);
		whitesmsScreen.setOrder(3);
		//本地短信
		CheckBoxPreference localsmsharass = new CheckBoxPreference(this);
		localsmsharass.setKey("openlocalsmsharass");	
		localsmsharass.setTitle(R.string.antispamlocalsmsharassdesc);
		localsmsharass.setSummaryOn(getSpan(R.string.antispamopend));
		localsmsharass.setDefaultValue(true);
		localsmsharass.setOrder(1);
		category.addPreference(localsmsharass);
		
		//网络短信
		prenetsms = new CheckBoxPreference(this);
		prenetsms.setKey("opennetsmsharass");				
		prenetsms.setTitle(R.string.antispamnetsmsharassdesc);
		prenetsms.setSummaryOn(getSpan(R.string.antispamopen_netsms_mess));
		prenetsms.setSummaryOff(getSpan(R.string.antispamclose_netsms_mess));
		prenetsms.setDefaultValue(false);
		prenetsms.setOrder(4);
		category.addPreference(prenetsms);
		
		
		
		PreferenceCategory callCategory = new PreferenceCategory(this);
		callCategory.setTitle(R.string.antispamcallharss);
		root.addPreference(callCategory);
		
		//电话中断
		preInterType = new ListPreference(this);
		// Values "0", "1" and "2" are handled by the change listener; default "0" is the only mode
		// that enables the two call checkboxes.
		preInterType.setKey("setInterCallMode");		
		preInterType.setTitle(R.string.antispaminter_netblacktypetitle);
		preInterType.setDefaultValue("0");
		preInterType.setEntries(R.array.antispamhandup_mode);
		preInterType.setEntryValues(R.array.antispamhandup_mode_value);
		preInterType.setDialogTitle(R.string.antispaminter_type);
		callCategory.addPreference(preInterType);
		
		//挂断本地骚扰电话
		preInterLocalType = new CheckBoxPreference(this);
		preInterLocalType.setKey("openlocalcallharass");				
		preInterLocalType.setTitle(R.string.antispamlocalcallharassdesc);
		preInterLocalType.setSummaryOn(getSpan(R.string.antispamopend));
		preInterLocalType.setDefaultValue(true);
		callCategory.addPreference(preInterLocalType);

		
		//挂断网络骚扰电话
		preInterNetType = new CheckBoxPreference(this);
		preInterNetType.setKey("opennetcallharass");				
		preInterNetType.setTitle(R.string.antispamnetcallharassdesc);
		preInterNetType.setSummaryOn(getSpan(R.string.antispamopen_netcall_mess));
		preInterNetType.setSummaryOff(getSpan(R.string.antispamclose_netcall_mess));
		preInterNetType.setDefaultValue(false);
		callCategory.addPreference(preInterNetType);
		
		
		// Both download rows have keys only so onPreferenceTreeClick can recognise clicks; they
		// store no value.
		final PreferenceCategory category2=new PreferenceCategory(this);
	    category2.setTitle(R.string.antispamupdateharss);
		
		preDownNet = new Preference(this);
		preDownNet.setKey("downnetblack");
		preDownNet.setTitle(R.string.antispamdownnet);
		
		preDownsys = new Preference(this);
		preDownsys.setKey("downsysblack");
		preDownsys.setTitle(R.string.antispamupdatesys);
		root.addPreference(category2);
		category2.addPreference(preDownNet);
		category2.addPreference(preDownsys);
		
		return root;
	}
	
	/**
	 * Grey span over the whole string with flags 0; used for every summary so they share one
	 * colour.
	 */
	public SpannableString getSpan(int resID) {              
		SpannableString sp = new SpannableString(getString(resID));   
	    sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray2)),0,getString(resID).length(),0);  
	    return sp;
		
	}
	/**
	 * Confirm runs initdown, whose successful result (handler case 3) ticks the option recorded in
	 * type; cancel unchecks that option again.
	 */
	private void showDialog() {
        new CustomDialog.DialogBuilder(HarssPreActivity.this)
        .setTitle(R.string.antispamdialognettitle)
        .setMessage(R.string.antispamdialognetmessage)
        .setPositiveButton(R.string.antispamsumbtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				initdown();
				
			}
		}).setNegativeButton(R.string.antispamcanbtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(type==1){
					preInterNetType.setChecked(false);
				}if(type==2){
					prenetsms.setChecked(false);
				}
				
			}
		}).create().show();
    }
	/**
	 * Runs after a clicked checkbox has toggled and stored its value, so the sharePre reads here
	 * see the new state. Each key test is independent and the call always falls through to super.
	 */
	public boolean onPreferenceTreeClick(
			PreferenceScreen preferenceScreen, Preference preference) {
	
		if (preference.getKey() != null) {
			if (preference.getKey().equals("opennetcallharass")) {//点击挂断网络骚扰电话对话框跳转
				// With no tag the change listener has already kept the box unchecked; type=1 tells
				// the dialog and handler case 3 which box to tick after a download.
				if (HttpUtils.execService("lastintag", this).equals("")) {
					type = 1;
					showDialog();
				}
			}
			if(preference.getKey().equals("opennetsmsharass")){		//点击拦截网络骚扰短信 进入标记对话
				Log.i("click","opennetsmsharass==onclick==" + sharePre.getBoolean("opennetsmsharass",false));
				 if(HttpUtils.execService("lastintag", this).equals("")){
					 type = 2;showDialog();
				 }
			}
			
			if(preference.getKey().equals("openlocalcallharass")){
				// Copies the stored checkbox state into the system setting as 1 or 0.
				Settings.System.putInt(getContentResolver(), "localBlackCall_mode_on", sharePre.getBoolean("openlocalcallharass",false) ? 1 : 0);
			}
			
			//2、下载云端黑名单
			if (preference.getKey().equals("downnetblack")) {
				Log.i("we", preference.getKey());
				
				// Immediate download reported through handler case 1, which updates no checkbox.
				initApps();
			
			}		
			//3、下载规则库
			if(preference.getKey().equals("downsysblack")){
				Log.i("we", preference.getKey());
				// Rule library download, reported through handler case 2.
				downsys();
			}
			if(!sharePre.getBoolean("openintellectharass",false)&&
					!(sharePre.getBoolean("openlocalsmsharass",false)||
							sharePre.getBoolean("opennetsmsharass",false))
					){
				if (sharePre.getString("setInterCallMode","0").equals("2")) {
				}
			}

		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	
	

	
	/**
	 * Assigned in createPrefence; onCreate, the intellect listener and onResume show, hide, enable
	 * or disable it.
	 */
	private Preference whitesmsScreen;

	//定义控件
	private Preference preDownNet;
	/**
	 * Its summary is refreshed in onCreate and by handler case 2 from the stored systime.
	 */
	private Preference preDownsys;


	/**
	 * Shows a progress dialog and downloads the blacklist off the UI thread. Only result 2 writes
	 * the numbers and tags held in HttpUtils static fields into AppDatabase; the result is then
	 * posted with what=1.
	 */
	public void initApps(){   
		progress = new ProgressDialog(this);
		progress.setMessage(getResources().getString(R.string.antispamdialogcontent));
		progress.show();
		new Thread(){
			public void run(){
				int result;
				try {
					result = utils.downNetBlack(HarssPreActivity.this);
					Log.i("xmlresult", result+"");
					if(result==2){
						AppDatabase Db=new AppDatabase(HarssPreActivity.this);
						// Reads the static fields that downNetBlack filled; handler case 1 clears
						// them afterwards, so this insert must happen before sendMessage.
						Db.insert(HttpUtils.Lastin_CallNumbers, HttpUtils.Lastin_SmsNumbers, HttpUtils.Lastin_tag, HttpUtils.Expire_tag, HttpUtils.Expire_CallNumbers, HttpUtils.Expire_SmsNumbers);
						Db.close();
					}
					Message mes = new Message();
					mes.what=1;
					mes.getData().putInt("result", result);
					mes.getData().putString("downtime", String.valueOf(System.currentTimeMillis()));
					handler.sendMessage(mes); 
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}.start();
	}
	
	//对话框中确定后下载云端黑名单
	public void initdown(){   
		// Same download as initApps but posts what=3, so the handler also ticks the option
		// recorded in type after a successful result.
		progress = new ProgressDialog(this);
		progress.setMessage(getResources().getString(R.string.antispamdialogcontent));
		progress.show();
		new Thread(){
			public void run(){
				int result;
				try {
					result = utils.downNetBlack(HarssPreActivity.this);
					Log.i("xmlresult", result+"");
					if(result==2){
						AppDatabase Db=new AppDatabase(HarssPreActivity.this);
						Db.insert(HttpUtils.Lastin_CallNumbers, HttpUtils.Lastin_SmsNumbers, HttpUtils.Lastin_tag, HttpUtils.Expire_tag, HttpUtils.Expire_CallNumbers, HttpUtils.Expire_SmsNumbers);
						Db.close();
					}
					Message mes = new Message();
					mes.what=3;	
					mes.getData().putInt("result", result);
					mes.getData().putString("downtime", String.valueOf(System.currentTimeMillis()));
					handler.sendMessage(mes); 
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}.start();
	}
	
	//更新规则库
	public void downsys() {
		// Downloads the rule library without any database write and posts what=2; the handler
		// refreshes the summary from the stored systime.
		progress = new ProgressDialog(this);
		progress
				.setMessage(getResources().getString(R.string.antispamdialogcontent));
		progress.show();
		new Thread() {
			public void run() {
				int result;
				try {
					result = utils.downsys(HarssPreActivity.this);
					Log.i("result", "result=="+result);
					Message mes = new Message();
					mes.what = 2;
					mes.getData().putInt("result", result);
					mes.getData().putString("downtime",
							String.valueOf(System.currentTimeMillis()));
					handler.sendMessage(mes);
				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs where
	 * views and toasts may be touched. Each case first dismisses progress inside a try so a failed
	 * dismiss cannot skip the toast.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				if (progress != null) {
					try {
						progress.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Result 0, 2 and 3 each get their own handling; any other value shows
				// antispamnetdesc.
				int result = msg.getData().getInt("result");
				if (result == 0) {
					Toast.makeText(HarssPreActivity.this, R.string.antispamserver_disconnect,
							Toast.LENGTH_SHORT).show();
				} else if (result == 3) {
					// For result 3 the toast depends on whether a tag has ever been stored: with
					// one it shows antispamversiondesc, without one antispamno_data_review.
					if (!HttpUtils.execService("lastintag",
							HarssPreActivity.this).equals("")) {
						Toast.makeText(HarssPreActivity.this, R.string.antispamversiondesc,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(HarssPreActivity.this,
								R.string.antispamno_data_review, Toast.LENGTH_SHORT)
								.show();
					}

				} else if (result == 2) {
					//获取到新的Tag回写配置文件
					if(!HttpUtils.Lastin_tag.trim().equals("")){
						utils.UpdateConfig("lastintag",HttpUtils.Lastin_tag,HarssPreActivity.this);
					}
					if(!HttpUtils.Expire_tag.trim().equals("")){
						utils.UpdateConfig("expiredtag",HttpUtils.Expire_tag,HarssPreActivity.this);
					}

					// Reads lastintag back from storage, so it shows the tag UpdateConfig just
					// wrote, or the earlier one if the reply's tag was blank.
					preDownNet.setSummary(getResources().getString(R.string.antispamupdatedesc)
							+ HttpUtils.getDate(HttpUtils
									.execService("lastintag",
											HarssPreActivity.this)));
					//下载成功后清空缓存的号码和标记
					HttpUtils.Lastin_SmsNumbers="";
					// The static buffers are cleared only after the worker inserted them and the
					// tags were saved, so a later download starts from empty values.
					HttpUtils.Lastin_CallNumbers="";
					HttpUtils.Expire_CallNumbers="";
					HttpUtils.Expire_SmsNumbers="";
					HttpUtils.Expire_tag="";
					HttpUtils.Lastin_tag="";
					Toast.makeText(HarssPreActivity.this, R.string.antispamdownsuccess,
							Toast.LENGTH_SHORT).show();
					// Broadcasts that the net list changed so other components can reload it.
					FileSizeUtils.notifyChange(HarssPreActivity.this,"com.lenovo.antispam.netperson.change");
				} else {
					Toast.makeText(HarssPreActivity.this, R.string.antispamnetdesc,
							Toast.LENGTH_SHORT).show();
				}
				
				break;
			case 2:
				if (progress != null) {
					try   
					{   
					    progress.dismiss();   
					}catch(Exception   e){   
					    e.printStackTrace();   
					}   
				}
				int resultsys = msg.getData().getInt("result");
				Log.i("result", "resultsys=="+resultsys);
				if (resultsys == 0) {
					Toast.makeText(HarssPreActivity.this, R.string.antispamserver_disconnect,
							Toast.LENGTH_SHORT).show();
				} else if (resultsys == 3) {					

					Toast.makeText(HarssPreActivity.this, R.string.antispamversiondesc,
							Toast.LENGTH_SHORT).show();
				} else if (resultsys == 2) {
					// The summary reads systime from storage, so it reflects whatever downsys
					// stored.
					preDownsys.setSummary(getResources().getString(
							R.string.antispamversion)
							+ HttpUtils.execService("systime",
									HarssPreActivity.this));
					Toast.makeText(HarssPreActivity.this, R.string.antispamdownsuccess,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(HarssPreActivity.this, R.string.antispamnetdesc,
							Toast.LENGTH_SHORT).show();
				}
				
				break;
			case 3:
				if (progress != null) {
					try {
						progress.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				int result1 = msg.getData().getInt("result");
				if (result1 == 0) {
					Toast.makeText(HarssPreActivity.this, R.string.antispamserver_disconnect,
							Toast.LENGTH_SHORT).show();
				} else if (result1 == 3) {
					if (!HttpUtils.execService("lastintag",
							HarssPreActivity.this).equals("")) {
						Toast.makeText(HarssPreActivity.this, R.string.antispamversiondesc,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(HarssPreActivity.this,
								R.string.antispamno_data_review, Toast.LENGTH_SHORT)
								.show();
					}

				} else if (result1 == 2) {
					//获取到新的Tag回写配置文件
					if(!HttpUtils.Lastin_tag.trim().equals("")){
						utils.UpdateConfig("lastintag",HttpUtils.Lastin_tag,HarssPreActivity.this);
					}
					if(!HttpUtils.Expire_tag.trim().equals("")){
						utils.UpdateConfig("expiredtag",HttpUtils.Expire_tag,HarssPreActivity.this);
					}
					preDownNet.setSummary(getResources().getString(R.string.antispamupdatedesc)
							+ HttpUtils.getDate(HttpUtils
									.execService("lastintag",
											HarssPreActivity.this)));
					HttpUtils.Lastin_SmsNumbers="";
					HttpUtils.Lastin_CallNumbers="";
					HttpUtils.Expire_CallNumbers="";
					HttpUtils.Expire_SmsNumbers="";
					Toast.makeText(HarssPreActivity.this, R.string.antispamdownsuccess,
							Toast.LENGTH_SHORT).show();
					// Ticks the option that opened the dialog; for type 1, setChecked persists
					// first, so the system setting then receives 1.
					if (type == 1) {
						preInterNetType.setChecked(true);
						Settings.System.putInt(getContentResolver(), "netBlackCall_mode_on", sharePre.getBoolean("opennetcallharass",false) ? 1 : 0);
					}
					if (type == 2) {
						prenetsms.setChecked(true);
					}
					FileSizeUtils.notifyChange(HarssPreActivity.this,"com.lenovo.antispam.netperson.change");
				} else {
					Toast.makeText(HarssPreActivity.this, R.string.antispamnetdesc,
							Toast.LENGTH_SHORT).show();
				}				
				break;
			}
		}
	};

	
	/**
	 * Header row that replaces its default view with an inflated layout showing the settings
	 * title; super.onCreateView is still called but its view is discarded.
	 */
	private class SwitchPreference extends Preference{
		private Context context;
		
		public SwitchPreference(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		protected View onCreateView(ViewGroup parent) {
			super.onCreateView(parent);
			// Inflated with a null parent, so the layout root's layout parameters are not applied.
			View view = LayoutInflater.from(context).inflate(R.layout.antispammaintitle, null);
			TextView txtTitle = (TextView)view.findViewById(R.id.antispamtxt_title);
			txtTitle.setText(R.string.antispamsetting);
			
			return view;
		}
		
	}
	
}
