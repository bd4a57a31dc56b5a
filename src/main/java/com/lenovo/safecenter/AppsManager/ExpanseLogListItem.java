/*
 * Shows the detail of one intercepted log entry, built entirely from the extras of the launching
 * Intent. initData reads those extras, binds the views, then fills them in one of two modes: type
 * "11"/"12" entries are harassing SMS/call records with a recovery button, and other entries are
 * permission events showing allow/forbid plus a checkbox for the next-time decision. Clicks go
 * through one shared listener. Reporting runs on a worker thread and recovery runs inline, and
 * both end by posting a code to the main-thread handler, which dismisses any progress dialog and
 * updates the screen or finishes.
 */
package com.lenovo.safecenter.AppsManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.database.AppDatabase;
import com.lenovo.safecenter.database.AppUtil;
import com.lenovo.safecenter.support.AppInfo;
import com.lenovo.safecenter.support.HttpUtils;
import com.lenovo.safecenter.support.SafeLog;
import com.lenovo.safecenter.utils.FileSizeUtils;
import com.lenovo.safecenter.utils.MyUtils;
import com.lenovo.safecenter.utils.TrackEvent;

public class ExpanseLogListItem extends Activity {

	private ImageView appImageView;
	private TextView textViewapp;
	private TextView appNameTextView;
	private TextView logType;
	private TextView detailTextView;
	private TextView timeTextView;
	private TextView actionTextView;
	private TextView title;
	private TextView nextOperateTextView;
	private Button recovery;
	private Button report;
	private Button reported;
	private CheckBox nextOperateImageView;
	private LinearLayout layout;

