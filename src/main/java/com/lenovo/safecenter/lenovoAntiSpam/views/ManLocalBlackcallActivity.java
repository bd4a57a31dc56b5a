/*
 * Shows the locally stored blacklist for calls (type 1) or SMS (type 0) and lets the user change
 * how each number is intercepted. Each resume reloads the list on a worker thread, which posts
 * INITLIST to the main-thread handler; the handler then builds the adapter and sets which views
 * and buttons are visible. Each entry is a group whose single child is a three-item grid. Tapping
 * a grid item changes that entry's intercept type in memory and in the database. The fields list,
 * pos, flag and progress are shared between worker threads and the handler, and only the handler
 * touches views.
 */
package com.lenovo.safecenter.lenovoAntiSpam.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.lenovoAntiSpam.database.AppDatabase;
import com.lenovo.safecenter.lenovoAntiSpam.domain.BlackInfo;
import com.lenovo.safecenter.lenovoAntiSpam.utils.SafeCenter;
import com.lenovo.safecenter.utils.TrackEvent;

import java.util.List;

public class ManLocalBlackcallActivity extends Activity{
	/**
	 * Rows of the list; null when nothing was loaded or guest mode is on.
	 */
	private List<BlackInfo> list;
	private ExpandableListView expandListView;
	private Button addline,deleteline,uploadline;
	/**
	 * Index into list that the UPDATELIST and UPDATEPROGRESS handler cases act on.
	 */
	private int pos=-1;
	/**
	 * Set from the "type" extra: 1 shows call titles and texts, 0 shows SMS ones, and the value is
	 * passed to every screen this one opens.
	 */
	private int type;
	private ProgressDialog progress;
	private TextView txtEmpty;
	/**
	 * Set to 1 in onCreate so the first load shows a spinner, and cleared once a load reaches the
	 * handler, so later resumes reload without one.
	 */
	private int flag=0;
	private final static int UPDATELIST=1;
	private final static int UPDATEPROGRESS=2;
	private final static int INITLIST=5;
	private final static int ONLyUPDATALIST=6;
	private MessageBlackListAdapter adapter;
	/**
	 * Opened once per activity and used by updatecall for intercept-type writes.
	 */
	AppDatabase db_call;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() is dereferenced directly, so the starting intent must carry extras.
		type=this.getIntent().getExtras().getInt("type");
		if(type==1)
			setTitle(R.string.antispammancall);
		else if(type==0)
			setTitle(R.string.antispammansms);
		setContentView(R.layout.antispamlocalblackcall_view);
		db_call=new AppDatabase(ManLocalBlackcallActivity.this);
		expandListView = (ExpandableListView) findViewById(R.id.antispamexpanlist);
		expandListView.setGroupIndicator(null);
		uploadline=(Button)findViewById(R.id.antispamvideoAppSizeLinearLayout);
		deleteline=(Button)findViewById(R.id.antispamvideoNameOrderLinearLayout);
		addline=(Button)findViewById(R.id.antispamvideoAppraiseLinearLayout);
		txtEmpty=(TextView)findViewById(R.id.antispamvideocallempty);
		if(type==1)
			txtEmpty.setText(R.string.antispamno_interceptcall_record);
		else if(type==0)
			txtEmpty.setText(R.string.antispamno_interceptsms_record);
		flag=1;
		setOnClick();
	}
	/**
	 * Created on the main thread, so handleMessage runs there even when messages come from worker
	 * threads.
	 */
	private Handler handler = new MsgHandler();
	private class MsgHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			//成功数据更新
			case UPDATELIST:
				Log.i("handler","progress.dismiss()1;");
				// When the last entry goes, the whole screen is reloaded instead of just
				// refreshing the adapter.
				list.remove(pos);
				if(list.size()==0){
					initViewSys();
					break;
				}
				adapter.notifyDataSetChanged();
				expandListView.invalidateViews();
				break;
				//更新上传状态
			case UPDATEPROGRESS:
				if(progress!=null){
					try{
						progress.dismiss();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				Log.i("handler","progress.dismiss()2;");
				// "id" is parsed only when result is 2, so the empty message sent after a failed
				// upload (result 0, id null) never reaches parseInt.
				String str=msg.getData().getString("id");
				int result=msg.getData().getInt("result");
				Log.i("result", result+"<<<<<<<<<<<<<");
				// Result codes: 2 marks the row uploaded in the database and in memory, 1 shows
				// the network notice, and any other value, including a missing result, shows the
				// server-disconnect notice.
				if(result==2){
					AppDatabase db = new AppDatabase(ManLocalBlackcallActivity.this);
					db.updateLocalBlack(Integer.parseInt(str));
					db.close();
					Toast.makeText(ManLocalBlackcallActivity.this, R.string.antispamlocalblack_successNotice, Toast.LENGTH_SHORT).show();
					list.get(pos).setIsUpload(1);
					adapter.notifyDataSetChanged();
					expandListView.invalidateViews();
				}else if(result==1)
					Toast.makeText(ManLocalBlackcallActivity.this, R.string.antispamnetdesc, Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(ManLocalBlackcallActivity.this, R.string.antispamserver_disconnect, Toast.LENGTH_SHORT).show();
				break;
			case INITLIST:
				Log.i("handler","progress.dismiss()5;");
				if(progress!=null){
					try{
						progress.dismiss();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Only a null list shows the empty text. A non-null list shows the list view and
				// the delete and upload buttons, even if it has no entries.
				if(list!=null){
					txtEmpty.setVisibility(View.GONE);
					expandListView.setVisibility(View.VISIBLE);
					adapter=new MessageBlackListAdapter(ManLocalBlackcallActivity.this,list);
					expandListView.setAdapter(adapter);
					deleteline.setVisibility(View.VISIBLE);
					uploadline.setVisibility(View.VISIBLE);
					uploadline.setEnabled(true);
				}else{
					flag=0;//线程结束
					txtEmpty.setVisibility(View.VISIBLE);
					expandListView.setVisibility(View.GONE);
					deleteline.setVisibility(View.GONE);
					uploadline.setVisibility(View.GONE);
				}
				initAddBtn();
				//继续执行下一分支
			case ONLyUPDATALIST:
				// Reached both directly and by falling through from INITLIST, so every finished
				// load clears flag.
				flag=0;//更新适配器，只能放在主线程
				expandListView.invalidateViews();
				break;
			}
		}

	}
	/**
	 * 检查列表中的记录是否全部已上传
	 */
	public boolean checkUploadAll(List<BlackInfo> Black_list){
		boolean isUpload_All=true;
		int size=Black_list.size();
		for(int i=0;i<size;i++){
			if(Black_list.get(i).getIsUpload()==0){
			isUpload_All=false;
			break;
			}
		}
		return isUpload_All;
	}
	//初始化UI数据
	public void initDate() {
		txtEmpty.setVisibility(View.GONE);
		AppDatabase dataHelper = new AppDatabase(this);
		list= dataHelper.getLocalBlackList(type);
		dataHelper.close();
		// When the "guest_mode_on" system setting is 1, the loaded rows are discarded so that
		// nothing is shown.
		if (Settings.System.getInt(getContentResolver(),
				"guest_mode_on", 0) == 1) {
			list = null;
		}
		
	}
	/**
	 * Hides the action buttons and the empty text until the handler decides which to show from the
	 * loaded data.
	 */
	public void initViewSys() {
		uploadline.setVisibility(View.GONE);
		deleteline.setVisibility(View.GONE);
		txtEmpty.setVisibility(View.GONE);
		if(flag==1){
			progress=new  ProgressDialog(ManLocalBlackcallActivity.this);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage(getResources().getString(R.string.antispamupload_state));
			progress.show();
		}
		new Thread(){

			@Override
			public void run() {
				Long time1=System.currentTimeMillis();
				initDate();
				Long time2=System.currentTimeMillis();
				Log.i("timespace", (time2-time1)+"==");
				// The message is sent after initDate returns, so list is already assigned when the
				// handler reads it.
				handler.sendEmptyMessage(INITLIST);
				if(list!=null&&flag==1){
				}
			}
			
		}.start();
	}
	//添加按钮状态
	public void initAddBtn(){
		addline.setEnabled(true);
		if (Settings.System.getInt(getContentResolver(),
				"guest_mode_on", 0) == 1) {
			addline.setEnabled(false);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes entries changed in the add, delete or upload screens
		// show up on return.
		initViewSys();
		TrackEvent.trackResume(this);
	}
	@Override
	protected void onPause() {
		TrackEvent.trackPause(this);
		super.onPause();
	}
	//每条数据读取，点击上传
	public void initApps(final String numbers,final String sb_id) {
		progress=new  ProgressDialog(ManLocalBlackcallActivity.this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage(getResources().getString(R.string.antispamupload_state));
		progress.show();
		new Thread() {
			public void run() {
				try {
					int result = SafeCenter.upBlackToNet(ManLocalBlackcallActivity.this, numbers, type);
					Message mes = new Message();
					// The handler dismisses the spinner and reports this
					// result. If the upload throws, it is sent with no result, a server failure.
					mes.what = UPDATEPROGRESS;
					mes.getData().putInt("result", result);
					mes.getData().putString("id", sb_id);
					handler.sendMessage(mes);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(UPDATEPROGRESS);
				}
			}
		}.start();
	}
	//创建点击事件
	public void setOnClick() {
		//只能展开一项
		expandListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// adapter is set only once INITLIST has run, and groups can be expanded only after
				// that, so it is not null here.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					if (groupPosition != i) {
						expandListView.collapseGroup(i);
					}
				}
			}

		});
		uploadline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ManLocalBlackcallActivity.this,
						ManLocalBlackUploadActivity.class);
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
		deleteline.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ManLocalBlackcallActivity.this, ManLocalBlackDelActivity.class);
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
		addline.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppDatabase db_help=new AppDatabase(ManLocalBlackcallActivity.this);
				// At 500 or more stored entries of this type a toast is shown instead of the add
				// menu.
				if(db_help.getBlackListcount(type)>=500){
					Toast.makeText(ManLocalBlackcallActivity.this, R.string.antispamdata_limit1, Toast.LENGTH_SHORT).show();
				}else{
					showDialog(1);
				}
			
				
			}
		});

	}
	@Override
	public Dialog onCreateDialog(int id, final Bundle args) {
		Dialog dialog = null;
		int itemsId=R.array.antispamquick_add;
		// SMS (type 0) uses a different item array, but both are handled by the same three
		// positions below.
		if(type==0){
			itemsId=R.array.antispamquick_add1;
		}
		switch (id) {
		case 1:
			dialog = new CustomDialog.DialogBuilder(this)
					.setTitle(getString(R.string.antispamquick_operation))
					.setItems(itemsId,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,int which) {
									// Positions 0, 1 and 2 open ManLocalBlackAddActivity,
									// ManLocalBlackAddContract and HandBlackActivity, each
									// receiving the current type.
									switch (which) {
									case 0:
										Intent intent = new Intent(
												ManLocalBlackcallActivity.this,
												ManLocalBlackAddActivity.class);
										intent.putExtra("type", type);
										startActivity(intent);
										break;
									case 1:
										Intent intentContract = new Intent(
												ManLocalBlackcallActivity.this,
												ManLocalBlackAddContract.class);
										intentContract.putExtra("type", type);
										startActivity(intentContract);
										break;
									case 2:
										Intent intentHand = new Intent(
												ManLocalBlackcallActivity.this,
												HandBlackActivity.class);
										intentHand.putExtra("type", type);
										startActivity(intentHand);
										break;
									default:
										break;
									}
								}
							}).create();
			break;
		default:
			break;
		}
		return dialog;
	}
	
	/*
	 * 根据记录id，更新数据库中的拦截方式
	 */
	public void updatecall(int id, int intrpect) {
		db_call.updateLocalBlackcall(id, intrpect);
	}
	/**
	 * Groups are BlackInfo entries in list order and ids are positions, so hasStableIds is false;
	 * each group has one child, the intercept-choice grid.
	 */
	private class MessageBlackListAdapter extends BaseExpandableListAdapter {

		private LayoutInflater mInflater;
		private ChildrenViewHolder childrenViewHolder;
		private ParentViewHolder parentViewHolder;
		private List<BlackInfo> lists;

		private Context context;

		public MessageBlackListAdapter(Context context, List<BlackInfo> lists) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			this.lists = lists;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Child data is never read; the grid takes its state from the group's BlackInfo.
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.antispamexpand_children, null);
				childrenViewHolder = new ChildrenViewHolder();
				childrenViewHolder.view = (GridView) convertView
						.findViewById(R.id.antispamalloperate);
				convertView.setTag(childrenViewHolder);
			}

			else {
				childrenViewHolder = (ChildrenViewHolder) convertView.getTag();
			}

			// A new GridItemAdapter is built on each call so the checked box follows the entry's
			// current intercept type.
			final BlackInfo appInfo = lists.get(groupPosition);
			
			GridItemAdapter adapter = new GridItemAdapter(context,appInfo.getIntercepttype());
			childrenViewHolder.view.setAdapter(adapter);
			final BlackInfo aInfo=appInfo;
			final int pos=groupPosition;
				childrenViewHolder.view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Grid positions map to intercept types by adding one: 0 gives 1, 1 gives
						// 2, 2 gives 3. A position outside these leaves the type as it was, and it
						// is still written back.
						switch (position) {
						case 0:
							aInfo.setIntercepttype(1);
							break;
						case 1:
							aInfo.setIntercepttype(2);
							break;
						case 2:
							aInfo.setIntercepttype(3);
							break;
						default:
							break;
						}
						expandListView.invalidateViews();
						// Collapsing after a choice hides the grid, so the new label appears in
						// the group row.
						expandListView.collapseGroup(pos);

						updatecall(aInfo.getId(), aInfo.getIntercepttype());

					}
				});
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return lists.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return lists == null ? 0 : lists.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.antispamblackcallvideo, null);
				parentViewHolder = new ParentViewHolder();
				parentViewHolder.icon = (ImageView) convertView
						.findViewById(R.id.antispamvideoblack_image);
				parentViewHolder.blackname = (TextView) convertView
						.findViewById(R.id.antispamvideolocalblack_name);
				parentViewHolder.blacknumber = (TextView) convertView
						.findViewById(R.id.antispamvideolocalblack_number);
				parentViewHolder.texttype = (TextView) convertView
						.findViewById(R.id.antispamvideolocalblack_type);
				parentViewHolder.isupload = (ImageView) convertView
						.findViewById(R.id.antispamvideoisupload);
				convertView.setTag(parentViewHolder);
			}

			else {
				parentViewHolder = (ParentViewHolder) convertView.getTag();
			}
			final BlackInfo appInfo = lists.get(groupPosition);
			// A null or empty name falls back to the no-name string, while the number is always
			// shown.
			if (appInfo.getName() != null && !appInfo.getName().equals("")) {
				parentViewHolder.blackname.setText(appInfo.getName());
			} else {
				parentViewHolder.blackname.setText(R.string.antispamlocalblack_noName);
			}
			parentViewHolder.blacknumber.setText(appInfo.getPhoneNumber());
			// antispamIntercept_method is a format string filled with the label for type 1, 2 or
			// 3; for any other value the row's type text is not set here.
			String str=context.getString(R.string.antispamIntercept_method);
			if (appInfo.getIntercepttype() ==1) {
				str=String.format(str, context.getString(R.string.antispamcallmedia));
				parentViewHolder.texttype.setText(str);
			}else if((appInfo.getIntercepttype()==2)){
				str=String.format(str, context.getString(R.string.antispamcallvideo));
				parentViewHolder.texttype.setText(str);
			}else if(appInfo.getIntercepttype()==3){
				str=String.format(str, context.getString(R.string.antispamall_Intercept));
				parentViewHolder.texttype.setText(str);
			}
			parentViewHolder.icon.setImageResource(R.drawable.antispamcallblack);
			// The uploaded marker is shown for isUpload 1 and hidden for 0.
			if (appInfo.getIsUpload() == 0) {
				parentViewHolder.isupload.setVisibility(View.GONE);

			} else if (appInfo.getIsUpload() == 1) {
				parentViewHolder.isupload.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are not selectable; choices are handled by the grid's item-click listener
			// instead.
			return false;
		}

		class ParentViewHolder {
			TextView blackname, blacknumber, texttype;
			ImageView icon, isupload;
		}

		private class ChildrenViewHolder {
			GridView view;
		}
	}
	//GridView适配器
	private class GridItemAdapter extends BaseAdapter {
		private Context context;
		private AppOperate operate;
		/**
		 * Order matters: index i stands for intercept type i+1.
		 */
		private int[] strs = { R.string.antispamcallmedia,
								R.string.antispamcallvideo,
								R.string.antispamalldeny };
		/**
		 * Intercept type of the entry being shown; it picks which of the three boxes is checked.
		 */
		private int inter_type;

		public GridItemAdapter(Context c,int inter_type) {
			context = c;
			this.inter_type=inter_type;
		}

		public int getCount() {
			return strs.length;
		}

		public Object getItem(int position) {
			return strs[position];
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new view on every call without reusing convertView, which is cheap here
			// because there are only three items.
			View view = LayoutInflater.from(context).inflate(
					R.layout.antispamexpand_children_item, null);
			operate = new AppOperate();
			operate.image = (ImageView) view
					.findViewById(R.id.antispammenu_img);
			operate.text = (TextView) view
					.findViewById(R.id.antispammenu_txt);
			// Every box starts unchecked, and only position inter_type-1 is checked. For example,
			// inter_type 2 checks position 1, and a value outside 1 to 3 checks none.
			operate.image.setImageDrawable(context.getResources().getDrawable(R.drawable.antispamic_checkbox));
			if(inter_type==1){
				if(position==0)
					operate.image.setImageDrawable(context.getResources().getDrawable(R.drawable.antispamic_checkbox_select));
			}else if(inter_type==2){
				if(position==1)
					operate.image.setImageDrawable(context.getResources().getDrawable(R.drawable.antispamic_checkbox_select));
			}else if(inter_type==3){
				if(position==2)
					operate.image.setImageDrawable(context.getResources().getDrawable(R.drawable.antispamic_checkbox_select));
			}
			operate.text.setText(context.getResources().getString(strs[position]));
			return view;
		}
		class AppOperate {
			ImageView image;
			TextView text;
		}
	}

}
