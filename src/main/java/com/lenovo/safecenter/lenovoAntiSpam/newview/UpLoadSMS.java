/*
 * Lists the device's text messages, lets the user pick some, and reports the picks as spam to a
 * server, then records them locally. onCreate wires the views and starts a background load; its
 * result reaches the UI thread through the handler, which fills the list or shows the empty view.
 * The upload button collects the selected records and passes them to uploadToNet2, which posts
 * them off the UI thread. Whether or not the post succeeds, it then saves report logs, blacklists
 * the senders, deletes the messages and bumps a stored total, and finally sends message 3 so the
 * activity closes. onResume separately resends logs read at creation.
 */
package com.lenovo.safecenter.lenovoAntiSpam.newview;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.adapter.ContactListAdapter;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.lenovoAntiSpam.util.BlacklistManager;
import com.lenovo.safecenter.lenovoAntiSpam.util.HttpHelper;
import com.lenovo.safecenter.lenovoAntiSpam.util.LocalFlagStore;
import com.lenovo.safecenter.permission.AppDbHelper;
import com.lenovo.safecenter.platform.BaseTitleActivity;
import com.lenovo.safecenter.util.AntiTapLog;
import com.lenovo.safecenter.util.CallSmsRecord;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.FileSizeUtils;
import com.lenovo.safecenter.utils.PreferenceHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import zenderen.net.url.UrlConfig;
import com.lenovo.safecenter.R;

public class UpLoadSMS extends BaseTitleActivity{
	
	ListView listView;
	private TextView emptyView;
	List<CallSmsRecord> smsList ;
	private List<AntiTapLog> unreportedLogs;
	Button uploadButton;
	private CheckBox selectAllBox;

	FileSizeUtils smsLoader;
	BaseAdapter adapter;
	AppDbHelper logManager;
	private ProgressDialog progressDialog;
	/**
	 * Set while a load or upload is running; list taps, the upload button and select-all only show
	 * a wait toast while it is true.
	 */
	boolean loading = false;
	/**
	 * Number of records whose select flag is on. Item taps change it by one and select-all sets it
	 * to the list size or zero, so it must stay in step with the flags for updateSelectionState to
	 * label the button correctly.
	 */
	int selectedCount = 0;
	private int fromType;
	
	private int pendingCount = 0;
	
