/*
 * Shows the local call or SMS blacklist so the user can pick entries not yet uploaded and send
 * them to the network. onCreate reads the type extra, binds views, registers listeners and starts
 * a background load whose result reaches MsgHandler as message 6. Row taps and the select/cancel
 * buttons flip each BlackInfo's select flag and post message 3 to re-evaluate the button states.
 * The upload action runs initApps on a worker thread, which uploads numbers, marks the selected
 * rows as uploaded when result is 2, and reports back with message 5. The list, isLaoding and
 * progress fields are shared between the worker threads and the handler.
 */
package com.lenovo.safecenter.lenovoAntiSpam.views;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.lenovoAntiSpam.database.AppDatabase;
import com.lenovo.safecenter.lenovoAntiSpam.domain.BlackInfo;
import com.lenovo.safecenter.utils.ContractHelpUtils;
import com.lenovo.safecenter.lenovoAntiSpam.utils.SafeCenter;
import com.lenovo.safecenter.utils.TrackEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传本地黑名单
 */
@SuppressWarnings("deprecation")
public class ManLocalBlackUploadActivity extends ListActivity {
	/**
	 * Filled by the loading thread; the adapter wraps this same list, so selection changes made
	 * here show on the next redraw.
	 */
	private List<BlackInfo> list;
	private ContractHelpUtils help = new ContractHelpUtils();
	/**
	 * True while a background load or upload runs; the upload button refuses to start another
	 * upload until the handler clears it on message 5 or 6.
	 */
	private boolean isLaoding = false;
	private View uploadview;
	private ListView listView;
	private UploadBlackApater adapter;
	private Button uploadBtn;
	private Button cancelBtn;
	private Button uploadLine;
	private int type;
	private TextView txtempty;
	private ProgressDialog progress;
	/**
	 * Created with the activity on the main thread, so every message posted by the worker threads
	 * is handled on the UI thread.
	 */
	private Handler handler = new MsgHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		// The launching intent must carry extras with an int "type"; 1 means calls and 0 means
		// SMS, and the same value is passed to the database query, the adapter and the upload.
		Bundle b = this.getIntent().getExtras();
		type = b.getInt("type");
		this.setContentView(R.layout.antispamlocalblack_upload_view);
		View view = this.findViewById(R.id.antispamlocalblackupload_title);
		TextView t = (TextView) view.findViewById(R.id.antispamtxt_title);
		if (type == 1) {
			t.setText(R.string.antispamuploadcall); 
		} else if (type == 0) {
			t.setText(R.string.antispamuploadsms); 
		}

		listView = this.getListView();
		uploadLine = (Button) this.findViewById(R.id.antispamupload_AppraiseLinearLayout);
        uploadview = this.findViewById(R.id.antispamtableupload_header);
		uploadBtn = (Button) uploadview.findViewById(R.id.antispamall_select);
		cancelBtn = (Button) uploadview.findViewById(R.id.antispamcancel_select);

