/*
 * Lets the user pick entries from the local block list of one kind and delete them. onCreate reads
 * the kind from the intent extra "type", loads the matching entries into a shared list and binds
 * it through DelBlackApater, whose rows draw a check image from each entry's selection flag. Row
 * taps and the select-all and cancel buttons flip those flags and post message 1, so MsgHandler
 * works out again which buttons are enabled. The delete button gathers the flagged entries and
 * deletes them from the database on a worker thread; message 2 then dismisses the progress dialog,
 * reports success and closes the screen.
 */
package com.lenovo.safecenter.lenovoAntiSpam.views;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.lenovoAntiSpam.database.AppDatabase;
import com.lenovo.safecenter.lenovoAntiSpam.domain.BlackInfo;
import com.lenovo.safecenter.utils.FileSizeUtils;
import com.lenovo.safecenter.utils.TrackEvent;

import java.util.ArrayList;
import java.util.List;

public class ManLocalBlackDelActivity extends ListActivity {
	private ListView listView;
	private DelBlackApater adapter;
	private Button delLine, selAllBtn, cancelSelBtn;
	/**
	 * The click listeners, the check methods and the adapter all share this list, and the adapter
	 * holds the same reference, so flag changes made here show up on the next redraw.
	 */
	private List<BlackInfo> list;
	private ProgressDialog progress;
	/**
	 * Created while the activity is built on the main thread, so messages posted from the delete
	 * thread are handled on that thread, where views may be touched.
	 */
	private Handler handler = new MsgHandler();
	/**
	 * Read from the "type" extra: 1 picks the call-named title, icon and change broadcast, and 0
	 * picks the sms-named title. Any other value keeps the layout's own title and the sms-named
	 * icon.
	 */
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, because window features cannot be
		// requested once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		type = getIntent().getExtras().getInt("type");
		setContentView(R.layout.antispamlocalblack_delete_view);
		// The title TextView sits inside an included header, so it is looked up within that
		// container.
		TextView titleView = (TextView) findViewById(
				R.id.antispamlocalblackdelete_title).findViewById(
				R.id.antispamtxt_title);
		if (type == 1) {
			titleView.setText(R.string.antispamdelcall);
		} else if (type == 0) {
			titleView.setText(R.string.antispamdelsms);
		}
		listView = this.getListView();
		delLine = (Button) findViewById(R.id.antispamdel_AppraiseLinearLayout);
		View view = findViewById(R.id.antispamtabledel_header);
		selAllBtn = (Button) view.findViewById(R.id.antispamall_select);
		cancelSelBtn = (Button) view.findViewById(R.id.antispamcancel_select);
		initView();
		onClick();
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

	/**
	 * Every caller in this class passes true, so the delete button stays enabled whatever the
	 * selection; an empty selection is caught when the button is clicked.
	 */
	public void changeBtn(boolean enabled, int resourceId) {
		delLine.setEnabled(enabled);
	}

	public void initView() {
		AppDatabase dataHelper = new AppDatabase(this);
		// The helper is closed right after the read, and a null result becomes an empty list so
		// that later size() loops and the adapter need no null checks.
		list = dataHelper.getLocalBlackList(type);
		dataHelper.close();
		if (list == null) {
			list = new ArrayList<BlackInfo>();
		}
		adapter = new DelBlackApater(this, list, type);
		listView.setAdapter(adapter);
		changeBtn(true, R.drawable.antispamdelete);
		// Cancel starts disabled, and button states are only worked out again by MsgHandler after
		// the first selection change.
		cancelSelBtn.setEnabled(false);
	}

