/*
 * Presents a settings screen for app version updates, virus and blacklist library updates,
 * automatic-update scheduling and a link to password setup. onCreate configures the SUS update
 * library, then initView wires the widgets and installs a SUS listener that reports results by
 * toast and, on a finished download, opens the package installer. Library state lives in static
 * Const fields (per-library updating flags, query status, auto-update mode) that other components
 * also use; this screen reads them and observes ZendeRenObservable, whose integer notifications 0,
 * 1 and 11 trigger refreshes. Dialogs are built in onCreateDialog and answer through the
 * DialogUtil listener callbacks.
 */
package com.lenovo.safecenter.MainTab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.sus.MsgType;
import com.lenovo.lps.sus.SUS;
import com.lenovo.lps.sus.SUSListener;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.utils.AlarmManageUtils;
import com.lenovo.safecenter.utils.Const;
import com.lenovo.safecenter.utils.DialogUtil;
import com.lenovo.safecenter.utils.ZendeRenObservable;
import com.lenovo.safecenter.utils.TrackEvent;
import com.lenovo.safecenter.utils.WflUtils;

import java.text.SimpleDateFormat;
import java.util.Observable;
import java.util.Observer;

/**
 * One instance handles click, checkbox, dialog and observer callbacks, dispatching on the view id
 * or dialog id it receives.
 */
