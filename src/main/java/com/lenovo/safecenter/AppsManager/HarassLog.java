/*
 * Lists intercepted harassing calls or SMS messages, choosing which by the launching Intent's
 * flags: 2 selects calls (type "1") and 3 selects SMS (type "0"). Each onResume rereads the
 * guest-mode setting and reloads on a worker thread, which also marks the rows as seen. The worker
 * then posts message 2, and the handler sets the delete button state and rebuilds the adapter.
 * Tapping a row opens ExpanseLogListItem with the entry's fields as extras, and the delete button
 * opens CheckDisplayLog in the same mode.
 */
package com.lenovo.safecenter.AppsManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.MainTab.MainTabActivity;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.database.AppDatabase;
import com.lenovo.safecenter.support.SafeLog;
import com.lenovo.safecenter.utils.TrackEvent;

import java.util.ArrayList;

public class HarassLog extends Activity implements View.OnClickListener {
	private static final String DB_LOG_HARASS = "safe_log_harass";
	private TextView title;
	private TextView empty;
	private ListView listView;
	private Button btn_delete;
	private boolean guest_mode_on;
	private AppDatabase database;
	private ArrayList<SafeLog> list;
	/**
	 * Holds the Intent flags, reused as a mode selector; values other than 2 or 3 load nothing, so
	 * list stays unset.
	 */
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_log);
		title = (TextView) findViewById(R.id.txt_title);
		title.setText(R.string.intercept_view);
		empty = (TextView) findViewById(R.id.txt_empty);
		btn_delete = (Button) findViewById(R.id.delete_harras_logs);
		listView = (ListView) findViewById(R.id.listView_log);
		btn_delete.setOnClickListener(this);
		listView.setOnItemClickListener(listener);
		database = new AppDatabase(this);
		Intent intent = this.getIntent();
		flag = intent.getFlags();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_delete) {
			Intent intent = new Intent(this, CheckDisplayLog.class);
			// Forwards the same flag so the delete screen works on the same kind of log.
			intent.setFlags(flag);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When opened with from=1, back goes to the main tab screen instead of just closing
			// this one.
			if (getIntent().getIntExtra("from", 0) == 1) {
				startActivity(new Intent(HarassLog.this, MainTabActivity.class));
				finish();
			} else finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 判断访客模式是否开启
		guest_mode_on = Settings.System.getInt(getContentResolver(), "guest_mode_on", 0) == 1;
		// Guest mode disables delete here; the handler re-enables it only when guest mode is off.
		if (guest_mode_on) {
			btn_delete.setEnabled(false);
		}
		// Reloading on every resume refreshes the list after returning from the detail or delete
		// screens.
		initData(flag);

		TrackEvent.trackResume(this);
	}

	@Override
	protected void onPause() {
		TrackEvent.trackPause(this);
		super.onPause();
	}

	/**
	 * list is assigned on the worker thread before the message is posted, so by the time this runs
	 * it holds the fresh data.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// An empty list disables delete; a non-empty one enables it outside guest mode.
				if (list.size() == 0) {
					btn_delete.setEnabled(false);
				} else if (!guest_mode_on) {
					btn_delete.setEnabled(true);
				}
				setHarassAdapter();
				break;
			}
		}
	};

	/*
	 * 设置ListAdapter内容
	 */
	protected void setHarassAdapter() {
		// The empty-state text is shown only for a zero-length list; the adapter is rebuilt either
		// way.
		if (list.size() == 0) {
			empty.setVisibility(View.VISIBLE);
		} else {
			empty.setVisibility(View.GONE);
		}
		HarassLogAdapter harassLogAdapter = new HarassLogAdapter(list);
		listView.setAdapter(harassLogAdapter);
	}

	class HarassViewHolder {
		ImageView icon;
		ImageView uploadicon;
		TextView event_title;
		TextView event_action;
		TextView event_package;
		TextView event_time;
	}

	/**
	 * Renders SafeLog rows; getItem returns the position, not the entry, so callers index the list
	 * themselves.
	 */
	public class HarassLogAdapter extends BaseAdapter {

		private ArrayList<SafeLog> mList;

		public HarassLogAdapter(ArrayList<SafeLog> mList) {
			this.mList = mList;
		}

		private LayoutInflater mInflater = LayoutInflater.from(HarassLog.this);

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HarassViewHolder holder;
			// Rows are inflated once and then recycled; the holder stored in the tag avoids
			// repeated view lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.loglist_item, null);
				holder = new HarassViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.package_icon);
				holder.uploadicon = (ImageView) convertView.findViewById(R.id.upload_icon);
				holder.event_title = (TextView) convertView.findViewById(R.id.event_title);
				holder.event_action = (TextView) convertView.findViewById(R.id.event_action);
				holder.event_package = (TextView) convertView.findViewById(R.id.event_package);
				holder.event_time = (TextView) convertView.findViewById(R.id.event_timestamp);
				convertView.setTag(holder);
			} else {
				holder = (HarassViewHolder) convertView.getTag();
			}
			SafeLog safeLog = mList.get(position);
			convertView.setVisibility(View.VISIBLE);
			// For type "0" (SMS) the title shows the number and the second line shows the message
			// text; for other types the title shows the harassing-call label and the second line
			// shows the number.
			if ("0".equals(safeLog.type)) {
				holder.event_title.setText(safeLog.number);
			} else {
				holder.event_title.setText(getString(R.string.harass_phone));
			}
			if ("0".equals(safeLog.type)) {
				holder.event_package.setText(safeLog.content);
			} else {
				holder.event_package.setText(safeLog.number);
			}
			if ("0".equals(safeLog.type)) {
				holder.icon.setImageResource(R.drawable.spam_message);
			} else {
				holder.icon.setImageResource(R.drawable.spam_call);
			}
			// The upload marker is always hidden in this list.
			holder.uploadicon.setVisibility(View.GONE);
			holder.event_time.setText(AppDatabase.formatTime(safeLog.time, HarassLog.this));
			return convertView;
		}

	}

	private void initData(final int flag) {
		new Thread() {
			@Override
			public void run() {
				if (flag == 2) {//根据flag查询电话拦截记录，然后更新hasSee字段。
					// Guest mode shows an empty list without reading the database or marking
					// anything as seen.
					if (guest_mode_on) {
						list = new ArrayList<SafeLog>();
						handler.sendEmptyMessage(2);
					} else {
						list = database.loadHarassLog("1");
						database.updatehasSee("1");
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
				if (flag == 3) {//根据flag查询短信拦截记录，然后更新hasSee字段。
					if (guest_mode_on) {
						list = new ArrayList<SafeLog>();
						handler.sendEmptyMessage(2);
					} else {
						list = database.loadHarassLog("0");
						database.updatehasSee("0");
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
			}
		}.start();
	}

	/**
	 * Type "0" in SMS mode opens as detail type "11", and type "1" in call mode opens as "12". Any
	 * other combination is sent as a permission entry with its raw type, package, permission and
	 * action.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			SafeLog safeLog = list.get(position);
			Intent intent = new Intent(HarassLog.this, ExpanseLogListItem.class);
			intent.putExtra("id", safeLog.id);
			intent.putExtra("appName", safeLog.appName);
			intent.putExtra("isupload", safeLog.isUpload);
			intent.putExtra("time", safeLog.time);
			if (safeLog.type.equals("0") && flag == 3) {
				intent.putExtra("type", "11");
				intent.putExtra("number", safeLog.number);
				intent.putExtra("content", safeLog.content);
				HarassLog.this.startActivity(intent);
			} else if (safeLog.type.equals("1") && flag == 2) {
				intent.putExtra("type", "12");
				intent.putExtra("number", safeLog.number);
				intent.putExtra("content", safeLog.content);
				HarassLog.this.startActivity(intent);
			} else {
				intent.putExtra("perName", safeLog.permName);
				intent.putExtra("pkgname", safeLog.packageName);
				intent.putExtra("action", safeLog.action);
				intent.putExtra("number", safeLog.number);
				intent.putExtra("content", safeLog.content);
				intent.putExtra("type", safeLog.type);
				HarassLog.this.startActivity(intent);
			}
		}
	};

	/**
	 * delete record
	 */
	private void deleteLogs() {
		// Removes the listed rows from the harassment table, then clears the in-memory list and
		// redraws so the screen matches the database.
		database.deleteLogItemsforTable(DB_LOG_HARASS, list);
		list.clear();
		listView.invalidateViews();
	}
}
