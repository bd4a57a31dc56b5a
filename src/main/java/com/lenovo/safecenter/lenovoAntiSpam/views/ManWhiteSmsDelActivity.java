/*
 * Lets the user mark SMS whitelist entries loaded from AppDatabase and delete them. Each BlackInfo
 * carries its own select flag, and the activity and its adapter read the same list object. Row
 * taps and the select-all and clear buttons change the flags, then post message 1 so MsgHandler
 * resets which bulk buttons are enabled. The delete button passes the marked entries to initApps.
 * Its worker thread deletes them through deletesmsWhite and posts message 2, which closes the
 * dialog, shows a success toast and finishes the activity.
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
import com.lenovo.safecenter.utils.TrackEvent;

import java.util.ArrayList;
import java.util.List;

public class ManWhiteSmsDelActivity extends ListActivity{
	private ListView listView ; 
	private Button selAllBtn;
	private Button cancelSelBtn;
	private Button delLine;
	private List<BlackInfo> list;
	private DelBlackApater adapter;
	/**
	 * Constructed on the UI thread with the activity, so message 2 sent from the worker thread is
	 * handled where views may be changed.
	 */
	private Handler handler = new MsgHandler();
	/**
	 * Created in initApps; it remains null until the first delete begins.
	 */
	private ProgressDialog progress;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This request has to come before setContentView, since Android refuses window features
		// once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antispamlocalblack_delete_view);
		// The title view is found within its own container view, not the whole window.
		TextView title = (TextView) findViewById(R.id.antispamlocalblackdelete_title).findViewById(R.id.antispamtxt_title);
		title.setText(R.string.antispamsms_white_delete);
		listView = this.getListView() ;
		delLine = (Button) findViewById(R.id.antispamdel_AppraiseLinearLayout);
		View line = findViewById(R.id.antispamtabledel_header);
		selAllBtn = (Button) line.findViewById(R.id.antispamall_select);
		cancelSelBtn = (Button) line.findViewById(R.id.antispamcancel_select);
		// initView sets list and adapter before the listeners that use them are registered.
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
	 * The delete button's enabled flag is the only state touched. Each caller here passes true, so
	 * an empty selection is instead rejected by the click handler.
	 */
	public void changeBtn(boolean boo,int id){
		delLine.setEnabled(boo);
	}
	
	public void initView(){
		AppDatabase helper = new AppDatabase(this);
		// After this read the helper is closed; the in-memory list is the only place marks are
		// kept.
		list = helper.getSmsWhitePersonList();
		helper.close();
		// A null list is replaced by an empty one, so an adapter is always set.
		if (list==null) {
			list = new ArrayList<BlackInfo>();
		}
		adapter = new DelBlackApater(this,list);
		listView.setAdapter(adapter);
		changeBtn(true, R.drawable.antispamdelete);
		// No entry starts marked, so the clear button begins disabled.
		cancelSelBtn.setEnabled(false);
	}
	
	/**
	 * Puts up a spinner and runs the SMS whitelist delete on a new thread. Message 2 is posted
	 * only when deletesmsWhite and close both return without throwing; otherwise the stack trace
	 * is printed.
	 */
	public void initApps(final List<BlackInfo> selList){
		progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage(getResources().getString(R.string.antispamupload_state));
		progress.show();
		new Thread(){
			public void run(){
				try {
					AppDatabase helpter = new AppDatabase(ManWhiteSmsDelActivity.this);
					helpter.deletesmsWhite(selList);
					helpter.close();
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	public void onClick(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list here is the adapter's list, so toggling this flag changes what the row
				// draws next.
				BlackInfo people = list.get(position);
				boolean select = people.isSelect();
				if (select) {
					people.setSelect(false);
				} else {
					people.setSelect(true);
				}
				// The visible rows are redrawn to match the flags, then message 1 updates the bulk
				// buttons.
				listView.invalidateViews();
				handler.sendEmptyMessage(1);
			}
		});
		
		selAllBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int size = list.size();
				for (int i = 0; i < size; i++) {
					BlackInfo people = list.get(i);
					people.setSelect(true);
				}
				adapter.notifyDataSetChanged();
				listView.invalidateViews();
				handler.sendEmptyMessage(1);
			}

		});
		cancelSelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int size = list.size();
				for (int i = 0; i < size; i++) {
					BlackInfo people = list
							.get(i);
					people.setSelect(false);
				}
				adapter.notifyDataSetChanged();
				listView.invalidateViews();
				handler.sendEmptyMessage(1);
			}

		});
		delLine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deleting goes ahead only if at least one entry is marked; with none marked, or
				// an empty list, a toast is shown instead.
				if (!checkCancelAll()) {
					int size = listView.getCount();
					List<BlackInfo> selList = new ArrayList<BlackInfo>();
					// getItemAtPosition returns the adapter's objects, so a list of five with rows
					// 0 and 4 marked yields a two-element selList in that order.
					for (int j = 0; j < size; j++) {
						BlackInfo entity = (BlackInfo) listView
								.getItemAtPosition(j);
						if (entity.isSelect()) {
							selList.add(entity);
						}
					}
					initApps(selList);
				}else {
					Toast
					.makeText(
							ManWhiteSmsDelActivity.this,
							R.string.antispamlocalblack_nullNotice,
							Toast.LENGTH_SHORT)
					.show();
				}
			}

		});
	}
	
	/**
	 * Returns false at the first unmarked entry; with no entries the loop is skipped and true is
	 * returned.
	 */
	public boolean checkSelAll() {
		boolean isSelAll = true;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			boolean isCheck = list.get(i).isSelect();
			if (!isCheck) {
				isSelAll = false;
				break;
			}
		}
		return isSelAll;
	}
	
	/**
	 * Returns false at the first marked entry; with no entries it returns true.
	 */
	public boolean checkCancelAll(){
		boolean isCanAll = true;
		int size = list.size();
		for(int i=0;i<size;i++){
			boolean isCheck = list.get(i).isSelect();
			if(isCheck){
				isCanAll = false;
				break;
			}
		}
		return isCanAll;
	}
	
	/**
	 * Renders the shared list by reference, so marks set elsewhere show after invalidateViews or
	 * notifyDataSetChanged; ids are plain positions.
	 */
	public class DelBlackApater extends BaseAdapter{

		private Context context;
		private List<BlackInfo> list;
		public DelBlackApater(Context context,List<BlackInfo> list){
			this.context = context;
			this.list = list;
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
			ViewHolder viewHolder;
			// Only freshly inflated rows do the findViewById lookups; reused rows fetch their
			// ViewHolder from the tag.
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.antispamblackinfo_item1, null);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView)convertView.findViewById(R.id.antispamblack_image);
				viewHolder.blackname = (TextView)convertView.findViewById(R.id.antispamlocalblack_name);
				viewHolder.blacknumber = (TextView)convertView.findViewById(R.id.antispamlocalblack_number);
				viewHolder.isupload = (ImageView)convertView.findViewById(R.id.antispamisupload);
				viewHolder.checkImg = (ImageView)convertView.findViewById(R.id.antispamblack_check);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			BlackInfo blackInfo = list.get(position);
			viewHolder.icon.setImageResource(R.drawable.antispamsmsblacklog);
			viewHolder.isupload.setVisibility(View.GONE);
			viewHolder.blacknumber.setText(blackInfo.getPhoneNumber());
			// When the name is null or empty, the no-name string is shown in its place.
			if (blackInfo.getName()!=null&&!blackInfo.getName().equals("")) {
				viewHolder.blackname.setText(blackInfo.getName());
			}else{
				viewHolder.blackname.setText(R.string.antispamlocalblack_noName);
			}
			// The check image is set either way, because a reused row may still show the previous
			// entry's mark.
			if (blackInfo.isSelect()) {
				viewHolder.checkImg.setBackgroundResource(R.drawable.antispamic_checkbox_select);
			}else {
				viewHolder.checkImg.setBackgroundResource(R.drawable.antispamic_checkbox);
			}
			return convertView;
		}
		
		private class ViewHolder{
			ImageView icon;//图标
			TextView blackname;//黑名单名字
			TextView blacknumber;//黑名单号码
			ImageView isupload;//是否上传
			ImageView checkImg;
		}

	}
	
	private class MsgHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// Example: four entries with all four marked make checkAll true, so select-all is
				// disabled and clear enabled. With none marked, only the cancelAll branch applies.
				boolean checkAll = checkSelAll();
				boolean cancelAll = checkCancelAll();
				if (checkAll) {
					selAllBtn.setEnabled(false);
					cancelSelBtn.setEnabled(true);
					changeBtn(true, R.drawable.antispamdelete);
				}else if(cancelAll){
					selAllBtn.setEnabled(true);
					cancelSelBtn.setEnabled(false);
					changeBtn(true, R.drawable.antispamdelete);
				}else {
					selAllBtn.setEnabled(true);
					cancelSelBtn.setEnabled(true);
					changeBtn(true, R.drawable.antispamdelete);
				}
			}
				break;
			case 2:
				// A failed dismiss is printed and skipped, so the toast and finish still happen.
				if (progress!=null){
					try {
						progress.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Toast.makeText(ManWhiteSmsDelActivity.this, R.string.antispamlocalblack_successNotice, Toast.LENGTH_SHORT).show();
				// The activity closes right after the toast; no change notification is sent from
				// this screen.
				finish();
				break;
			default:
				break;
			}
		}
	}
}