	/**
	 * Runs on the UI thread, so worker threads post only a what code here instead of touching
	 * views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			 // Sent once the background load has stored smsList; an empty or null list disables
			 // the upload button and select-all because nothing can be picked.
			 case 0:
				 loading = false;
					dismissProgressDialog();
					if (smsList != null && smsList.size() > 0) {
						adapter = new ContactListAdapter(UpLoadSMS.this, smsList);
						listView.setAdapter(adapter);
					} else {
						// no sms.
						emptyView.setVisibility(View.VISIBLE);
						uploadButton.setBackgroundResource(R.drawable.btn_disabled_bg);
						uploadButton.setTextColor(getResources().getColor(R.color.text_disabled));						
						uploadButton.setEnabled(false);
						selectAllBox.setEnabled(false);
					}
				break;
			 case 1:
				 Toast.makeText(UpLoadSMS.this, R.string.load_failed,
							Toast.LENGTH_SHORT).show();
					loading = false;
					dismissProgressDialog();
				break;
			 // Sent from the upload's finally block, so the activity closes after every attempt,
			 // including one that failed or threw.
			 case 3:
				 dismissProgressDialog();
				 Toast.makeText(UpLoadSMS.this, R.string.report_finished,
							Toast.LENGTH_SHORT).show();
					loading = false;
					finish();
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.upload_sms);
		initTitleBar(
				R.drawable.title_icon,
				R.string.upload_sms_title, null);
		uploadButton = (Button) findViewById(R.id.upload_button);
		uploadButton.setText(R.string.upload_sms_button);
		selectAllBox = (CheckBox) findViewById(R.id.select_all_checkbox);
		
		findViewById(R.id.extra_panel).setVisibility(View.GONE);
		
		listView = (ListView) findViewById(R.id.sms_list);
		emptyView = (TextView) findViewById(R.id.empty_text);
		
		logManager = new AppDbHelper(UpLoadSMS.this); 
		smsLoader = new FileSizeUtils();
		
		// When "fromtype" is missing the value is 0, which is the case that sets the no-SMS hint
		// text below.
		fromType = getIntent().getIntExtra("fromtype", 0);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (loading) {
					Toast.makeText(UpLoadSMS.this, R.string.loading_wait, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// The item is the record object itself, so flipping its flag changes the entry in
				// smsList that the upload loop reads later.
				CallSmsRecord con = (CallSmsRecord) listView.getItemAtPosition(position);
				if (con.isSelect()) {
					con.setSelect(false);
					selectedCount--;
				} else {
					con.setSelect(true);
					selectedCount++;
				}
				
				updateSelectionState();
				
				listView.invalidateViews();
			}
		});

		uploadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (loading) {
					Toast.makeText(UpLoadSMS.this, R.string.loading_wait, Toast.LENGTH_SHORT)
							.show();
				} else {
					final List<CallSmsRecord> select_list = new ArrayList<CallSmsRecord>();
					// The loop runs backwards, so select_list is in reverse list order: with A, B,
					// C listed and A and C picked, it holds C then A.
					for (int i = smsList.size() - 1; i >= 0; i--) {
						if (smsList.get(i).isSelect())
							select_list.add(smsList.get(i));
					}
					if(select_list.size()>0){
						
						// The flag is written before the dialog shows, so the confirmation appears
						// only on the first upload, even if the user cancels it.
						if(LocalFlagStore.get("isupload", UpLoadSMS.this)==""){
							LocalFlagStore lfs = new LocalFlagStore();
							LocalFlagStore.put("isupload", "has", UpLoadSMS.this);
							new CustomDialog.DialogBuilder(UpLoadSMS.this)
							.setTitle(R.string.upload_sms_title)
							.setMessage(R.string.upload_confirm_message)
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface paramDialogInterface,
										int paramInt) {
									loading = true;
									uploadToNet2(select_list);
								}
							})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface paramDialogInterface,
										int paramInt) {
									
								}
							}).show();
						}else{
							// This path starts the upload without setting loading.
							uploadToNet2(select_list);
						}
					}else{
						Toast.makeText(UpLoadSMS.this, R.string.no_sms_selected, Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		});
		
		selectAllBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v instanceof CheckBox) {
					// The click has already toggled the box, so it is flipped back to keep it in
					// its old state while work is in progress.
					if (loading) {
						((CheckBox)v).setChecked(!((CheckBox)v).isChecked());
						Toast.makeText(UpLoadSMS.this, R.string.loading_wait, Toast.LENGTH_SHORT)
								.show();
						return;
					}
					boolean checked = ((CheckBox)v).isChecked();
					
					if(checked) {
						//if select all
						for (int i = smsList.size() - 1; i >= 0; i--) {
							smsList.get(i).setSelect(true);
						} 
						// Every record is now selected, so the count equals the list size, and
						// updateSelectionState below will then tick the box.
						selectedCount = smsList.size();
						if (selectedCount > 0) {
							uploadButton.setText(String.format(
									getString(R.string.upload_selected_sms),
									selectedCount));
						} 
					} else {
						for (int i = smsList.size() - 1; i >= 0; i--) {
							smsList.get(i).setSelect(false);
						} 
						selectedCount = 0;
						uploadButton.setText(R.string.upload_sms_button);
					}
					
					updateSelectionState();
					
					adapter.notifyDataSetChanged();
					listView.invalidateViews();
				}
			}
		});
		
		if (emptyView != null) {
			if(fromType==0){
				emptyView.setText(R.string.no_sms_hint);
			}
			listView.setEmptyView(emptyView);
		}
		
		// It stays hidden during the load; the handler shows it only when the list turns out
		// empty.
		emptyView.setVisibility(View.GONE);
		
		showProgressDialog(R.string.please_wait);
		loading = true;
		
		// This runs on the UI thread before the load starts, and onResume reads the result to
		// resend those logs.
		unreportedLogs = logManager.queryLogsByUploaded("0");
		
		// Loads the messages off the UI thread, then hands control back through handler message 0.
		new Thread() {
			@Override
			public void run() {
				smsList = smsLoader.loadSmsList(UpLoadSMS.this);
				handler.sendEmptyMessage(0);
			}
		}.start();
		
	}
	
	/**
	 * Refreshes the button label and select-all box from selectedCount. For example, 3 of 3
	 * selected ticks the box, and 2 of 3 labels the button with 2 and unticks it.
	 */
	public void updateSelectionState() {
		if (selectedCount > 0) {
			uploadButton.setText(String.format(
					getString(R.string.upload_selected_sms),
					selectedCount));
			
			if(selectedCount == smsList.size()) {
				selectAllBox.setChecked(true);
			} else {
				selectAllBox.setChecked(false);
			}
		} else {
			uploadButton.setText(R.string.upload_sms_button);
			
			selectAllBox.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_back) {
			finish();
		}
	}
	
