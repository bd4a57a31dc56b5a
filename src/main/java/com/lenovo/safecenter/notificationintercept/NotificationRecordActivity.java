/*
 * Lists the stored intercept records and lets the user act on them. Every change goes through
 * load, which runs the change and then reads all records on the same worker thread, so the list
 * shown reflects the state after the change. The handler then swaps records, toggles the empty
 * view and sets a new RecordAdapter. The record_clear button is served by the activity's onClick,
 * which passes each click to AdBaseActivity first.
 */
package com.lenovo.safecenter.notificationintercept;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.notificationintercept.data.model.NotificationInfo;
import com.lenovo.safecenter.utils.ActivityTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The intercepted notifications, newest first. Each can be reported (its text goes to the report
 * server) or deleted, and all can be cleared; a row opens the records of its app. Opening the
 * screen sets the count of new intercepted notifications back to 0.
 */
public class NotificationRecordActivity extends AdBaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private TextView emptyView;
	private List<NotificationInfo> records = new ArrayList<NotificationInfo>();

	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			// msg.obj is the list from dataManager.getAllRecords; the empty view and the list are
			// updated together on the UI thread.
			records = (List<NotificationInfo>) msg.obj;
			emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
			listView.setAdapter(new RecordAdapter());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.notification_record_layout);
		setTitleText(getString(R.string.notification_record_title));
		listView = (ListView) findViewById(R.id.record_list);
		emptyView = (TextView) findViewById(R.id.record_empty);
		listView.setOnItemClickListener(this);
		findViewById(R.id.record_clear).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.trackResume(this);
		// Reset on each resume, before loading, so coming back from NotiDetailActivity also zeroes
		// the count.
		dataManager.resetNewCount();
		load(null);
	}

	@Override
	protected void onPause() {
		ActivityTracker.trackPause(this);
		super.onPause();
	}

	/** Runs the change, if any, and then reads the records again, off the UI thread. */
	private void load(final Runnable change) {
		// Each call starts its own thread, so quick taps run their changes in parallel and the
		// last message to arrive decides what is shown.
		new Thread() {
			@Override
			public void run() {
				if (change != null) {
					change.run();
				}
				handler.obtainMessage(0, dataManager.getAllRecords()).sendToTarget();
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// The base class sees every click first; only record_clear is handled here.
		super.onClick(v);
		if (v.getId() == R.id.record_clear) {
			load(new Runnable() {
				@Override
				public void run() {
					dataManager.clearRecords();
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes records, the same list the adapter reads, so the two agree until the
		// next load replaces it.
		startActivity(new Intent(this, NotiDetailActivity.class).putExtra("pkg", records.get(position).getPackageName()));
	}

	final class RecordAdapter extends BaseAdapter {
		@Override
		public final int getCount() {
			return records.size();
		}

		@Override
		public final Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// Uses the stored record id, not the position.
			return records.get(position).getId();
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each view and both button listeners are set again on every
			// call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.notification_record_item, parent, false);
			}
			final NotificationInfo record = records.get(position);
			((ImageView) convertView.findViewById(R.id.record_icon)).setImageDrawable(record.getSmallIcon());
			((TextView) convertView.findViewById(R.id.record_title)).setText(record.getContentTitle());
			((TextView) convertView.findViewById(R.id.record_content)).setText(record.getContentText());
			((TextView) convertView.findViewById(R.id.record_time)).setText(
					new SimpleDateFormat("HH:mm MM-dd").format(record.getWhen()));
			View report = convertView.findViewById(R.id.record_report);
			// A record with reported 1 has its report button disabled; the flag is read again
			// after each load, so a successful report takes effect on the next refresh.
			report.setEnabled(record.getReported() != 1);
			report.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// record is captured at bind time, so the click acts on the record this row
					// showed when it was bound.
					load(new Runnable() {
						@Override
						public void run() {
							dataManager.reportNotification(record);
						}
					});
				}
			});
			convertView.findViewById(R.id.record_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					load(new Runnable() {
						@Override
						public void run() {
							dataManager.deleteRecord(record.getId());
						}
					});
				}
			});
			return convertView;
		}
	}
}
