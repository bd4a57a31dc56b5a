/*
 * Hosts a three-tab home screen (protection, app management, lab) and runs the startup work: a
 * background thread that makes sure the safepayment database exists, an optional process-observer
 * registration, and either a version-update check or a lab query. isCanNoticeLabUpdate is the
 * shared gate between these. It opens at once in non-released builds, or after the update check
 * ends without a download. Only then does update() react to the lab-query-finished message from
 * ZendeRenObservable, opening labUpdateDialogActivity at most once per day. The observer is added
 * in initDate and removed in onDestroy or exit.
 */
package com.lenovo.safecenter.MainTab;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.sus.MsgType;
import com.lenovo.lps.sus.SUS;
import com.lenovo.lps.sus.SUSListener;
import com.lenovo.safecenter.amg.ui.AppsManagerMainActivity;
import com.lenovo.safecenter.Laboratory.LaboratoryActivity;
import com.lenovo.safecenter.Laboratory.MyProcessObserver;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.adapter.AppRecordStore;
import com.lenovo.safecenter.adapter.ContextHolder;
import com.lenovo.safecenter.utils.Const;
import com.lenovo.safecenter.utils.ZendeRenObservable;
import com.lenovo.safecenter.utils.TrackEvent;
import com.lenovo.safecenter.utils.WflUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;
import java.util.Observer;

