/*
 * Lists SMS records that are not yet on the white list, lets the user tick entries, and saves the
 * ticked ones to the white SMS table. Each resume calls initView, which loads and filters messages
 * on a worker thread into conList and posts message 3, so MsgHandler installs an SmsAdapter over
 * that same list. Row clicks and the select-all and clear-all buttons flip each record's isSelect
 * flag and post message 1, which updates which buttons are enabled. The add button gathers the
 * selected records and passes them to initApps, which stores them on another thread and posts
 * message 2 to close the screen.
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
import com.lenovo.safecenter.util.CallSmsRecord;
import com.lenovo.safecenter.utils.ContractHelpUtils;
import com.lenovo.safecenter.utils.FileSizeUtils;
import com.lenovo.safecenter.utils.TrackEvent;

import java.util.ArrayList;
import java.util.List;

public class ManAddWhiteSmsActivity extends ListActivity {

	/**
	 * Shared by the worker thread and the UI thread. It is null until the first load assigns it,
	 * and the selection state lives in the records' own isSelect flags rather than in the adapter.
	 */
	private List<CallSmsRecord> conList;

	private Button addBtn;

	private Button cancelBtn;

	private Button addLine;

	private ListView listView;

	private View view;

	private TextView txtEmpty;
	
	private TextView txt_addwsms;

	private BaseAdapter adapter;

	private ProgressDialog progress;

	/**
	 * Created when the activity is constructed, so handleMessage runs on the main thread. Codes: 1
	 * means the selection changed, 2 means the save finished, and 3 means the load finished.
	 */
	private Handler handler = new MsgHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.antispamwhitesms_add_view);
		View textTitle = findViewById(R.id.antispamwhitesmsaddview_title);
		TextView text = (TextView)textTitle.findViewById(R.id.antispamtxt_title);
		text.setText(R.string.antispamsms_white_add); 

		listView = this.getListView();
		this.addLine = (Button) findViewById(R.id.antispamadd_AppraiseLinearLayout_sms);
		this.view = (View) findViewById(R.id.antispamtableaddsms_header);
		this.addBtn = (Button) view.findViewById(R.id.antispamall_select);
		this.cancelBtn = (Button) view.findViewById(R.id.antispamcancel_select);
		this.txtEmpty = (TextView) findViewById(R.id.antispamaddempty_addsms);
		this.txt_addwsms=(TextView) findViewById(R.id.antispamtxt_addwsms);
		// Listeners are attached once, before any data exists. They read conList only when
		// clicked, and the add button checks it for null.
		this.onClick();
	}

	/**
	 * Hides the empty text, header and hint while the spinner shows. They are made visible again
	 * by message 3.
	 */
	public void initView() {

		txtEmpty.setVisibility(View.GONE);
		view.setVisibility(View.GONE);
		txt_addwsms.setVisibility(View.GONE);
		progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage(getResources().getString(
				R.string.antispamupload_desc));
		progress.show();
		new Thread() {

			public void run() {
				
				try {
					ContractHelpUtils utils = new ContractHelpUtils();
					// The second assignment replaces the full SMS list with the subset returned by
					// getSmsNotInWhiteList. conList is only published to the handler after both
					// steps.
					conList = new FileSizeUtils().loadSmsList(ManAddWhiteSmsActivity.this);
					conList = utils.getSmsNotInWhiteList(conList,ManAddWhiteSmsActivity.this);
					// This is reached only when both calls succeed. If either throws, the
					// exception is printed and no message is sent.
					handler.sendEmptyMessage(3);
				} catch (Exception e) {
					
					e.printStackTrace();
				}

			}

		}.start();
	}

	/**
	 * Sets the enabled state of the add button addLine from flag.
	 */
	public void changeBtn(boolean flag, int resId) {

		this.addLine.setEnabled(flag);
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		// The list is reloaded on every resume, so conList is replaced and earlier ticks are not
		// carried over.
		this.initView();
		TrackEvent.trackResume(this);		
	}
	
	@Override
	protected void onPause() {
		
		TrackEvent.trackPause(this);
		super.onPause();
	}

	/**
	 * Returns false at the first unselected record, so with three records where the second is
	 * unticked, the loop stops at index 1. An empty list returns true.
	 */
	public boolean checkSelAll() {

		boolean isSelAll = true;
		for (int i = 0; i < conList.size(); i++) {
			if (!conList.get(i).isSelect()) {
				isSelAll = false;
				break;
			}
		}
		return isSelAll;
	}

	/**
	 * The mirror of checkSelAll: true only when no record is ticked. On an empty list, both checks
	 * return true.
	 */
	public boolean checkCancelAll() {

		boolean isCanAll = true;
		for (int i = 0; i < conList.size(); i++) {
			if (conList.get(i).isSelect()) {
				isCanAll = false;
				break;
			}
		}
		return isCanAll;
	}

	/**
	 * Replaces the progress field with a new dialog, so message 2 dismisses this one. The database
	 * is opened and closed within the worker thread.
	 */
	public void initApps(final List<CallSmsRecord> selList) {

		this.progress = new ProgressDialog(this);
		this.progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.progress.setMessage(this.getResources().getString(
				R.string.antispamupload_state));
		this.progress.show();
		new Thread() {

			public void run() {
				
				try {

					 ContractHelpUtils helpUtils = new ContractHelpUtils();
					 // What gets inserted is the list returned by filter, not selList itself.
					 List<CallSmsRecord> norepeat_list = new FileSizeUtils().filter(selList);
					 AppDatabase dataHelp = new AppDatabase(ManAddWhiteSmsActivity.this);
					 dataHelp.insertWhiteSms(norepeat_list);
					 dataHelp.close();
					 handler.sendEmptyMessage(2);
				} catch (Exception e) {
					
					e.printStackTrace();
				}

			}

		}.start();
	}

	public void onClick() {
		
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// position indexes conList directly. This works because SmsAdapter wraps that same
				// list and no header rows are added to the ListView.
				Object obj = (Object) conList.get(position);
				CallSmsRecord con = (CallSmsRecord) obj;
				boolean flag = con.isSelect();
				if (flag)
					con.setSelect(false);
				else
					con.setSelect(true);
				// Redraws the visible rows so the checkbox image matches the flipped flag. The
				// adapter's data is unchanged.
				listView.invalidateViews();
				handler.sendEmptyMessage(1);
			}

		});

		this.addBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				CallSmsRecord conCall;
				int size = conList.size();
				for (int i = 0; i < size; i++) {
					conCall = conList.get(i);
					conCall.setSelect(true);
				}
				adapter.notifyDataSetChanged();
				listView.invalidateViews();
				handler.sendEmptyMessage(1);
			}
		});

		this.cancelBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				CallSmsRecord conCall;
				int size = conList.size();
				for (int i = 0; i < size; i++) {
					conCall = conList.get(i);
					conCall.setSelect(false);
				}
				adapter.notifyDataSetChanged();
				listView.invalidateViews();
				handler.sendEmptyMessage(1);
			}
		});

		this.addLine.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// conList is null before a load completes or when the load threw.
				if (conList == null)
					Toast.makeText(ManAddWhiteSmsActivity.this,
							R.string.antispamlocalblack_hasNoData,
							Toast.LENGTH_SHORT).show();
				else {

					// Covers both an empty list and a list with nothing ticked. In either case the
					// user sees a notice and nothing is saved.
					if (checkCancelAll()) {
						
						Toast
								.makeText(ManAddWhiteSmsActivity.this,
										R.string.antispamlocalblack_nullNotice,
										Toast.LENGTH_SHORT).show();
					} else {
						
						int size = conList.size();
						List<CallSmsRecord> selList = new ArrayList<CallSmsRecord>();
						for (int i = 0; i < size; i++) {
							
							// This reads through the adapter, which is backed by conList, so index
							// i refers to the same record as conList.get(i).
							Object obj = listView.getItemAtPosition(i);
							CallSmsRecord con = (CallSmsRecord) obj;
							if (con.isSelect())
								selList.add(con);

						}
						initApps(selList);
					}
				}
			}
		});
	}

	private class MsgHandler extends Handler {

		public void handleMessage(Message msg) {
			
			switch (msg.what) {

			// If every record is ticked, select-all is disabled. If none is ticked, clear-all is
			// disabled. For a mix, both are enabled. Because an empty list satisfies both checks,
			// it takes the first branch. The add button stays enabled in every case.
			case 1:
				
				boolean isCheckAll = checkSelAll();
				boolean cancelAll = checkCancelAll();

				if (isCheckAll == true) {
					
					addBtn.setEnabled(false);
					cancelBtn.setEnabled(true);
					changeBtn(true, R.drawable.antispamadd);
				} else {
					
					if (cancelAll == true) {
						addBtn.setEnabled(true);
						cancelBtn.setEnabled(false);
						changeBtn(true, R.drawable.antispamadd);
					} else {
						
						addBtn.setEnabled(true);
						cancelBtn.setEnabled(true);
						changeBtn(true, R.drawable.antispamadd);
					}
				}
				break;
			// Runs after the insert. A failing dismiss is printed and does not prevent the toast
			// or finish().
			case 2:
				
				if (progress != null) {
					
					try {
						progress.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Toast.makeText(ManAddWhiteSmsActivity.this,
						R.string.antispamlocalblack_successNotice,
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			// Runs after the load. A non-null list, even an empty one, gets a new adapter and a
			// visible header. The buttons are reset to select-all enabled and clear-all disabled,
			// whatever the records' flags are.
			case 3:
				
				if (progress != null) {
					try {
						progress.dismiss();
					} catch (Exception e) {
						
						e.printStackTrace();
					}
				}
				if (conList != null) {
					
					txtEmpty.setVisibility(View.GONE);
					view.setVisibility(View.VISIBLE);
					txt_addwsms.setVisibility(View.VISIBLE);
					adapter = new SmsAdapter(ManAddWhiteSmsActivity.this, conList);
					listView.setAdapter(adapter);
				} else {
					
					view.setVisibility(View.GONE);
					txtEmpty.setVisibility(View.VISIBLE);
					txt_addwsms.setVisibility(View.GONE);
				}
				addBtn.setEnabled(true);
				cancelBtn.setEnabled(false);
				changeBtn(true, R.drawable.antispamadd);
				break;
			default:
				
				break;
			}
		}
	}

	/**
	 * Renders call records as a name, number, type label and formatted date, with a checkbox image
	 * driven by isSelect.
	 */
	public class CallAdapter extends BaseAdapter {

		private List<CallSmsRecord> list;

		private Context context;

		public CallAdapter(Context context, List<CallSmsRecord> list) {
			
			this.context = context;
			this.list = list;
		}

		public int getCount() {
			
			return list.size();
		}

		public Object getItem(int position) {
			
			return list.get(position);
		}

		public long getItemId(int position) {
			
			return position;
		}

		/**
		 * Inflates a row only when no recycled view is supplied. The holder stored in the tag
		 * avoids repeated findViewById calls on reuse.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewCallHolder holder = null;
			if (convertView == null) {
				
				convertView = LayoutInflater.from(context).inflate(
						R.layout.antispamcallcontract, null);
				holder = new ViewCallHolder();
				holder.callname = (TextView) convertView
						.findViewById(R.id.antispamcallname);
				holder.callnumber = (TextView) convertView
						.findViewById(R.id.antispamcallnumber);
				holder.calldate = (TextView) convertView
						.findViewById(R.id.antispamcalldate);
				holder.calltype = (TextView) convertView
						.findViewById(R.id.antispamcalltype);
				holder.checkImg = (ImageView) convertView
						.findViewById(R.id.antispamcall_check);
				convertView.setTag(holder);
			} else {
				
				holder = (ViewCallHolder) convertView.getTag();
			}
			CallSmsRecord con = list.get(position);
			// A null or empty name falls back to the no-name string.
			if (con.getName() != null && !con.getName().equals("")) {
				
				holder.callname.setText(con.getName());
			} else {
				
				holder.callname.setText(R.string.antispamlocalblack_noName);
			}
			ImageView tButton = holder.checkImg;
			// The checkbox is drawn as a background resource chosen from the record's flag. It is
			// not a real CheckBox, so clicks are handled by the list's item listener.
			if (con.isSelect())
				tButton.setBackgroundResource(R.drawable.antispamic_checkbox_select);
			else
				tButton.setBackgroundResource(R.drawable.antispamic_checkbox);
			holder.callnumber.setText(con.getPhoneNumber());
			holder.calltype.setText(ContractHelpUtils.getType(
					ManAddWhiteSmsActivity.this, con.getCallType()));
			holder.calldate.setText(FileSizeUtils.formatDate(con.getDate()));
			return convertView;
		}

		private class ViewCallHolder {

			TextView callname;

			TextView callnumber;

			TextView calldate;

			TextView calltype;

			ImageView checkImg;
		}

	}

	/**
	 * The adapter this activity installs. It shows the name, number and possibly shortened message
	 * body, with the same recycled-holder pattern as CallAdapter.
	 */
	public class SmsAdapter extends BaseAdapter {

		private List<CallSmsRecord> list;

		private Context context;

		public SmsAdapter(Context context, List<CallSmsRecord> list) {
			
			this.context = context;
			this.list = list;
		}

		public int getCount() {
			
			return list.size();
		}

		public Object getItem(int position) {
			
			return list.get(position);
		}

		public long getItemId(int position) {
			
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewSmsHolder holder = null;
			if (convertView == null) {
				
				convertView = LayoutInflater.from(context).inflate(
						R.layout.antispamsms, null);
				holder = new ViewSmsHolder();
				holder.smsname = (TextView) convertView
						.findViewById(R.id.antispamsmsname);
				holder.smsnumber = (TextView) convertView
						.findViewById(R.id.antispamsmsnumber);
				holder.smscontent = (TextView) convertView
						.findViewById(R.id.antispamsmscontent);
				holder.imagebox = (ImageView) convertView
						.findViewById(R.id.antispamsmscheck);
				convertView.setTag(holder);
			} else {
				
				holder = (ViewSmsHolder) convertView.getTag();
			}
			CallSmsRecord con = list.get(position);
			// Treats a null name and an empty name alike, showing the no-name string.
			if (con.getName() != null && !con.getName().equals("")) {
				
				holder.smsname.setText(con.getName());
			} else {
				
				holder.smsname.setText(R.string.antispamlocalblack_noName);
			}
			holder.smsnumber.setText(con.getPhoneNumber());
			// Null or empty content shows the no-content string instead.
			if (con.getSmsContent() != null && !con.getSmsContent().equals("")) {
				
				holder.smscontent.setText(con.getSmsContent());
				// When getWordCount exceeds 65, the text set on the line above is replaced. For
				// example, a body counting 80 is shown as gets(body, 60) followed by "...". A body
				// counting exactly 65 is shown in full.
				if (ContractHelpUtils.getWordCount(con.getSmsContent()) > 65)
					holder.smscontent.setText(ContractHelpUtils.gets(con
							.getSmsContent(), 60)
							+ "...");
			} else {
				
				holder.smscontent.setText(R.string.antispamno_content);
			}
			// As in CallAdapter, the checkbox image is reset on every bind. This matters because
			// recycled rows would otherwise keep the previous record's state.
			if (con.isSelect())
				holder.imagebox
						.setBackgroundResource(R.drawable.antispamic_checkbox_select);
			else
				holder.imagebox
						.setBackgroundResource(R.drawable.antispamic_checkbox);
			return convertView;
		}

		private class ViewSmsHolder {

			TextView smsname;

			TextView smsnumber;

			TextView smscontent;

			ImageView imagebox;

		}

	}
}
