/*
 * Shows the ad scan's results in two lists and lets the user switch interception for each
 * notification-ad app. onResume starts a thread that reads both app lists from dataManager and
 * posts them as one message. The handler, on the UI thread, replaces notiApps and inlineApps and
 * gives each ListView a new AppAdapter, whose flag chooses which list it reads. A click on either
 * list finds the package by position in the matching list and opens AdDetailActivity with it under
 * "pkg".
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.notificationintercept.data.model.AppInfo2;
import com.lenovo.safecenter.notificationintercept.data.model.InterceptAppInfo;
import com.lenovo.safecenter.utils.ActivityTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps the ad scan found: those that push ads to the notification bar, each with the switch
 * that allows or intercepts its notifications, and those that show ads in their screens. A row
 * opens the app's ad details.
 */
public class ADInfoActivity extends AdBaseActivity implements AdapterView.OnItemClickListener {

	private ListView notiList;
	private ListView inlineList;
	private List<InterceptAppInfo> notiApps = new ArrayList<InterceptAppInfo>();
	private List<AppInfo2> inlineApps = new ArrayList<AppInfo2>();

	/**
	 * Runs on the thread that created the activity, so the lists are swapped and adapters set only
	 * there; msg.obj is the two-element array built in onResume, with the notification apps first.
	 */
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			Object[] lists = (Object[]) msg.obj;
			notiApps = (List<InterceptAppInfo>) lists[0];
			inlineApps = (List<AppInfo2>) lists[1];
			// Each adapter reads the activity's fields at call time, so it sees the lists just
			// assigned.
			notiList.setAdapter(new AppAdapter(true));
			inlineList.setAdapter(new AppAdapter(false));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.ad_info_layout);
		setTitleText(getString(R.string.ad_info_title));
		notiList = (ListView) findViewById(R.id.adinfo_noti_list);
		inlineList = (ListView) findViewById(R.id.adinfo_inline_list);
		notiList.setOnItemClickListener(this);
		inlineList.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.trackResume(this);
		// Reloads on every resume, so changes made in AdDetailActivity show when the user comes
		// back; the reads run off the UI thread and only their result crosses back through
		// handler.
		new Thread() {
			@Override
			public void run() {
				List<InterceptAppInfo> noti = dataManager.getPermissionItems(dataManager.readNotificationPackages());
				List<AppInfo2> inline = dataManager.getAdInlineApps();
				handler.obtainMessage(0, new Object[]{noti, inline}).sendToTarget();
			}
		}.start();
	}

	@Override
	protected void onPause() {
		ActivityTracker.trackPause(this);
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// parent is compared by identity to tell the two lists apart; position indexes the same
		// list that adapter reads, so the two stay in step only while the handler sets both list
		// and adapter together.
		String pkg = parent == notiList ? notiApps.get(position).getPackageName()
				: inlineApps.get(position).getPackageName();
		startActivity(new Intent(this, AdDetailActivity.class).putExtra("pkg", pkg));
	}

	final class AppAdapter extends BaseAdapter {
		/**
		 * True: rows come from notiApps and show the switch; false: rows come from inlineApps and
		 * the switch is hidden.
		 */
		private final boolean noti;

		AppAdapter(boolean noti) {
			this.noti = noti;
		}

		@Override
		public final int getCount() {
			return noti ? notiApps.size() : inlineApps.size();
		}

		@Override
		public final Object getItem(int position) {
			return noti ? notiApps.get(position) : inlineApps.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view below is set on each call, including the switch's
			// visibility and listener; otherwise a reused row would keep the previous app's state.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.ad_info_item, parent, false);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.adinfo_icon);
			TextView label = (TextView) convertView.findViewById(R.id.adinfo_label);
			TextView summary = (TextView) convertView.findViewById(R.id.adinfo_summary);
			CheckBox allow = (CheckBox) convertView.findViewById(R.id.adinfo_switch);
			if (noti) {
				final InterceptAppInfo app = notiApps.get(position);
				icon.setImageDrawable(app.getIcon());
				label.setText(app.getLabel());
				// An app whose notifications are shown displays its latest notification text; an
				// intercepted one shows how many of its notifications were caught.
				summary.setText(app.isShow() ? app.getContent()
						: getString(R.string.ad_info_intercepted, app.getNotiCount()));
				allow.setVisibility(View.VISIBLE);
				// Permission 1 shows as checked; any other value, such as the 2 set when the box
				// is cleared, shows as unchecked.
				allow.setChecked(app.getPermission() == 1);
				allow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The state is read on the UI thread before the worker starts, and the
						// in-memory app is updated at once, so a rebind before the write finishes
						// already shows the new state.
						final boolean checked = ((CheckBox) v).isChecked();
						app.setPermission(checked ? 1 : 2);
						new Thread() {
							@Override
							public void run() {
								dataManager.setInterceptEnabled(checked, app.getPackageName());
							}
						}.start();
					}
				});
			} else {
				AppInfo2 app = inlineApps.get(position);
				icon.setImageDrawable(app.getIcon());
				label.setText(app.getLabel());
				summary.setText(getString(R.string.ad_info_plugins, app.getCount()));
				allow.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