	/**
	 * Shows a spinner (style 0) and deletes selList off the UI thread; message 2 then finishes the
	 * screen. If the delete throws, the trace is printed and no message is sent, so the dialog
	 * stays shown.
	 */
	public void initApps(final List<BlackInfo> selList) {
		progress = new ProgressDialog(this);
		progress.setProgressStyle(0);
		progress.setMessage(getResources().getString(
				R.string.antispamupload_state));
		progress.show();
		new Thread() {
			public void run() {
				try {
					AppDatabase dataHelp = new AppDatabase(
							ManLocalBlackDelActivity.this);
					dataHelp.deleteLocalBlack(selList);
					dataHelp.close();
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void onClick() {
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes list directly because the adapter adds no headers and maps
				// positions one to one.
				BlackInfo info = list.get(position);
				boolean flag = info.isSelect();
				if (flag) {
					info.setSelect(false);
				} else {
					info.setSelect(true);
				}
				// Redrawing the visible rows swaps the check image, and message 1 then updates the
				// buttons to match the new selection.
				listView.invalidateViews();
				handler.sendEmptyMessage(1);
			}
		});
		selAllBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int size = list.size();
				for (int i = 0; i < size; i++) {
					BlackInfo info = list.get(i);
					info.setSelect(true);
				}
				adapter.notifyDataSetChanged();
				listView.invalidateViews();
				handler.sendEmptyMessage(1);
			}
		});
		cancelSelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int size = list.size();
				for (int i = 0; i < size; i++) {
					BlackInfo info = list.get(i);
					info.setSelect(false);
				}
				adapter.notifyDataSetChanged();
				listView.invalidateViews();
				handler.sendEmptyMessage(1);
			}
		});
		delLine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkCancelAll is true when nothing is flagged or the list is empty, and then
				// only a toast appears. getItemAtPosition returns the adapter's getItem, which is
				// the same objects held in list.
				if (!checkCancelAll()) {
					int size = listView.getCount();
					List<BlackInfo> selList = new ArrayList<BlackInfo>();
					for (int i = 0; i < size; i++) {
						BlackInfo info = (BlackInfo) listView
								.getItemAtPosition(i);
						boolean flag = info.isSelect();
						if (flag) {
							selList.add(info);
						}
					}
					initApps(selList);
				} else {
					Toast.makeText(ManLocalBlackDelActivity.this,
							R.string.antispamlocalblack_nullNotice,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Stops at the first unflagged entry. For example, flags [true, false] return false at index
	 * 1, and an empty list returns true.
	 */
	public boolean checkSelAll() {
		boolean isSelAll = true;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			BlackInfo info = list.get(i);
			boolean isCheck = info.isSelect();
			if (!isCheck) {
				isSelAll = false;
				break;
			}
		}
		return isSelAll;
	}

	/**
	 * Mirror of checkSelAll: it returns false at the first flagged entry and true for an empty
	 * list.
	 */
	public boolean checkCancelAll() {
		boolean isCanAll = true;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			BlackInfo info = list.get(i);
			boolean isCheck = info.isSelect();
			if (isCheck) {
				isCanAll = false;
				break;
			}
		}
		return isCanAll;
	}

	public class DelBlackApater extends BaseAdapter {
		private Context context;
		private List<BlackInfo> list;
		private int type;

		public DelBlackApater(Context context, List<BlackInfo> list, int type) {
			this.context = context;
			this.list = list;
			this.type = type;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Only a fresh row inflates its layout and caches its views in a ViewHolder tag; a
			// recycled row reuses the cached lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.antispamblackinfo_item1, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.antispamblack_image);
				holder.blackname = (TextView) convertView
						.findViewById(R.id.antispamlocalblack_name);
				holder.blacknumber = (TextView) convertView
						.findViewById(R.id.antispamlocalblack_number);
				holder.isupload = (ImageView) convertView
						.findViewById(R.id.antispamisupload);
				holder.checkImg = (ImageView) convertView
						.findViewById(R.id.antispamblack_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every field is set again on each bind, because a recycled row still shows the
			// previous entry's name, icon and check state.
			BlackInfo info = list.get(position);
			holder.isupload.setVisibility(View.GONE);
			holder.blacknumber.setText(info.getPhoneNumber());
			// A null or empty name falls back to the no-name string resource.
			if (info.getName() == null || info.getName().equals("")) {
				holder.blackname
						.setText(R.string.antispamlocalblack_noName);
			} else {
				holder.blackname.setText(info.getName());
			}
			if (type == 1) {
				holder.icon.setImageResource(R.drawable.antispamcallblack);
			} else {
				holder.icon.setImageResource(R.drawable.antispamsmsblack);
			}
			if (info.isSelect()) {
				holder.checkImg
						.setBackgroundResource(R.drawable.antispamic_checkbox_select);
			} else {
				holder.checkImg
						.setBackgroundResource(R.drawable.antispamic_checkbox);
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView icon, isupload, checkImg;
			TextView blackname, blacknumber;
		}
	}

	// 1: selection changed, refresh the buttons; 2: deletion finished
	private class MsgHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// With three entries, all flagged turns select-all off and cancel on, none flagged
				// does the reverse, and one flagged turns both on. An empty list makes both checks
				// true, so the first branch wins.
				boolean isCheckAll = checkSelAll();
				boolean cancelAll = checkCancelAll();
				if (isCheckAll) {
					selAllBtn.setEnabled(false);
					cancelSelBtn.setEnabled(true);
					changeBtn(true, R.drawable.antispamdelete);
				} else if (cancelAll) {
					selAllBtn.setEnabled(true);
					cancelSelBtn.setEnabled(false);
					changeBtn(true, R.drawable.antispamdelete);
				} else {
					selAllBtn.setEnabled(true);
					cancelSelBtn.setEnabled(true);
					changeBtn(true, R.drawable.antispamdelete);
				}
				break;
			case 2:
				// Dismissal is wrapped in a try block because it can throw if the dialog's window
				// is already gone.
				if (progress != null) {
					try {
						progress.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Toast.makeText(ManLocalBlackDelActivity.this,
						R.string.antispamlocalblack_successNotice,
						Toast.LENGTH_SHORT).show();
				// Only call-type deletions send a change notification with this action string.
				if (type == 1) {
					FileSizeUtils.notifyChange(
							ManLocalBlackDelActivity.this,
							"com.lenovo.antispam.blackperson.change");
				}
				finish();
				break;
			default:
				break;
			}
		}
	}
}
