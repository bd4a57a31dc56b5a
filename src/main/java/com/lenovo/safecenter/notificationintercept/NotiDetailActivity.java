/*
 * Shows the recorded notifications for one package. onCreate reads the "pkg" extra and sets the
 * title from dataManager's label for it. Each onResume starts a LoadNotificationsTask that queries
 * the records off the UI thread, replaces notiList and posts message 0 to handler, which switches
 * between the empty layout and the list and creates or refreshes NotiAdapter. onPause cancels the
 * pending task so a late result is dropped. The adapter reads the notiList field directly, so
 * swapping that field and then notifying is how new data reaches the rows.
 */
package com.lenovo.safecenter.notificationintercept;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.notificationintercept.data.model.NotificationInfo;
import com.lenovo.safecenter.utils.ActivityTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class NotiDetailActivity extends AdBaseActivity {

	private String pkgName;
	private NotiAdapter adapter;
	private ListView listView;

	private List<NotificationInfo> notiList = new ArrayList<NotificationInfo>();

	private PackageManager packageManager;
	private RelativeLayout emptyView2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		inflateContent(R.layout.notiDetailActivity);

		Bundle bundle = getIntent().getExtras();
		// pkgName is the single key used for both the title lookup and the record query.
		pkgName = bundle.getString("pkg");
		packageManager = this.getPackageManager();

		listView = (ListView) this.findViewById(R.id.notiList);
		emptyView2 = (RelativeLayout) this.findViewById(R.id.emptyLayout);

		String title = dataManager.getAppLabel(pkgName);
		
		setTitleText(title);

	}	

	/**
	 * Holds the task started by the latest onResume and is null after onPause, so each visible
	 * period owns at most one load.
	 */
	private LoadNotificationsTask loadTask;

	@Override
	protected void onResume() {
		super.onResume();

		ActivityTracker.trackResume(this);
		
		// Reloading on every resume means records added while the screen was paused show up on
		// return.
		loadTask = new LoadNotificationsTask();
		loadTask.execute();
	}

	@Override
	protected void onPause() {
		ActivityTracker.trackPause(this);
		
		if (loadTask != null) {
			// cancel() sets the task's own flag and also calls dataManager.cancel(); clearing the
			// field afterwards makes a repeated pause a no-op.
			loadTask.cancel();
			loadTask = null;
		}
		super.onPause();
	}

	final class LoadNotificationsTask extends AsyncTask<Object, Object, Object> {

		/**
		 * Only read in onPostExecute, so it stops the result from being applied; doInBackground
		 * never checks it.
		 */
		private boolean cancelled = false;

		@Override
		protected Object doInBackground(Object[] params) {
			return dataManager.getRecordsByPackage(pkgName);
		}

		@Override
		protected void onPostExecute(Object result) {
			List<NotificationInfo> list = (List<NotificationInfo>) result;

			if (!cancelled) {
				// The field is replaced rather than mutated, and handler message 0 then makes the
				// views follow the new list.
				notiList = list;
				handler.sendEmptyMessage(0);
			}

		}

		public void cancel() {
			cancelled = true;
			dataManager.cancel();
		}

	}

	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {

			// the notification list has been loaded
			case 0:
				// An empty result shows emptyView2 and hides the list; any other size does the
				// reverse, so exactly one of the two is visible.
				if (notiList.size() == 0) {
					emptyView2.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					emptyView2.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);

					String tip = "NotiDetailActivity  SetAdapter size == "
							+ notiList.size();

					// The adapter is built once; later loads only notify it, since getCount and
					// getItem always read the current notiList.
					if (adapter == null) {
						adapter = new NotiAdapter(NotiDetailActivity.this);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	final class NotiAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private Context context;

		public NotiAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
		}

		@Override
		public final int getCount() {
			return notiList.size();
		}

		@Override
		public final Object getItem(int position) {
			return notiList.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {

			String tip = " NotificationRecordAdapter getView pos== " + position
					+ " count = " + notiList.size();
			
			NotiViewHolder holder;

			// A new row is inflated once and its child views cached in the tag; recycled rows
			// reuse that holder instead of searching again.
			if (convertView == null) {
				holder = new NotiViewHolder();
				convertView = inflater.inflate(R.layout.notiDetailItem, null);

				holder.appIcon = (ImageView) convertView
						.findViewById(R.id.appIcon);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.contentTitle);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.contentText);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.notiTime);
				holder.statusView = (TextView) convertView
						.findViewById(R.id.notiPermission);
				holder.markIcon = (ImageView) convertView
						.findViewById(R.id.reportedMark);

				convertView.setTag(holder);
			} else {
				holder = (NotiViewHolder) convertView.getTag();
			}
			
			
			final NotificationInfo notiBean = (NotificationInfo) notiList
					.get(position);

			if (notiBean != null) {
				synchronized (notiBean) {
					// The icon is always hidden because every row belongs to the same package.
					holder.appIcon.setVisibility(View.GONE);
					holder.titleView.setText(notiBean.getContentTitle());
					holder.contentView.setText(notiBean.getContentText());

					// getWhen is formatted as milliseconds, e.g. 14:05 on 27 March shows as "14:05
					// 03-27".
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm MM-dd");
					holder.timeView.setText(sdf.format(Long.valueOf(notiBean.getWhen())));
					
					
					// A permission of 1 shows the "on" text and colour; any other value shows
					// "off".
					if (notiBean.getPermission() == 1) {
						holder.statusView
								.setText(context
										.getString(R.string.notiPermissionOn));
						holder.statusView.setTextColor(context.getResources().getColor(R.color.permissionOnColor));
					} else {
						holder.statusView
								.setText(context
										.getString(R.string.notiPermissionOff));
						holder.statusView.setTextColor(context.getResources().getColor(R.color.permissionOffColor));
					}

					// Both branches set visibility because a recycled row would otherwise keep the
					// previous item's mark.
					if (notiBean.getReported() == 1) {
						holder.markIcon.setVisibility(View.VISIBLE);
					} else {
						holder.markIcon.setVisibility(View.GONE);
					}
				}
			}

			return convertView;
		}

	}

	final class NotiViewHolder {
		public ImageView appIcon;
		public TextView titleView;
		public TextView contentView;
		public TextView timeView;
		public TextView statusView;
		public ImageView markIcon;
	}

	@Override
	public void onClick(View v){
		super.onClick(v);
	}

}
