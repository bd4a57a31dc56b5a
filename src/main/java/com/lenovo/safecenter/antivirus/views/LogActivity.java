/*
 * Screen that lists virus scan log entries read from AntivirusSettings. onResume reloads the list
 * each time the screen is shown, installs a new VirusLogAdapter over it and sets emptyView to show
 * when it has no rows. After confirmation, the clear button clears the stored logs and sends
 * message 1 to logHandler, which empties the in-memory list shared with the adapter and refreshes
 * the view. Each entry is drawn either as a date header or as a timed event row.
 */
package com.lenovo.safecenter.antivirus.views;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.antivirus.mode.VirusLog;
import com.lenovo.safecenter.antivirus.settings.AntivirusSettings;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.platform.BaseTitleActivity;
import com.lenovo.safecenter.utils.ActivityTracker;

import java.text.SimpleDateFormat;
import java.util.List;

public class LogActivity extends BaseTitleActivity {

	private Button clearButton;
	AntivirusSettings logStore;
	private ListView listView;
	private TextView emptyView;
	/**
	 * This is the same List instance the adapter holds, so clearing it in logHandler also empties
	 * the adapter; it is assigned in onResume.
	 */
	List<VirusLog> logs;
	private VirusLogAdapter adapter;
	/**
	 * Only message code 1 is handled; any other code is ignored.
	 */
	Handler logHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Clearing the shared list in place, instead of rereading the store, is what
				// leaves the adapter with no rows.
				logs.clear();
				adapter.notifyDataSetChanged();
				listView.invalidateViews();
				logs.size();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.virus_log);
		clearButton = (Button) findViewById(R.id.clear_log_button);
		emptyView = (TextView) findViewById(R.id.empty_log_text);
		listView = (ListView) findViewById(R.id.log_list);
		listView.setDivider(null);
		logStore = new AntivirusSettings(this);
		initTitleBar(Integer.valueOf(R.drawable.title_icon), R.string.virus_log_title, null);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// logs is set in onResume, which runs before any click can arrive; with no entries
				// the button does nothing and no dialog appears.
				if (logs.size() > 0) {
					CustomDialog.DialogBuilder dialogBuilder = new CustomDialog.DialogBuilder(LogActivity.this);
					dialogBuilder.setTitle(R.string.dialog_title_notice).setMessage(R.string.clear_log_message).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									logStore.clearVirusLogs();
									// The stored logs are cleared first, then the handler empties
									// the in-memory list on its own thread.
									logHandler.sendEmptyMessage(1);
								}
							}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
								}
							}).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if(vid==R.id.title_back){
			finish();
		}else{
			return;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up entries added while the screen was hidden, and a new
		// adapter replaces the old one.
		logs = logStore.getVirusLogs();
		Log.i("mm", logs.size()+"=====");
		adapter = new VirusLogAdapter(LogActivity.this, logs);
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyView);
		ActivityTracker.trackResume(this);
	}

	@Override
	protected void onPause() {
		ActivityTracker.trackPause(this);
		super.onPause();
	}

	/**
	 * Parses time as epoch milliseconds and formats only hour and minute in the default time zone;
	 * for example, 3600000 gives 01:00 in UTC. A null or non-numeric string throws
	 * NumberFormatException.
	 */
	public static String formatTime(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Long timeLong = Long.parseLong(time);
		String dateValue = sdf.format(timeLong);
		return dateValue;
	}

	public final class VirusLogAdapter extends BaseAdapter {

		private Context context;
		private List<VirusLog> logs;

		public VirusLogAdapter(Context context, List<VirusLog> list) {
			this.context = context;
			logs = list;
		}

		@Override
		public int getCount() {
			return logs.size();
		}

		/**
		 * Returning false for every position makes all rows non-clickable and non-selectable.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		public Object getItem(int position) {
			return logs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles rows by storing a ViewHolder in the view tag. Each branch sets the visibility
		 * of every part it toggles, so a reused view can switch between header row and event row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.virus_log_item, null);
				holder = new ViewHolder();
				holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.log_content_layout);
				holder.dateHeader = (TextView) convertView.findViewById(R.id.log_date_header);
				holder.timeText = (TextView) convertView.findViewById(R.id.log_time_text);
				holder.contentText = (TextView) convertView.findViewById(R.id.log_content_text);
				holder.iconView = (ImageView) convertView.findViewById(R.id.log_icon);
				holder.divider = convertView.findViewById(R.id.log_divider);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final VirusLog vlog = logs.get(position);
			// A null logdate marks an event row, and a non-null one marks a date header, which
			// hides the event content and the divider.
			if (vlog.logdate == null) {
				holder.contentLayout.setVisibility(View.VISIBLE);
				holder.contentText.setText(vlog.eventcontent);
				holder.timeText.setText(formatTime(vlog.eventtime));
				holder.dateHeader.setVisibility(View.GONE);
				holder.divider.setVisibility(View.VISIBLE);
				// An eventicon of "0" selects log_event_icon and any other value selects
				// log_event_icon_alt; a null eventicon would throw here.
				if (vlog.eventicon.equals("0")) {
					holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.log_event_icon));
				} else {
					holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.log_event_icon_alt));

				}
			} else {
				holder.dateHeader.setVisibility(View.VISIBLE);
				holder.dateHeader.setText(vlog.logdate);
				holder.divider.setVisibility(View.GONE);
				holder.contentLayout.setVisibility(View.GONE);
			}
			return convertView;
		}

		private final class ViewHolder {
			LinearLayout contentLayout;
			TextView dateHeader;
			View divider;
			TextView timeText;
			ImageView iconView;
			TextView contentText;
		}
	}

}