	//重传之前举报失败的记录
		@Override
		protected void onResume() {
			super.onResume();
			// unreportedLogs is filled in onCreate before the first onResume, so the resend runs
			// whenever that query returned logs.
			if (unreportedLogs != null && unreportedLogs.size() > 0) {
				final List<AntiTapLog> logs = unreportedLogs;
				Log.e("spamreport*****", "UpLoadSMS-----------------tryReportUnsuccess()--------正在重新举报垃圾信息");
				TelephonyManager mTelephonyMgr = (TelephonyManager) this
						.getSystemService(Context.TELEPHONY_SERVICE);
				final String imei = mTelephonyMgr.getDeviceId();
				new Thread() {

					public void run() {
						try {
							int code = -1;
							JSONObject json;
							JSONArray phone = new JSONArray();
							// Each log becomes one object with "reportno" and "content", the same
							// shape uploadToNet2 sends.
							for (AntiTapLog log : logs) {
								json = new JSONObject();
								json.put("reportno", log.phoneNumber);
								json.put("content", log.content);
								phone.put(json);
							}
							String path = UrlConfig.getReportSmsUrl();
							code = HttpHelper
									.sendPost(
											path, 
											"sms",
											URLEncoder.encode(phone.toString(), "UTF-8"),
												"deviceid",URLEncoder.encode(imei, "UTF-8")).getStatusCode();		
							Log.e("spamreport*****", "UpLoadSMS------------------tryReportUnsuccess()---------phone::" + phone);
							Log.e("spamreport*****", "UpLoadSMS------------------tryReportUnsuccess()---------imei::" + imei);
							Log.e("spamreport*****", "UpLoadSMS------------------tryReportUnsuccess()---------code::" + code);
							// Only a 200 response re-saves the logs with value 1; any other status
							// or an exception leaves them as they are.
							if (code == 200) {
								Log.i("result", code + "===" + phone.toString());
								logManager.saveLogs(logs, 1);
								Log.e("spamreport*****", "UpLoadSMS------------------tryReportUnsuccess()---------重新举报成功");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
			ActivityTracker.trackResume(this);
		}

		@Override
		protected void onPause() {
			ActivityTracker.trackPause(this);
			super.onPause();
		}
	
	/**
	 * Creates a new dialog on every call and replaces the field, so dismissProgressDialog closes
	 * only the newest one.
	 */
	private void showProgressDialog(int messageId) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(messageId));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * Any exception from dismiss is caught and printed, so callers go on even if the dialog can't
	 * be closed.
	 */
	public void dismissProgressDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * The device id is read on the UI thread and captured for the worker. Both it and the JSON
	 * array are URL-encoded as the "deviceid" and "sms" form fields.
	 */
	public void uploadToNet2(final List<CallSmsRecord> selList) {
		showProgressDialog(R.string.please_wait);
		//获取imei
		TelephonyManager mTelephonyMgr = (TelephonyManager) UpLoadSMS.this
				.getSystemService(Context.TELEPHONY_SERVICE);
		final String imei = mTelephonyMgr.getDeviceId();
		
		new Thread() {
			public void run() {
				Log.e("spamreport*****", "UpLoadSMS-----------------uploadToNet()--------正在举报垃圾信息");
				// Stays -1 when the post throws, and -1 goes down the same path as a failed status
				// code (2).
				int realcode = -1;
				try {
					int code = -1;
					String path = UrlConfig.getReportSmsUrl();
					JSONObject json;
					JSONArray phone = new JSONArray();
					//装json
					for (CallSmsRecord con : selList) {
						json = new JSONObject();
						json.put("reportno", con.getPhoneNumber());
						json.put("content", con.getSmsContent());
						phone.put(json);
					}
					code = HttpHelper
							.sendPost(
									path, 
									"sms",
									URLEncoder.encode(phone.toString(), "UTF-8"),
										"deviceid",URLEncoder.encode(imei, "UTF-8")).getStatusCode();	
					Log.e("spamreport*****", "UpLoadSMS------------------uploadToNet()---------code::" + code);
					// Success is judged only by HTTP status 200; the response body is not read.
					if (code == 200) {
						realcode = 1;
						Log.e("spamreport*****", "UpLoadSMS------------------uploadToNet()---------举报成功");
					} else {
						realcode = 2;
						Log.e("spamreport*****", "UpLoadSMS------------------uploadToNet()---------举报失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					//保存后台上传的logs
					if(realcode==1){
						saveReportLogs(selList,1);
					}else{
						saveReportLogs(selList,2);
					}
					//添加黑名单
					addToBlacklist(selList);
					//删除上传的短信
					deleteSms(selList);
					//记录上传的总数
					PreferenceHelper.putInt(UpLoadSMS.this, "total_upload_sms", PreferenceHelper.getValue(UpLoadSMS.this, "total_upload_sms") + selList.size());
					handler.sendEmptyMessage(3);
				}
				
			};
		}.start();
	}

	public void deleteSms(List<CallSmsRecord> list) {
		Log.e("spamreport*****", "UpLoadSMS---------------delSMS()");
		for (CallSmsRecord con : list) {
			ContentResolver cr = getContentResolver();
			Uri uri = ContentUris.withAppendedId(Uri.parse("content://sms"), con.getId());
			cr.delete(uri, null, null);
			Log.i("result", con.getId()+"==delSMS");
		}
	}

	/**
	 * Turns each record into a log carrying the number, text and date. Every log has the same
	 * fixed category, source, remark, level and state, and isUpload is stored both per log and in
	 * the saveLogs call.
	 */
	public void saveReportLogs(List<CallSmsRecord> list,int isUpload) { 
		List<AntiTapLog> logs = new ArrayList<AntiTapLog>();
		for (CallSmsRecord con : list) {
			AntiTapLog log = new AntiTapLog(); 
			log.category = 0;
			log.phoneNumber = con.getPhoneNumber();
			log.content = con.getSmsContent();
			log.time = con.getDate();
			log.source = 3;
			log.remark = "0";
			log.uploaded = isUpload;// 1：上传成功 2：上传失败
			log.level = "100";
			log.state = 0;
			logs.add(log);
			Log.i("result", log.toString());
		}
		logManager.saveLogs(logs, isUpload);
	}

	/**
	 * Adds each sender number in turn, so a sender that appears in several selected messages is
	 * passed to addNumber once per message.
	 */
	public void addToBlacklist(List<CallSmsRecord> list) {
		Log.e("spamreport*****", "UpLoadSMS----------------insertBlack()");
		for (CallSmsRecord con : list) {
			BlacklistManager.addNumber(UpLoadSMS.this, con.getPhoneNumber());
		}
	}

}