		txtempty = (TextView) this.findViewById(R.id.antispamuploadempty);
		this.onClick();
		this.initView();
	}
	
	@Override
	protected void onResume() { 
		super.onResume();
		TrackEvent.trackResume(this);
	}
	
	@Override
	protected void onPause() {
		TrackEvent.trackPause(this);
		super.onPause();
	}
	/**
	 * Only the enabled state of uploadLine is changed here.
	 */
	public void changeBtn(boolean boo, int bg) {
		uploadLine.setEnabled(boo);

	}

	/**
	 * 初始化数据
	 */
	public void initView() {
		// The header and the empty text stay hidden until message 6 decides which of them to show.
		txtempty.setVisibility(View.GONE);
		uploadview.setVisibility(View.GONE);
		progress = new ProgressDialog(ManLocalBlackUploadActivity.this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage(getResources().getString(R.string.antispamupload_state));
		progress.show();
		// The database read runs off the UI thread; the spinner stays up until message 6 dismisses
		// it.
		new Thread() {
			public void run() {
				isLaoding = true;
				AppDatabase dataHelper = new AppDatabase(
						ManLocalBlackUploadActivity.this);
				list = dataHelper.getLocalBlackList(type, 0);
				dataHelper.close();
				// Message 6 is the only step that builds the adapter, so the list has no rows
				// until this message is handled.
				handler.sendEmptyMessage(6);
			}
		}.start();
	}

	/**
	 * 注册事件
	 */
	public void onClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions map straight onto list indexes because the adapter's getItem reads the
				// same list.
				BlackInfo map = list.get(position);
				boolean flag = map.isSelect();
				// Rows already uploaded (getIsUpload() != 0) ignore taps, but the view is still
				// redrawn and the buttons re-evaluated.
				if (map.getIsUpload() == 0) {
					if (flag) {
						map.setSelect(false);
					} else {
						map.setSelect(true);
					}
				}
				listView.invalidateViews();
				handler.sendEmptyMessage(3);
			}
		});
		uploadBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select-all marks only the rows not yet uploaded; cancel below clears the same
				// subset.
				int size = list.size();
				for (int i = 0; i < size; i++) {
					BlackInfo map = list.get(i);
					if (map.getIsUpload() == 0) {
						map.setSelect(true);
					}
				}
				listView.invalidateViews();
				handler.sendEmptyMessage(3);
			}
		});
		cancelBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				int size = list.size();
				for (int i = 0; i < size; i++) {
					BlackInfo map = list.get(i);
					if (map.getIsUpload() == 0) {
						map.setSelect(false);
					}
				}
				listView.invalidateViews();
				handler.sendEmptyMessage(3);
			}
		});

		uploadLine.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLaoding) {
					// A null list means the load found nothing, so there is nothing to upload;
					// when checkCancelAll is true, no pending row is selected and a notice is
					// shown instead.
					if (list == null) {
						Toast.makeText(ManLocalBlackUploadActivity.this,
								R.string.antispamlocalblack_hasNoData, Toast.LENGTH_SHORT)
								.show();
					} else if (!checkCancelAll()) {
						initApps();
					} else {
						Toast.makeText(ManLocalBlackUploadActivity.this, R.string.antispamlocalblack_nullNotice,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ManLocalBlackUploadActivity.this,
							R.string.antispamupload_state, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * 上传
	 */
	public void initApps() {
		progress = new ProgressDialog(ManLocalBlackUploadActivity.this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage(getResources().getString(R.string.antispamupload_state));
		progress.show();
		new Thread() {
			public void run() {
				try {
					long b=System.currentTimeMillis();
					Log.i("timespare", "begin="+b);
					isLaoding = true;
					// The adapter's count equals list.size() because it wraps the same list.
					int size = listView.getCount();
					List<BlackInfo> newList = new ArrayList<BlackInfo>();
					StringBuilder sb = new StringBuilder();
					StringBuilder sb_id = new StringBuilder();
					// Only selected rows add their id to sb_id, for example ids 4 and 9 give
					// "4,9,", while every row, selected or not, goes into newList.
					for (int i = 0; i < size; i++) {
						BlackInfo map = list.get(i);
						if (map.isSelect()) {
							sb_id.append(((map.getId())))
									.append(",");
						}
						newList.add(map);
					}
					long newAdd=System.currentTimeMillis();
					Log.i("timespare","newList.add(info)="+(newAdd-b));
					// The returned list decides which phone numbers are sent; a null return skips
					// the upload call.
					newList = help.judgeNum_upload(type, newList,
							ManLocalBlackUploadActivity.this);
					long helpjudge=System.currentTimeMillis();
					Log.i("timespare","help.judgeNum_upload="+(helpjudge-newAdd));
					// Starts as 2 (success); with a null newList it stays 2 unless there is no
					// active network or the network is unavailable, which sets it to 1.
					int result = 2;

				
					if(newList != null){
						for (BlackInfo B_info : newList) {
							sb.append(B_info.getPhoneNumber()).append(",");
						}
				
						// Numbers are joined with commas and the trailing comma is removed, e.g.
						// "123,456," becomes "123,456"; an empty sb makes deleteCharAt throw,
						// which the catch turns into message 5.
						result = SafeCenter.upBlackToNet(ManLocalBlackUploadActivity.this, sb
								.deleteCharAt(sb.length() - 1).toString(), type);
					
					}else{
						
						ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
						NetworkInfo info = manager.getActiveNetworkInfo();
						if (info == null || !info.isAvailable()) {
							result = 1;
						}
					}
					
					long ifnull=System.currentTimeMillis();
					Log.i("timespare","result="+(ifnull-helpjudge));
					
					
					// Only on result 2 are the selected ids written back as uploaded, so failed
					// uploads leave the rows pending.
					if (result == 2) {
						AppDatabase db = new AppDatabase(
								ManLocalBlackUploadActivity.this);
						String ids = sb_id.deleteCharAt(sb_id.length() - 1)
								.toString();
						db.updateLocalBlack(ids);
						db.close();

					}
					long saveresult=System.currentTimeMillis();
					Log.i("timespare", "AppDatabase="+(saveresult-ifnull));
					// Message 5 carries the result code and id string in its data bundle for the
					// handler.
					Message mes = new Message();
					mes.what = 5;
					mes.getData().putInt("result", result);
					mes.getData().putString("ids",
							sb_id.deleteCharAt(sb_id.length() - 1).toString());
					handler.sendMessage(mes);
				} catch (Exception e) {
					e.printStackTrace();
					// This message has no data, so the handler reads result 0 and shows the
					// server-disconnect toast.
					handler.sendEmptyMessage(5);
				}
			}
		}.start();
	}

	/**
	 * 判断是否选择全选
	 */
	public boolean checkSelAll() {
		// Returns true when every row not yet uploaded is selected, and also when no such rows
		// exist, since the loop then never clears the flag.
		boolean isCheckAll = true;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			BlackInfo map = list.get(i);
			if (map.getIsUpload() == 0) {
				if (!map.isSelect()) {
					isCheckAll = false;
					break;
				}
			}
		}
		return isCheckAll;
	}

	/**
	 * 判断是否选择了取消
	 */
	public boolean checkCancelAll() {
		// Returns true when no pending row is selected, which includes an empty list or one where
		// every row is already uploaded.
		boolean isCancelAll = true;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			BlackInfo map = list.get(i);
			if (map.getIsUpload() == 0) {
				if (map.isSelect()) {
					isCancelAll = false;
					break;
				}
			}
		}
		return isCancelAll;
	}

	/**
	 * 是否已全部上传
	 */
	public boolean uploadAll() {
		// Returns false as soon as one row has getIsUpload() == 0; true for an empty list.
		boolean isUploadAll = true;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (list.get(i).getIsUpload() == 0) {
				isUploadAll = false;
				break;
			}
		}
		return isUploadAll;
	}

	/**
	 * Renders each BlackInfo with a checkbox for pending rows or an uploaded mark for the rest,
	 * and an icon chosen by type.
	 */
	public class UploadBlackApater extends BaseAdapter {
		private Context context;
		private List<BlackInfo> list;
		private int type;

		public UploadBlackApater(Context context, List<BlackInfo> list,
				int type) {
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
			// Row ids are just positions, matching the indexes the click listener uses.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only when
			// a row is first inflated.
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
				holder.imgCheck = (ImageView) convertView
						.findViewById(R.id.antispamblack_check);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BlackInfo map = list.get(position);

			// Pending rows show the checkbox and hide the uploaded mark; uploaded rows do the
			// reverse, so only pending rows can display a selection.
			if (map.getIsUpload() == 0) {
				holder.imgCheck.setVisibility(View.VISIBLE);
				holder.isupload.setVisibility(View.GONE);
				if (map.isSelect()) {
					holder.imgCheck
							.setBackgroundResource(R.drawable.antispamic_checkbox_select);
				} else {
					holder.imgCheck
							.setBackgroundResource(R.drawable.antispamic_checkbox);
				}
			} else {
				holder.imgCheck.setVisibility(View.GONE);
				holder.isupload.setVisibility(View.VISIBLE);
			}

			holder.blacknumber.setText(map.getPhoneNumber());
			String name = map.getName();
			// A null or empty name falls back to the no-name string.
			if (name == null || name.equals("")) {
				holder.blackname.setText(R.string.antispamlocalblack_noName);
			} else {
				holder.blackname.setText(map.getName());
			}
			if (type == 1) {
				holder.icon.setImageResource(R.drawable.antispamcallblack);
			} else {
				holder.icon.setImageResource(R.drawable.antispamsmsblack);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView blackname;
			TextView blacknumber;
			ImageView isupload;
			ImageView icon;
			ImageView imgCheck;
		}
	}

	/**
	 * Dispatches three message codes: 3 refreshes the button states after a selection change, 5
	 * ends an upload, and 6 ends the initial load.
	 */
	private class MsgHandler extends Handler {
		public void handleMessage(Message msg) {
			boolean isCheckAll = true;
			boolean cancelAll = true;
			switch (msg.what) {
			case 3:
				if(progress != null){
				try{
					progress.dismiss();
				}catch(Exception e){
					e.printStackTrace();
				}}
				// If every pending row is selected, select-all is disabled; if none is selected,
				// cancel is disabled; otherwise both stay enabled.
				isCheckAll = checkSelAll();
				cancelAll = checkCancelAll();
				 if (isCheckAll) {
					 uploadBtn.setEnabled(false);
					 cancelBtn.setEnabled(true);
					 changeBtn(true,R.drawable.antispamupload);
				 } else if (cancelAll) {
					 uploadBtn.setEnabled(true);
					 cancelBtn.setEnabled(false);
					 changeBtn(true,R.drawable.antispamupload);
				 } else {
					 uploadBtn.setEnabled(true);
					 cancelBtn.setEnabled(true);
					 changeBtn(true,R.drawable.antispamupload);
				}
				break;
			case 5:
				isLaoding = false;
				if(progress != null){
					try{
						progress.dismiss();
					}catch(Exception e){
						e.printStackTrace();
					}}
				// 2 shows success and closes the activity, 1 shows the no-network notice, and any
				// other value, including 0 from a missing bundle, shows the server-disconnect
				// notice.
				int result = msg.getData().getInt("result");
				Log.i("result",result+"<<<<<<<<<<<<<");
				if (result == 2) {
					Toast.makeText(ManLocalBlackUploadActivity.this,
							R.string.antispamlocalblack_successNotice, 0).show();
					ManLocalBlackUploadActivity.this.finish();
				} else if (result == 1) {
					Toast.makeText(ManLocalBlackUploadActivity.this,
							R.string.antispamnetdesc, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ManLocalBlackUploadActivity.this,
							R.string.antispamserver_disconnect, Toast.LENGTH_SHORT).show();
				}
				break;
			case 6:
				isLaoding = false;
				if(progress != null){
					try{
						progress.dismiss();
					}catch(Exception e){
						e.printStackTrace();
					}}
				// A non-null list shows the header and binds the adapter, while a null list shows
				// the empty text and clears the adapter.
				if (list != null) {
					txtempty.setVisibility(View.GONE);
					uploadview.setVisibility(View.VISIBLE);
					// When nothing is left to upload, select-all is disabled from the start.
					if (uploadAll()) {
						uploadBtn.setEnabled(false);
					}
					adapter = new UploadBlackApater(
							ManLocalBlackUploadActivity.this, list, type);
					listView.setAdapter(adapter);
				}else{
					uploadview
					.setVisibility(View.GONE);
					txtempty.setVisibility(View.VISIBLE);
					listView.setAdapter(null);
				}
				changeBtn(true,R.drawable.antispamupload);
				// No row starts out selected, so cancel begins disabled until a selection posts
				// message 3.
				cancelBtn.setEnabled(false);
				break;
			}

		}
	}
}