	private String pkgName;
	private String appName;
	private String content;
	private String number;
	private String type;
	private String timeStamp;
	private String time;
	private String discription;
	private int action;
	private int isupload;
	private int curOperate;
	private int id;
	private String appType;
	private AppDatabase database;
	private ProgressDialog progress;
	/**
	 * Only id (from the Intent) and isUpload (after a successful report) are set, which is enough
	 * for updateSafeLogUpload to flag the row.
	 */
	private SafeLog safeLog = new SafeLog();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logviewer);
		initData();
	}

	@Override
	protected void onPause() {
		TrackEvent.trackPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		TrackEvent.trackResume(this);
		super.onResume();
	}

	private void findViews() {
		title = (TextView) findViewById(R.id.txt_title);
		title.setText(R.string.log_detail);
		appImageView = (ImageView) findViewById(R.id.log_app_icon);
		textViewapp = (TextView) findViewById(R.id.textViewapp);
		appNameTextView = (TextView) findViewById(R.id.log_app_name);
		logType = (TextView) findViewById(R.id.log_type);
		timeTextView = (TextView) findViewById(R.id.log_timestamp);
		actionTextView = (TextView) findViewById(R.id.log_action);
		report = (Button) findViewById(R.id.report);
		reported = (Button) findViewById(R.id.reported);
		recovery = (Button) findViewById(R.id.btn_recovery);
		layout = (LinearLayout) findViewById(R.id.next_operate_layout);
		nextOperateTextView = (TextView) findViewById(R.id.next_operate_txt);
		nextOperateImageView = (CheckBox) findViewById(R.id.next_operate_icon);
		report.setVisibility(View.GONE);
		reported.setVisibility(View.GONE);
		recovery.setVisibility(View.GONE);
	}

	private void initData() {
		database = new AppDatabase(this);
		Intent intent = getIntent();
		String perName = intent.getStringExtra("perName");
		id = intent.getIntExtra("id", 0);
		pkgName = intent.getStringExtra("pkgname");
		appName = intent.getStringExtra("appName");
		time = intent.getStringExtra("time");
		action = intent.getIntExtra("action", 0);
		number = intent.getStringExtra("number");
		content = intent.getStringExtra("content");
		type = intent.getStringExtra("type");
		safeLog.id = intent.getIntExtra("id", 0);
		isupload = intent.getIntExtra("isupload", 0);
		// time is the raw value from the Intent; it is formatted once here for display and kept
		// unformatted for recovery inserts.
		timeStamp = FileSizeUtils.formatDateTime(time, this);
		// Views are bound only after the extras are read; findViews hides all three buttons so the
		// branches below decide which one reappears.
		findViews();
		// The "type" extra is expected to be present, since it is compared without a null check;
		// only permission entries (not "11"/"12") get a description and a next-operation row.
		if (!type.equals("11") && !type.equals("12")) {
			discription = AppUtil.getPerDescription(this, perName);
			if (pkgName == null) {
				layout.setVisibility(View.GONE);
			} else {
				// 初始化操作按钮
				appType = database.getPermType(perName);
				// A missing permission type or a missing per-app setting both fall through to the
				// "app uninstalled" text with the checkbox hidden.
				if (appType != null) {
					String appSeleted = database.queryPerEnable(pkgName, appType);
					if (appSeleted != null) {
						Log.d("test", "trust: " + database.isAppTrusted(pkgName));
						// For a trusted app there is no per-permission choice to change, so the
						// checkbox is hidden and reporting is disabled.
						if (database.isAppTrusted(pkgName)) {// 是白名单
							nextOperateTextView.setText(R.string.trusted_apps);
							nextOperateImageView.setVisibility(View.GONE);
							report.setEnabled(false);
						} else {
							nextOperateTextView.setText(getString(R.string.allow) + appName + ": " + discription);
							// The stored setting is numeric text: "0" means allowed and ticks the
							// box, so "1" leaves it unticked; curOperate keeps this value for the
							// handler.
							curOperate = Integer.parseInt(appSeleted);
							if (curOperate == 0) {
								nextOperateImageView.setChecked(true);
							} else {
								nextOperateImageView.setChecked(false);
							}
						}
					} else {
						nextOperateTextView.setText(R.string.app_uninstalled);
						nextOperateImageView.setVisibility(View.GONE);
					}
				} else {
					nextOperateTextView.setText(R.string.app_uninstalled);
					nextOperateImageView.setVisibility(View.GONE);
				}
			}
		}
		// 根据是否已上报，显示已上报或上报按钮
		if (isupload == 1) {
			reported.setVisibility(View.VISIBLE);
			reported.setEnabled(false);
		} else {
			report.setVisibility(View.VISIBLE);
		}
		// Listeners are attached even to hidden buttons; visibility alone decides which ones the
		// user can reach.
		report.setOnClickListener(listener);
		recovery.setOnClickListener(listener);
		nextOperateImageView.setOnClickListener(listener);
		if (!type.equals("11") && !type.equals("12")) {
			String actionText = null;
			// Only action 0 counts as allowed (green); every other value is shown as forbidden
			// (red).
			if (action == 0) {
				actionText = getString(R.string.allow);
			} else {
				actionText = getString(R.string.forbid);
			}
			actionTextView.setTextColor(action == 0 ? Color.GREEN : Color.RED);
			actionTextView.setText(actionText);
		} else {
			// SMS/call entries have no allow/forbid action, so this field shows the upload state
			// instead and the next-operation row is hidden.
			if (isupload == 1) {
				actionTextView.setTextColor(Color.GREEN);
				actionTextView.setText(R.string.hadupload_log);
			} else {
				actionTextView.setText(R.string.no_report);
			}
			layout.setVisibility(View.GONE);
		}
		// The detail view is bound here rather than in findViews; it must be bound before the
		// detail text below is set.
		detailTextView = (TextView) findViewById(R.id.log_detail);

		if (perName != null) {
			// An outgoing-SMS permission entry with a number shows the recipient; any other
			// permission entry falls back to its description.
			if (perName.equals(android.Manifest.permission.SEND_SMS) && number != null) {
				logType.setText(getString(R.string.sms_to) + number);
			} else {
				logType.setText(discription);
			}
		} else {
			if (type.equals("11")) {
				logType.setText(R.string.harass_sms);
				recovery.setVisibility(View.VISIBLE);
				recovery.setText(R.string.recovery_sms);
			} else if (type.equals("12")) {
				logType.setText(R.string.harass_phone);
				recovery.setVisibility(View.VISIBLE);
				recovery.setText(R.string.recovery_tel);
			}
		}
		timeTextView.setText(timeStamp);

		if (perName != null) {
			// The recipient and content are appended only when both are present, for example
			// description, then "to" + number, then "content" + text.
			if (number != null && content != null) {
				String detail = discription + "\n" + getString(R.string.to) + number + "\n" + getString(R.string.content) + content;
				detailTextView.setText(detail);
			} else {
				detailTextView.setText(discription);
			}
		} else {
			if (type.equals("11")) {
				String detail = getString(R.string.smsto) + number + "\n" + getString(R.string.content) + content;
				detailTextView.setText(detail);
			} else if (type.equals("12")) {
				String detail = getString(R.string.callto) + number;
				detailTextView.setText(detail);
			}
		}

		if (pkgName == null) {
			appImageView.setBackgroundResource(R.drawable.icon3);
			appNameTextView.setText(R.string.unknownapp);
		} else {
			// The installed label and icon override the appName extra; if the package is gone, the
			// extra's name stays and the default icon is used.
			PackageManager pm = getPackageManager();
			try {
				ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName, 0);
				appName = applicationInfo.loadLabel(pm).toString();
				Drawable appDrawable = pm.getApplicationIcon(pkgName);
				appImageView.setBackgroundDrawable(appDrawable);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				appImageView.setBackgroundResource(R.drawable.icon3);
			}
			appNameTextView.setText(appName);
		}

		// Harassment entries are not tied to an app, so the whole app header is hidden.
		if (type.equals("11") || type.equals("12")) {
			appImageView.setVisibility(View.GONE);
			appNameTextView.setVisibility(View.GONE);
			textViewapp.setVisibility(View.GONE);
		}
	}

	/**
	 * Report starts the background upload. Recovery writes the entry back on the UI thread, then
	 * posts code 1 to close the screen. The checkbox saves the new choice immediately using the
	 * appType found in initData.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == report) {
				initApps();
			} else if (v == recovery) {
				if (type.equals("11")) {
					recoveryToInbox(number, time, content);
				} else if (type.equals("12")) {
					recoveryToCall(number, time);
				}
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			} else if (v == nextOperateImageView) {
				// Checked stores allow (0) for the next time, unchecked stores forbid (1).
				curOperate = nextOperateImageView.isChecked() ? 0 : 1;
				AppInfo app = new AppInfo();
				app.packageName = pkgName;
				app.selected = curOperate;
				database.updateApp(app, appType);
			}
		}
	};
	/**
	 * Created on the thread that builds the activity, so every message runs on the main thread.
	 * Any open progress dialog is dismissed first. Codes: 0 re-syncs the checkbox from curOperate,
	 * 1 ends a recovery, 2 reports success, and 3 reports a network failure.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				if (progress != null) {
					progress.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			switch (msg.what) {
			case 0:
				if (curOperate == 0) {// 原先选择的是允许
					nextOperateImageView.setChecked(true);
				} else { // 原先选择的是禁止或没有记录
					nextOperateImageView.setChecked(false);
				}
				nextOperateImageView.setEnabled(true);
				break;
			case 1:
				Toast.makeText(ExpanseLogListItem.this, R.string.recovery_success, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 2:
				Toast.makeText(ExpanseLogListItem.this, R.string.localblack_successNotice, Toast.LENGTH_SHORT).show();
				report.setVisibility(View.GONE);
				reported.setVisibility(View.VISIBLE);
				break;
			case 3:
				Toast.makeText(ExpanseLogListItem.this, R.string.neterror, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * Restores the SMS to the system inbox as a received message (type 1) using the original time
	 * string, then deletes the harassment row by the id passed in the Intent.
	 */
	private void recoveryToInbox(String phoneNumber, String time, String content) {
		ContentValues values = new ContentValues();
		values.put("address", phoneNumber);
		values.put("date", time);
		values.put("read", 1); // 0代表未读，1代表已读
		values.put("status", -1);
		values.put("type", 1);
		values.put("body", content);
		getContentResolver().insert(Uri.parse("content://sms"), values);
		database.deleteHarassLog(id);
	}

	/**
	 * Restores the call to the system call log, then removes the same harassment row so it is not
	 * listed twice.
	 */
	private void recoveryToCall(String phoneNumber, String time) {
		ContentValues values = new ContentValues();
		values.put("number", phoneNumber);
		values.put("date", time);
		values.put("type", 1); // 1为来电
		values.put("new", 0);
		getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
		database.deleteHarassLog(id);
	}

	/**
	 * Shows a spinner and uploads off the main thread. A result of 2 marks the row uploaded in
	 * safe_log_harass and posts code 2; any other result posts code 3.
	 */
	public void initApps() {
		progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage(getString(R.string.exec_state));
		progress.show();
		new Thread() {

			@Override
			public void run() {
				try {
					if (reportHarssLog(pkgName) == 2) {
						safeLog.isUpload = 1;
						database.updateSafeLogUpload(safeLog, "safe_log_harass");
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The type code maps "11" (harassing SMS) to "0" and everything else to "1". Number and
	 * content are passed through MyUtils.replaceString before upload, and the HttpUtils result is
	 * returned unchanged.
	 */
	public int reportHarssLog(String packageName) {
		if (packageName == null) {
			pkgName = "N/A";
		}
		String typeCode;
		if (type.equals("11")) {
			typeCode = "0";
		} else {
			typeCode = "1";
		}
		int state = HttpUtils.reportHarssLog(ExpanseLogListItem.this, MyUtils.replaceString(number), typeCode, MyUtils.replaceString(content));
		return state;
	}

	/**
	 * Looks up the package in the appinfo content provider and returns {sha1, md5, filesize} from
	 * the first matching row. It returns null when no row matches or the query throws.
	 */
	public String[] getReportData(String pkgName) {
		Uri uri = Uri.parse("content://com.lenovo.antivirus.AppinfoProvider/appinfo");
		Cursor cursor;
		String[] strs = null;
		try {
			cursor = getContentResolver().query(uri, null, "pkgname=?", new String[] { pkgName }, null);
			if (cursor.moveToFirst()) {
				strs = new String[3];
				strs[0] = cursor.getString(cursor.getColumnIndex("sha1"));
				strs[1] = cursor.getString(cursor.getColumnIndex("md5"));
				strs[2] = cursor.getString(cursor.getColumnIndex("filesize"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strs;
	}

}
