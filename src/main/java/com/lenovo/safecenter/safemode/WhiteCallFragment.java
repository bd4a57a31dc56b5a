/*
 * Shows the stored white-list call records in a list and lets the user act on them. onCreateView
 * inflates the layout and looks up the views. onActivityCreated opens the database helper, clears
 * the call notification, registers with EventNotifier and wires the list and clear-all listeners.
 * onResume and event 51 reload callItems through refreshList. In mode 0 a tap opens a menu to view
 * messages, call or delete, and in mode 1 a tap toggles the row's selection flag.
 */
package com.lenovo.safecenter.safemode;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.adapter.NumberListAdapter;
import com.lenovo.safecenter.adapter.SmsListAdapter;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.permission.AppDbHelper;
import com.lenovo.safecenter.util.CallSmsRecord;
import com.lenovo.safecenter.utils.ActivityStack;
import com.lenovo.safecenter.utils.EventNotifier;
import com.lenovo.safecenter.utils.NotificationIds;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import com.lenovo.safecenter.R;

public class WhiteCallFragment extends Fragment implements Observer{

	ListView listView;
	BaseAdapter adapter;
	AppDbHelper whiteListDao;
	NotificationManager notificationManager;
	// 列表数据
	List<CallSmsRecord> callItems;
	private LinearLayout mainLayout;
	private LinearLayout buttonLayout;
	private LinearLayout editLayout;
	private TextView emptyView;
	private View rootView;
	private Button clearButton;
	// 状态
	int mode = 0;
	/**
	 * Row tapped in mode 0; the dialog's delete action removes this index from callItems.
	 */
	int selectedPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.white_call_list, container,
				false);
		editLayout = (LinearLayout) rootView.findViewById(R.id.edit_layout); //编辑界面
		mainLayout = (LinearLayout)rootView.findViewById(R.id.main_layout);
		buttonLayout = (LinearLayout)rootView.findViewById(R.id.button_layout);
		// Starts in the normal view: list and buttons visible, edit layout hidden.
		mainLayout.setVisibility(View.VISIBLE);
		buttonLayout.setVisibility(View.VISIBLE);
		editLayout.setVisibility(View.GONE);
		listView = (ListView) rootView.findViewById(R.id.list_view);
		emptyView = (TextView) rootView.findViewById(R.id.empty_text);
		clearButton = (Button) rootView.findViewById(R.id.clear_button);
		clearButton.setText(R.string.clear_all);
		emptyView.setText(R.string.no_call_records);
		
		return rootView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 初始化数据库
		whiteListDao = new AppDbHelper(getActivity());
		notificationManager = (NotificationManager)getActivity().getSystemService(getActivity().NOTIFICATION_SERVICE);
		notificationManager.cancel(NotificationIds.CALL_NOTIFICATION_ID);
		
		// Adds the hosting activity to a shared static list; nothing shown here removes it.
		ActivityStack.activities.add(getActivity());
		getActivity().getApplicationContext();
		// Registered here and removed in onDestroy, so update() gets events for the fragment's
		// whole life.
		EventNotifier.getInstance().addObserver(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final CallSmsRecord con = (CallSmsRecord) listView.getItemAtPosition(position);
				if (mode == 0) {
					selectedPosition=position;
					final String[] contextActions = new String[3] ;

					contextActions[0] = getString(R.string.view_messages);
					contextActions[1] = getString(R.string.call);
					contextActions[2] = getString(R.string.delete);
					String title = con.getName();
					// Falls back to the phone number as the title when the record has no name.
					if(con.getName()==null){
						title = con.getPhoneNumber();
					}
					CustomDialog dialog = new CustomDialog.DialogBuilder(getActivity()).setTitle(title)
							.setItems(contextActions,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											case 0:
												try {
													Intent intent = new Intent(
															getActivity(),
															WhiteSmsShowByNumber.class);
													intent.putExtra(
															"number",
															con.getPhoneNumber());
													startActivity(intent);

												} catch (Exception ex) {
													ex.printStackTrace();
													Toast.makeText(
															getActivity(),
															R.string.operation_failed,
															Toast.LENGTH_SHORT)
															.show();
												}

												break;
											case 1:
												try {
													// ACTION_CALL places the call directly rather than
													// opening the dialer; any exception, such as a
													// missing call permission, ends in the failure
													// toast.
													Intent intentCall = new Intent(
															Intent.ACTION_CALL,
															Uri.parse("tel:"
																	+ con.getPhoneNumber()));
													startActivity(intentCall);
												} catch (Exception e) {
													Toast.makeText(
															getActivity(),
															R.string.operation_failed,
															Toast.LENGTH_SHORT)
															.show();
													e.printStackTrace();
												}

												break;
											case 2:
												// Deletes the row by id in the database, then
												// removes it from the in-memory list without
												// re-querying, so both stay in step.
												whiteListDao.deleteWhiteCall(con.getId());
												callItems.remove(selectedPosition);
												adapter.notifyDataSetChanged();
												listView.invalidateViews();
												break;
											}
										}
									}).create();
					dialog.show();

					// Runs as soon as the dialog opens, before any choice, so opening the menu
					// alone marks the record read; updating the object lets the row redraw without
					// a reload.
					whiteListDao.markWhiteCallRead((con.getId()));
					con.setRead(0);
					listView.invalidateViews();
				}
				if (mode == 1) {
					if(con.isSelect()){
						con.setSelect(false);
						
					}else{
						con.setSelect(true);
					}
					listView.invalidateViews();
					
				}
			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// callItems is filled by refreshList from onResume; with no records the
				// confirmation dialog is not shown at all.
				if(callItems.size()>0){
					try {
						new CustomDialog.DialogBuilder(getActivity()).setTitle(
								R.string.clear_title)
								.setMessage(R.string.clear_confirm_message)
								.setPositiveButton(
										R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int appRemove) {
												// Clears the table and the in-memory list together,
												// so the empty view appears without a re-query.
												whiteListDao.deleteAllWhiteCalls();
												callItems.clear();
												adapter.notifyDataSetChanged();
												listView.invalidateViews();
											}
										})
								.setNegativeButton(
										R.string.cancel,
										new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// 仅关闭对话框
									}
								}).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshList();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The helper is closed on every pause; refreshList on the next resume queries through the
		// same helper object.
		whiteListDao.close();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().getApplicationContext();
		EventNotifier.getInstance().deleteObserver(this);
	}

	// 刷新列表
	private void refreshList() {
		// Replaces the list with a fresh query and builds a new adapter instead of notifying the
		// old one, so the adapter always matches the current mode. If mode is neither 0 nor 1, the
		// previous adapter is reused with the old list.
		callItems = whiteListDao.queryWhiteCalls();
		Log.i("txtEmpty", emptyView+"==list"+callItems);
		if (emptyView != null) {
			listView.setEmptyView(emptyView);
		}
			if (mode == 0) {
				adapter = new NumberListAdapter(getActivity(),
						callItems);
			} else if (mode == 1) {
				adapter = new SmsListAdapter(getActivity(),
						callItems	);
			}
			listView.setAdapter(adapter);
			// Clears the call notification on every reload too, so records that arrive while the
			// screen is open don't leave it showing.
			notificationManager.cancel(NotificationIds.CALL_NOTIFICATION_ID);
		
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only Integer payloads are handled: 51 reloads the list, and other values or payload
		// types are ignored.
		if (data instanceof Integer) {
			int type = (Integer) data;
			switch (type) {
			// 白名单刷新事件
			case 51:
				refreshList();
				break;
			}
		}
	}

}