public class MainTabActivity extends TabActivity implements Observer{
	private String SAFE_PROTECT ="home";
	private String APP_MANAGER = "appmanager";
	private String LABORATORY = "laboratory";
	private TabHost mTabHost;
	/**
	 * Read by update(); while false, a finished lab query is ignored and no dialog is shown.
	 */
	private boolean isCanNoticeLabUpdate = false;
	private final int DIALOG_HAS_NEW_VERSION_LAB = 0;
	private Context mContext;
	private ZendeRenObservable mZendeRenObservable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_tab_main);
		// Runs on its own thread, so the tabs are set up while the database check is still
		// running; nothing here waits for it.
		updateDataBase();//更新数据库	
		initDate();
		initView();
		WflUtils.registerContentObserver(getApplicationContext());
		Const.addEntrySafeCenterCount();
		// In released builds the lab query is started only by the update listener, once the check
		// ends without a download. Otherwise the gate opens and the query starts right away.
		if (Const.isReleased()) {
			Log.i("wu0wu", "isReleased true");
			upDateVersion();
		}else {
			Log.i("wu0wu", "isReleased false");
			isCanNoticeLabUpdate = true;
			WflUtils.startServiceQueryLab(getApplicationContext());
		}
		
		// A missing key counts as true, and nothing here stores false, so the toast shows on every
		// creation until other code writes the flag.
		boolean fristboot = Const.mDefaultPreference.getBoolean("firstBoot",true);
		if(fristboot){
			Toast.makeText(this, R.string.reboot_phone, Toast.LENGTH_LONG).show();
		}
	}
	
	private void initDate(){
		// Reset before the observer is added, so a lab message delivered before onCreate picks a
		// branch finds the gate closed.
		isCanNoticeLabUpdate = false;
		mContext = this;
		mZendeRenObservable = ZendeRenObservable.get(getApplicationContext());
		mZendeRenObservable.addObserver(this);
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The key is used exactly as stored; a missing value counts as enabled.
		boolean ison_safepayment = sp.getBoolean("safepaymen_on", true);
		if (ison_safepayment == true) {
			MyProcessObserver my = MyProcessObserver.getDefault(getApplicationContext());
			my.register();	
		}
		
	}
	
	private void initView(){
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() has to come before addTab when the TabHost is looked up by id rather than
		// supplied by the TabActivity layout helpers.
		mTabHost.setup();
		// Each tab runs its own activity through an Intent; the tag strings only identify the tabs
		// inside the TabHost.
		TabSpec spec = mTabHost
				.newTabSpec(SAFE_PROTECT)
				//tab label
				.setIndicator(
						createTabView(
								getApplicationContext(), 
								getString(R.string.security),
								R.drawable.main_tab_index_icon_selector,
								R.drawable.main_tab_index_bg_selector
								))
				//Activity to launch in this spec
				.setContent(
						new Intent(
								getApplicationContext(),
								SafeProtectActivity.class));
								
		mTabHost.addTab(spec);
		
		spec = mTabHost.newTabSpec(APP_MANAGER)
				.setIndicator(createTabView(getApplicationContext(), 
						getString(R.string.app_manage),
						R.drawable.main_tab_appmanager_icon_selector,
						R.drawable.main_tab_index_bg_selector))
				.setContent(new Intent(getApplicationContext(), AppsManagerMainActivity.class));
		mTabHost.addTab(spec);
		
		spec = mTabHost.newTabSpec(LABORATORY)
				.setIndicator(createTabView(getApplicationContext(), 
						getString(R.string.lab),
						R.drawable.main_tab_laboratory_icon_selector,
						R.drawable.main_tab_index_bg_selector
						))
				.setContent(new Intent(getApplicationContext(), LaboratoryActivity.class));
		mTabHost.addTab(spec);
		
	}

	@Override  
     public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean ret = false;
        // Back is always consumed: it finishes through exit() so the observable is cleared and
        // tracking is shut down. A second press while finishing is swallowed.
        if(KeyEvent.KEYCODE_BACK == keyCode){  
            if(!this.isFinishing()){
            	exit();
            }  
            ret = true;
        } else {  
        	ret = super.onKeyDown(keyCode, event);  
        }  
        
        return ret;
    }
	/**
	 * Removes every observer of the shared observable, not only this activity, then closes it and
	 * shuts down tracking before finishing.
	 */
	protected void exit()
	{
		if(mZendeRenObservable != null)
		{
			mZendeRenObservable.deleteObservers();
		}
		mZendeRenObservable.close();
		TrackEvent.shutdown();
		finish();
	}

	/**
	 * Builds one tab indicator: tag becomes the label text, resIcon the icon and resBg the
	 * background selector. It is inflated with no parent.
	 */
	private View createTabView(final Context context,final String tag,int resIcon,int resBg){
    	View view = LayoutInflater.from(context)
    			.inflate(R.layout.activity_home_tab_view, null);
    	RelativeLayout rl_bg  = (RelativeLayout)view.findViewById(R.id.tab_widget_bg);
    	ImageView iv_icon = (ImageView)view.findViewById(R.id.tab_widget_icon);
    	TextView tv_content = (TextView)view.findViewById(R.id.tab_widget_content);
    	iv_icon.setImageResource(resIcon);
    	tv_content.setText(tag);
    	rl_bg.setBackgroundResource(resBg);
    	return view;
    }

	@Override
	public void update(Observable observable, Object data) {
		// Only Integer payloads are handled; per the case comment, 1 marks a finished lab query.
		if (data instanceof Integer){
			int msg = (Integer) data;
			switch (msg) {
			case 1: // lab query finished
				WflUtils.Log("i","wu0wu", "MainTabActivity ZendeRenObservable.OBSERVER_QUERY_LAB");
				if (isCanNoticeLabUpdate) {
					WflUtils.Log("i","wu0wu", "isCanNoticeLabUpdate ==true");
					if (Const.hasNewVersionLab()) {
						WflUtils.Log("i","wu0wu", "hasNewVersionLab");
						// Compares the last dialog time with now. For example, a dialog shown in
						// the morning means a query finishing that afternoon shows nothing. The
						// stored time is updated only after startActivity returns, so a failed
						// launch is tried again on the next message.
						if (!WflUtils.isInTheSameDay(Const.getDialogNoticeUpdateTime(), System.currentTimeMillis())) {
							WflUtils.Log("i","wu0wu", "!isInTheSameDay");
							try {
								Intent mIntent = new Intent(this, labUpdateDialogActivity.class);
								startActivity(mIntent);
								Const.setDialogNoticeUpdateTime(System.currentTimeMillis());
							} catch (Exception e) {
								WflUtils.Log("i","wu0wu", "showDialog(DIALOG_HAS_NEW_VERSION_LAB)"+e.toString());
								e.printStackTrace();
							}
						}
					}
				}else {
					WflUtils.Log("i","wu0wu", "isCanNoticeLabUpdate ==false");
				}
				break;
			default:
				break;
			}
		}
	}
	
	 private void updateDataBase()
	    {		
	    	 new Thread()
			 {	               	
	             public void run()
	             {	  
	            	 // The open/close pair acts as a probe: if opening throws, the outer catch
	            	 // deletes the file and copies the bundled data_1 in its place.
	            	 ContextHolder db = new ContextHolder(getApplicationContext());
	            	 try {
	            		 db.open();// 打开数据库		
	            		 db.close();
	            		 
	            		 AppRecordStore dao = new AppRecordStore(new ContextHolder(getApplicationContext()));	
	            		 // A count of zero is treated as an unseeded database, so the bundled raw
	            		 // copy overwrites the file (append is false).
	            		 if (dao.countSafeApps() <= 0) {
	            			 Log.e("ydp", "create sayment database!!");
	            			 Resources r = getApplicationContext().getResources();
	            			 InputStream is = r.openRawResource(R.raw.data_1); // 资源文件夹中的数据库文件
	            			 try {
	            				 FileOutputStream fos = new FileOutputStream(getDatabasePath("safepayment.db"), false);
	            				 // Copies in 8 KB chunks until read returns -1.
	            				 byte[] buffer = new byte[8192];
	            				 int len;
	            				 while ((len = is.read(buffer)) != -1) {
	            					 fos.write(buffer, 0, len);
	            				 }
	            				 fos.close();
	            				 is.close();
	            			 } catch (FileNotFoundException e) {
	            				 e.printStackTrace();
	            			 } catch (IOException e) {
	            				 e.printStackTrace();
	            			 }
	            		 }
	            		 
					} catch (Exception e) {
						// Database could not be opened: replace it with the bundled copy
						try {
							Log.e("ydp", "sqlite version error:" + e);
							// The broken file is deleted first, then rebuilt from the same bundled
							// resource as the seeding path.
							File file = getDatabasePath("safepayment.db");
					        file.delete();
					        Resources r = getApplicationContext().getResources();
	            			InputStream is = r.openRawResource(R.raw.data_1); // 资源文件夹中的数据库文件
		        	     	Log.i("ydp", "database copy");
	            			FileOutputStream fos = new FileOutputStream(getDatabasePath("safepayment.db"), false);
	            			byte[] buffer = new byte[8192];
	            			int len;
	            			while ((len = is.read(buffer)) != -1) {
	            				fos.write(buffer, 0, len);
	            			}
	            			fos.close();
	            			is.close();
	            			Log.i("ydp", "database copy  end");
						} catch (Exception e2) {
							e2.printStackTrace();
							Log.i("ydp", "database copy  error");
						}
					}	
	             }  
			 }.start();	   
			
	    }

	/**
	 * Set by the listener to the downloaded file's path relative to the download directory.
	 */
	String fileName = "";
	void upDateVersion() {
		SUS.setUserSettingsEnableFlag(true);
		// This directory must match the prefix that the download-complete case strips from the
		// message.
		SUS.setDownloadPath("/data/data/com.lenovo.safecenter/files",
				100000000L,
				1000L,
				true);
		SUS.setSUSListener(new SUSListener() {

			@Override
			public void onUpdateNotification(MsgType msgtype, String message) {
				Log.i("wu0wu", "onUpdateNotification msgtype="+msgtype);
				switch (msgtype) {
				case SUSMSG_DOWNLOADCOMPLETE:

					// The message is taken as the full path of the downloaded file; cutting the
					// directory prefix leaves the part after it, which is then joined back for
					// chmod and the install Intent.
					fileName = message
							.substring("/data/data/com.lenovo.safecenter/files"
									.length());
					// The package installer runs in another process, so the file is made
					// world-readable (644) and the directory traversable (755) before it is
					// opened.
					String str = "chmod 644 " + "/data/data/com.lenovo.safecenter/files/" + fileName;
					String str1 = "chmod 755 " + "/data/data/com.lenovo.safecenter/files";
					Runtime runtime = Runtime.getRuntime();
					try {
						runtime.exec(str);
						runtime.exec(str1);
						// Opens the file with the package-archive MIME type, which hands it to the
						// system installer.
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setDataAndType(Uri.parse("file://" + "/data/data/com.lenovo.safecenter/files/" + fileName),
								"application/vnd.android.package-archive");
						startActivity(i);
						Toast.makeText(mContext, R.string.updateversion_ok,
								Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// All four outcomes without a download do the same thing: open the gate and start
				// the lab query.
				case SUSMSG_FAIL_GETAPPINFO:
					isCanNoticeLabUpdate = true;
					WflUtils.startServiceQueryLab(getApplicationContext());
					break;
				case SUSMSG_FAIL_NETWORKUNAVAILABLE:
					isCanNoticeLabUpdate = true;
					WflUtils.startServiceQueryLab(getApplicationContext());
					break;
				case SUSMSG_LATESTVERSION:
					isCanNoticeLabUpdate = true;
					WflUtils.startServiceQueryLab(getApplicationContext());
					break;
				case SUSMSG_NOTFOUND:
					isCanNoticeLabUpdate = true;
					WflUtils.startServiceQueryLab(getApplicationContext());
					break;
				default:
					break;
				}
			}
		});

		// Uses mContext, which initDate sets, so upDateVersion must run after initDate.
		SUS.AsyncStartVersionUpdateImmediately(mContext);
	}				
	
	@Override  
    protected void onDestroy() {  
		// Only this activity's observer is removed here, unlike exit(), which clears them all.
		if (mZendeRenObservable != null) {
			mZendeRenObservable.deleteObserver(this);
		}
		SUS.finish();
        super.onDestroy();  
    }

	@Override
	protected void onPause() {
		// The tracking calls wrap the superclass lifecycle calls: pause is tracked before
		// super.onPause, resume before super.onResume.
		TrackEvent.trackPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		TrackEvent.trackResume(this);
		super.onResume();
	}
	
}