public class UpdateAndPasswordActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		DialogUtil.SettingNumberDialogListener, DialogUtil.WarnDialogListener, Observer {
	private CheckBox mCheckBoxAutoUpdate;
	private TextView mDetailAutoUpdateTv;
	private Button mButtonManualUpdateLab;
	private String[] mAutoUpdateModeOption;
	private RelativeLayout mAutoUpdateRate;
	private TextView mTitleAutoUpdateRateTv;
	private TextView mDetailAutoUpdateRateTv;
	private Button mUpdateVersionBtn;
	private Context mContext;
	private TextView mDetailUpdateVersionTv;
	private String versionName;
	private PackageInfo pinfo;
	/**
	 * Holds the part of the last downloaded path that follows the download directory prefix; set
	 * only when SUS reports a completed download.
	 */
	String fileName = "";
	private PackageManager pm;
	/**
	 * Dialog ids passed to showDialog and handed back to this class by DialogUtil, so
	 * onCreateDialog and onWarnDialogOk can tell the dialogs apart.
	 */
	private final static int DIALOG_AUTO_UPDATE_RATE = 1;
	public final static int DIALOG_MANUAL_MOBILE_UPDATE = 2;
	public final static int DIALOG_MANUAL_ALL_NEW = 3;
	public final static int DIALOG_MANUAL_NO_NET = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_and_password_layout);
		mContext = this;
		pm = this.getPackageManager();
		// SUS is configured before initView runs, so it is ready before the version button can
		// start an update; downloads go to the app's private files directory.
		SUS.setUserSettingsEnableFlag(true);
		SUS.setDownloadPath("/data/data/com.lenovo.safecenter/files", 100000000, 1000, true);
		initTopBar();
		// initData must run before initView, because refreshAutoUpdateUI indexes
		// mAutoUpdateModeOption.
		initData();
		initView();
	}

	/**
	 * Looks up the installed versionName and caches it and the PackageInfo in fields; if the
	 * package lookup fails, it returns the localized error string so the label still gets text.
	 */
	private String getVersionName() {
		try {
			pinfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			versionName = pinfo.versionName;
			return versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return  getString(R.string.get_error);
	}

	private void initTopBar() {
		TextView topbarTitleTv = (TextView) this.findViewById(R.id.txt_title);
		topbarTitleTv.setText(R.string.update_and_pwd);
	}

	private void initData() {
		// Registers on the application-wide observable; onDestroy removes it again so a destroyed
		// screen stops receiving notifications.
		ZendeRenObservable.get(this.getApplicationContext()).addObserver(this);
		mAutoUpdateModeOption = getResources().getStringArray(R.array.update_mode);
	}

	private void initView() {
		mDetailAutoUpdateTv = (TextView) this
				.findViewById(R.id.detail_auto_update);
		mCheckBoxAutoUpdate = (CheckBox) this
				.findViewById(R.id.checkBox_auto_update);
		mAutoUpdateRate = (RelativeLayout) this
				.findViewById(R.id.auto_update_rate);
		mTitleAutoUpdateRateTv = (TextView) this
				.findViewById(R.id.title_auto_update_rate);
		mDetailAutoUpdateRateTv = (TextView) this
				.findViewById(R.id.detail_auto_update_rate);
		mAutoUpdateRate.setOnClickListener(this);

		// The initial state is set before the checked-change listener is attached below, so it
		// does not trigger onCheckedChanged and its alarm side effects.
		mCheckBoxAutoUpdate.setChecked(Const.is_auto_update());
		mButtonManualUpdateLab = (Button) this
				.findViewById(R.id.button_manual_update_lab);

		mDetailUpdateVersionTv = (TextView) findViewById(R.id.detail_update_version_rate);
		mDetailUpdateVersionTv.setText(getString(R.string.detail_update_version_rate) + getVersionName());
		mUpdateVersionBtn = (Button) findViewById(R.id.button_update_version);
		mUpdateVersionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("ydp", "" + Environment.getExternalStorageState());
				Toast.makeText(mContext, R.string.update_progress, Toast.LENGTH_SHORT).show();
				// Starts the version check asynchronously; the outcome arrives through the
				// SUSListener installed below.
				SUS.AsyncStartVersionUpdateImmediately(mContext);
			}
		});
		// The listener is held by SUS itself, so onDestroy clears it. Most outcomes toast the
		// message SUS supplies, while the missing-folder and storage cases toast their enum name.
		SUS.setSUSListener(new SUSListener() {
			@Override
			public void onUpdateNotification(MsgType msgtype, String message) {
				switch (msgtype) {

				case SUSMSG_FAIL_GETAPPINFO:
					Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
					break;
				case SUSMSG_FAIL_NETWORKUNAVAILABLE:
					Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
					break;
				case SUSMSG_FAIL_PENDING:
					Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
					break;
				case SUSMSG_LATESTVERSION:
					Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
					break;
				case SUSMSG_NOTFOUND:
					Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
					break;
				case SUSMSG_DOWNOLADFOLDER_NOTEXIST:
					Toast.makeText(mContext,
							"SUSMSG_DOWNOLADFOLDER_NOTEXIST", Toast.LENGTH_LONG)
							.show();
					break;
				case SUSMSG_DOWNLOADCOMPLETE:
					// The message carries the full path of the downloaded file. Cutting off the
					// directory prefix leaves the rest with its leading separator: the directory
					// plus "/x.apk" yields "/x.apk".
					fileName = message.substring("/data/data/com.lenovo.safecenter/files".length());
					// Mode 644 on the file and 711 on the directory let another process, such as
					// the package installer, enter the private directory and read the archive.
					String cmd = "chmod 644 /data/data/com.lenovo.safecenter/files/" + fileName;
					String cmd2 = "chmod 711 /data/data/com.lenovo.safecenter/files";
					Runtime runtime = Runtime.getRuntime();
					try {
						runtime.exec(cmd);
						runtime.exec(cmd2);
						// ACTION_VIEW with the package-archive MIME type hands the file URI to the
						// system installer.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(
								Uri.parse("file:///data/data/com.lenovo.safecenter/files/"+fileName),
								"application/vnd.android.package-archive");
						startActivity(intent);
						Toast.makeText(mContext,  R.string.updateversion_ok, Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case SUSMSG_INSUFFICIENTSTORAGESPACE:
					Toast.makeText(mContext, "SUSMSG_INSUFFICIENTSTORAGESPACE",
							Toast.LENGTH_LONG).show();
					break;
				}
			}

		});
		mButtonManualUpdateLab.setOnClickListener(this);
		RelativeLayout settPasswordLayout = (RelativeLayout) this
				.findViewById(R.id.setting_password_parent);
		settPasswordLayout.setOnClickListener(this);
		mCheckBoxAutoUpdate.setOnCheckedChangeListener(this);
		// Brings the rest of the screen in line with the current Const state and library status.
		refreshAutoUpdateUI(Const.is_auto_update());
		updateUILabTime();
		refreshManualUpdateLabButton();
	}

	
	/**
	 * With auto update off, the rate row is made unclickable and greyed. The rate text always
	 * shows the stored mode, used as an index into update_mode, so the stored mode must be a valid
	 * index.
	 */
	private void refreshAutoUpdateUI(boolean istrue) {
		if (istrue) {
			mDetailAutoUpdateTv
					.setText(R.string.detail_auto_update_all);
			mAutoUpdateRate.setClickable(true);
			mTitleAutoUpdateRateTv.setTextColor(getResources().getColor(
					R.color.black2));
		} else {
			mAutoUpdateRate.setClickable(false);
			mTitleAutoUpdateRateTv.setTextColor(getResources().getColor(
					R.color.gray2));
			mDetailAutoUpdateTv
					.setText(R.string.detail_auto_update_off_note);
		}
		mDetailAutoUpdateRateTv.setText(mAutoUpdateModeOption[Const.getAuto_update_mode()]);
	}
	
	/**
	 * Shows each library's last update date. The virus value is a numeric string that WflUtils
	 * formats as yyyy.MM.dd. The blacklist value is formatted by the anti-spam HttpUtils.getDate.
	 */
	private void updateUILabTime(){
		TextView updateTimeVirusLabTv = (TextView) this.findViewById(R.id.updateTime_virus_lab);
		TextView updateTimeBlacklistLabTv = (TextView) this.findViewById(R.id.updateTime_blacklist);
		
		String virustime = com.lenovo.safecenter.antivirus.utils.HttpUtils.execService("lastintag", this);
		Log.i("wu0wu", "com.lenovo.safecenter.antivirus.utils.HttpUtils lastintag= " + virustime);
		String virusLabVersion;
		// An empty virus time falls back to a fixed date string, so the never-updated text below
		// appears only if formatting returns an empty string.
		if (TextUtils.isEmpty(virustime)) {
			virusLabVersion = "2012.02.13";
		}else {
			virusLabVersion = WflUtils.convertLongTime2DateFormat(Long.valueOf(virustime), new SimpleDateFormat("yyyy.MM.dd"));
		}
		Log.i("wu0wu", "virusLabVersion=" + virusLabVersion);
		if(!TextUtils.isEmpty(virusLabVersion)){
			updateTimeVirusLabTv.setTextColor(getResources().getColor(R.color.gray2));
			updateTimeVirusLabTv.setText(virusLabVersion);
		}else{
			updateTimeVirusLabTv.setTextColor(getResources().getColor(R.color.gray2));
			updateTimeVirusLabTv.setText(getString(R.string.never_updated_text));
		}
		String blackLabTime = com.lenovo.safecenter.lenovoAntiSpam.utils.HttpUtils
				.execService("lastintag", this);
		Log.i("wu0wu", "com.lenovo.safecenter.lenovoAntiSpam.utils.HttpUtils lastintag= " + blackLabTime);
		if(!TextUtils.isEmpty(blackLabTime)){
			String blacklistLabVersion = com.lenovo.safecenter.lenovoAntiSpam.utils.HttpUtils.getDate(blackLabTime);
			updateTimeBlacklistLabTv.setTextColor(getResources().getColor(R.color.gray2));
			updateTimeBlacklistLabTv.setText(blacklistLabVersion);
		}else{
			updateTimeBlacklistLabTv.setTextColor(getResources().getColor(R.color.gray2));
			updateTimeBlacklistLabTv.setText(getString(R.string.never_updated_text));
		}
		// Runs last so that a pending-update note replaces the dates just written.
		dynamicRefreshUILabTime();
	}
	
	/**
	 * Index 0 is the virus library and 1 the blacklist. When a library is not updating and its
	 * query status is 0, its date gives way to a blue new-update note; otherwise the text is left
	 * unchanged.
	 */
	private void dynamicRefreshUILabTime(){
		TextView updateTimeVirusLabTv = (TextView) this.findViewById(R.id.updateTime_virus_lab);
		TextView updateTimeBlacklistLabTv = (TextView) this.findViewById(R.id.updateTime_blacklist);
		
		if (!Const.is_UpdateLabing[0] && Const.queryLabStatus[0] == 0) {
			updateTimeVirusLabTv.setTextColor(getResources().getColor(R.color.blue_btn));
			updateTimeVirusLabTv.setText(getString(R.string.has_new_update_note_text));
		}
		
		if (!Const.is_UpdateLabing[1] && Const.queryLabStatus[1] == 0) {
			updateTimeBlacklistLabTv.setTextColor(getResources().getColor(R.color.blue_btn));
			updateTimeBlacklistLabTv.setText(getString(R.string.has_new_update_note_text));
		}
	}
	/**
	 * Manual update is enabled only when none of the three libraries is updating. Otherwise the
	 * button is greyed and unclickable, and the progress note replaces the two library rows.
	 */
	private void refreshManualUpdateLabButton() {
		if (!Const.is_UpdateLabing[0] && !Const.is_UpdateLabing[1]&&!Const.is_UpdateLabing[2]) {
			mButtonManualUpdateLab.setClickable(true);
			mButtonManualUpdateLab.setTextColor(getResources().getColor(
					R.color.blue_btn));
			hideIsUpdatingProgressBar();
		} else {
			mButtonManualUpdateLab.setClickable(false);
			mButtonManualUpdateLab.setTextColor(getResources().getColor(
					R.color.gray2));
			showIsUpdatingProgressBar();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.auto_update_rate:
			showDialog(DIALOG_AUTO_UPDATE_RATE);
			break;
		case R.id.setting_password_parent:
			Intent intent = new Intent(getApplicationContext(), SettingPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.button_manual_update_lab:
			manualUpdate();
			break;
		}
	}

	private void manualUpdate() {
		// 三个病毒库均为最新
		if(Const.isAllNewVersionLab()){
			showDialog(DIALOG_MANUAL_ALL_NEW);
			return;
		}
		// 判断当前网络
		if (WflUtils.isMobileNetwork(this)) {
			showDialog(DIALOG_MANUAL_MOBILE_UPDATE);
		} else if (WflUtils.isWifiNetwork(this)) {
			WflUtils.startServiceUpdateLab(UpdateAndPasswordActivity.this);
		} else if (!WflUtils.isNetworkAvailable(this)) {
			showDialog(DIALOG_MANUAL_NO_NET);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.checkBox_auto_update:
			refreshAutoUpdateUI(isChecked);
			// Saves the new flag to Const; turning it off also cancels the scheduled lab-update
			// alarm.
			Const.setIs_auto_update(isChecked);
			if(!isChecked){
				AlarmManageUtils.cancelNoticeUpdateLab(this);
			}
			break;
		default:
			break;
		}

	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Back closes the screen directly and consumes the key; the isFinishing check avoids
		 // calling finish a second time.
		 if (KeyEvent.KEYCODE_BACK == keyCode) {
			 if(!isFinishing()){
			 	finish();
			 }
	         return true;
		 }
		 return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		Log.e("ydp","update onDestroy");
		try{
			// Clearing the listener stops SUS from calling back into this destroyed activity. Any
			// exception is swallowed so that SUS.finish and observer removal still run.
			SUS.setSUSListener(null);
		} catch(Exception e){
			
		}
		SUS.finish();
		ZendeRenObservable.get(this.getApplicationContext()).deleteObserver(this);
		super.onDestroy();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_AUTO_UPDATE_RATE:
				dialog = DialogUtil.createAutoUpdateRatechoice(this, DIALOG_AUTO_UPDATE_RATE, this);
				break;
			case DIALOG_MANUAL_MOBILE_UPDATE:
			case DIALOG_MANUAL_ALL_NEW:
			case DIALOG_MANUAL_NO_NET:
				dialog = DialogUtil.createManualUpdateDialog(this, id, this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public void onSettingNumberDialogOK(int id, int choiceMode) {
		Log.i("wu0wu", "auto update choiceMode=" + choiceMode);
		// The old alarm is cancelled before the new mode is saved, so the previous schedule is
		// dropped. A new one is scheduled unless mode 0 is chosen. For example, choosing 2 cancels
		// the alarm, stores 2, shows update_mode[2] and schedules a new alarm.
		AlarmManageUtils.cancelNoticeUpdateLab(this);
		Const.setAuto_update_mode(choiceMode);
		mDetailAutoUpdateRateTv.setText(mAutoUpdateModeOption[choiceMode]);
		if(choiceMode != 0 ){
			AlarmManageUtils.noticeUpdateLab(this);
		}
	}

	@Override
	public void onSettingNumberDialogCancel(int id, int choiceMode) {
	}

	@Override
	public void onWarnDialogOk(int id) {
		// Only the mobile-data confirmation starts an update; OK on the other manual dialogs does
		// nothing.
		switch (id) {
			case DIALOG_MANUAL_MOBILE_UPDATE:
				WflUtils.startServiceUpdateLab(UpdateAndPasswordActivity.this);
				break;
		}
	}
	
	@Override
	public void onWarnDialogCancel(int id) {

	}

	@Override
	public void update(Observable observable, Object data) {
		// Only Integer data is handled. Value 0, logged as the updated-lab event, re-queries the
		// status and redraws the whole section. Value 1 refreshes only the new-update notes. Value
		// 11 refreshes the button and shows progress. Other values are ignored.
		if (data instanceof Integer) {
			if (0 == (Integer) data) {
				Log.i("wu0wu", "UpdateAndPasswordActivity ZendeRenObservable.OBSERVER_UPDATED_LAB");
				Const.setQueryLabStatus();
				refreshManualUpdateLabButton();
				updateUILabTime();
				// This runs after refreshManualUpdateLabButton, so it leaves the library rows
				// visible even if that method had just shown the progress note.
				hideIsUpdatingProgressBar();
			}
			if(1 == (Integer) data){
				dynamicRefreshUILabTime();
			}
			
			if(11 == (Integer) data){
				refreshManualUpdateLabButton();
				showIsUpdatingProgressBar();
			}
		}
	}
	
	
	/**
	 * Shows the two library rows and hides the updating note. Views are looked up on each call.
	 */
	private void hideIsUpdatingProgressBar(){
		LinearLayout note_isUpdating_lab_layout = (LinearLayout)findViewById(R.id.note_isUpdating_lab_layout);
		RelativeLayout blacklist_lab_layout = (RelativeLayout)findViewById(R.id.blacklist_lab_layout);
		RelativeLayout virus_lab_layout = (RelativeLayout)findViewById(R.id.virus_lab_layout);
		note_isUpdating_lab_layout.setVisibility(View.GONE);
		blacklist_lab_layout.setVisibility(View.VISIBLE);
		virus_lab_layout.setVisibility(View.VISIBLE);
	}
	/**
	 * The reverse of hideIsUpdatingProgressBar: shows the updating note in place of the two
	 * library rows.
	 */
	private void showIsUpdatingProgressBar(){
		LinearLayout note_isUpdating_lab_layout = (LinearLayout)findViewById(R.id.note_isUpdating_lab_layout);
		RelativeLayout blacklist_lab_layout = (RelativeLayout)findViewById(R.id.blacklist_lab_layout);
		RelativeLayout virus_lab_layout = (RelativeLayout)findViewById(R.id.virus_lab_layout);
		note_isUpdating_lab_layout.setVisibility(View.VISIBLE);
		blacklist_lab_layout.setVisibility(View.GONE);
		virus_lab_layout.setVisibility(View.GONE);
	}
	
	@Override
	protected void onPause() {
		// Paired with trackResume so usage tracking sees every pause and resume of this screen.
		TrackEvent.trackPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		TrackEvent.trackResume(this);
		super.onResume();
	}
}
