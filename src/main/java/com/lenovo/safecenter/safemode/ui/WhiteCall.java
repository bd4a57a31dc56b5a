/*
 * Shows the stored call log entries as a list in one of two modes. Mode 0 opens a per-row dialog
 * to open messages, dial or delete; mode 1 toggles check marks, and the options menu deletes the
 * checked rows as a batch. The fields calls, adapter and mode are shared by every handler:
 * deletions edit calls in place and notify the adapter, while mode changes build a new adapter
 * over the same list. onResume reloads the list and cancels the call notification, and onPause
 * writes back the read state.
 */
package com.lenovo.safecenter.safemode.ui;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.safemode.adapter.CallListAdapter;
import com.lenovo.safecenter.safemode.adapter.CallSelectAdapter;
import com.lenovo.safecenter.safemode.base.BaseActivity;
import com.lenovo.safecenter.safemode.model.CallItem;
import com.lenovo.safecenter.safemode.utils.ActivityStack;
import com.lenovo.safecenter.safemode.utils.CallDataHelper;
import com.lenovo.safecenter.safemode.utils.SafeModeConstants;
import com.lenovo.safecenter.dialog.CustomDialog.DialogBuilder;
import com.zenderen.utils.notification.NotifyHelper;

import java.util.ArrayList;
import java.util.List;
import com.lenovo.safecenter.R;

/**
 * 白名单 通话记录
 */
public class WhiteCall extends BaseActivity {
   
	/**
	 * Backs whichever adapter is current; deletions remove entries here and then notify the
	 * adapter, so it must stay the same list instance handed to that adapter.
	 */
	List<CallItem> calls;
	ListView listView;
	private TextView emptyView;
	private Button button;
	BaseAdapter adapter;
	// 0: normal list, 1: multi-select list
	int mode = 0;
	/**
	 * The row tapped in mode 0, kept because the Delete choice in the dialog runs later and
	 * removes this index from calls.
	 */
	int selectedPosition;
	NotificationManager notificationManager;
	
	private LinearLayout emptyLayout,mainLayout,bottomLayout;
	
	/**
	 * Message 1 clears the call notification and reloads the list; any other message is ignored.
	 */
	public Handler handler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:{
					NotifyHelper.cancelNotification(notificationManager,SafeModeConstants.CALL_NOTIFICATION_ID);
					refreshList();
				}		
				break;
			}
		}
	};
	
	/**
	 * Replaces calls with a fresh list and builds a new adapter for the current mode, so check
	 * marks on the old items are dropped. If mode is neither 0 nor 1, the previous adapter is
	 * attached to the new list.
	 */
	public final void refreshList() {
			
		calls = CallDataHelper.getCalls(this);
		if(emptyView != null)
			listView.setEmptyView(emptyView);

		if (mode == 0) {
			adapter = new CallListAdapter(this, calls);
		} else if (mode == 1) {
			adapter = new CallSelectAdapter(this, calls);
		}
		listView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	        setContentLayout(R.layout.white_call);
			super.onCreate(savedInstanceState);
			setTitle(R.string.white_call_title);
			
			emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
			mainLayout = (LinearLayout) findViewById(R.id.main_layout);
			bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
			
			// The layout's separate empty panel stays hidden; an empty list is instead shown
			// through emptyView on the ListView.
			mainLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			
			listView = (ListView) findViewById(R.id.list);
			emptyView = (TextView) findViewById(R.id.empty_text);
			button = (Button) findViewById(R.id.clear_button);
			button.setText(R.string.clear_all);
			emptyView.setText(R.string.no_calls);
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			ActivityStack.activities.add(WhiteCall.this);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, final View view, int position,
							long id) {
						// The item is read through the ListView rather than by index into calls,
						// so it matches the adapter's row.
						final CallItem con = (CallItem) listView.getItemAtPosition(position);
						if (mode == 0) {
							selectedPosition = position;
							String[] items = { getString(R.string.send_sms),
									getString(R.string.call),
									getString(R.string.delete) };
							// The dialog title falls back to the number when the entry has no
							// name.
							String name = con.getName();
							if(con.getName() == null)
								name = con.getNumber();
							new DialogBuilder(WhiteCall.this).setTitle(name).setItems(items,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											switch (which) {
											case 0:
												try{
													Intent intent = new Intent(WhiteCall.this,WhiteSmsShowByNumber.class);
													intent.putExtra("number", con.getNumber());
													startActivity(intent);										
												}catch(Exception e){
													Toast.makeText(WhiteCall.this, R.string.operation_failed, Toast.LENGTH_SHORT).show();
												}
												
												break;
											case 1:
												try {
													// ACTION_CALL dials at once; a missing permission or
													// handler throws, and the catch shows a toast
													// instead.
													Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+con.getNumber()));
													startActivity(intent);
												}catch (Exception e) {
													Toast.makeText(WhiteCall.this, R.string.operation_failed, Toast.LENGTH_SHORT).show();
												}
												
												
												break;
											case 2:
												// Deletes from storage first, then drops the row
												// locally without a reload: after tapping row 2 and
												// choosing Delete, calls loses index 2.
												CallDataHelper.deleteCall(WhiteCall.this,con.getId());
												
												calls.remove(selectedPosition);
												adapter.notifyDataSetChanged();
												listView.invalidateViews();
												break;
											}

										}
									}).create().show();
							// Runs as soon as the dialog is shown, whatever the user then picks;
							// the local unread count is zeroed so the row redraws as read without
							// a reload.
							CallDataHelper.markRead(WhiteCall.this,con.getId());
							con.setUnreadCount(0);
							listView.invalidateViews();

						}
						if (mode == 1) {
							if (con.isChecked()) {
								con.setChecked(false);
							} else {
								con.setChecked(true);
							}
							listView.invalidateViews();
						}
					}
				});
			button.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// An empty list shows no confirmation dialog.
					if (calls.size() > 0)
						try {
							new DialogBuilder(WhiteCall.this).setTitle(
									R.string.clear_title)
									.setMessage(R.string.clear_message).setPositiveButton(
											R.string.ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {

													CallDataHelper.clearCalls(WhiteCall.this);
													calls.clear();
													adapter.notifyDataSetChanged();
													listView.invalidateViews();

												}
											})
									.setNegativeButton(
											R.string.cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													}
												}).show();
										} catch (Exception e) {
									}

				}
				
			});
		}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves multi-select mode and clears the selection
		if (keyCode == KeyEvent.KEYCODE_BACK && mode == 1) {
			// Check marks are cleared before switching back to mode 0, so a later return to mode 1
			// starts with nothing selected.
			for (CallItem con : calls) {
				con.setChecked(false);
			}
			mode = 0;
			adapter = new CallListAdapter(this, calls);
			listView.setAdapter(adapter);
			return true;
		}else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			List<CallItem> select_list = new ArrayList<CallItem>();
			// Walks backwards so removing index i never shifts an unvisited entry. With entries 1
			// and 3 of 5 checked, i=3 and then i=1 are removed, leaving 3 rows.
			for (int i = calls.size() - 1; i >= 0; i--) {
				if (calls.get(i).isChecked()) {
					select_list.add(calls.get(i));
					calls.remove(i);
				}
			}
			// If nothing was checked, the screen stays in mode 1 and storage is untouched.
			if (select_list.size() > 0) {
				CallDataHelper.deleteCalls(WhiteCall.this,select_list);
				mode = 0;
				adapter = new CallListAdapter(this, calls);
				listView.setAdapter(adapter);
			}
			break;
		// Item 4 enters multi-select; 5 checks every row and 6 unchecks every row, each redrawn
		// without a reload.
		case 4:
			mode = 1;
			adapter = new CallSelectAdapter(this, calls);
			listView.setAdapter(adapter);
			break;
		case 5:
			for (CallItem con : calls) {
				con.setChecked(true);
			}
			listView.invalidateViews();
			break;
		case 6:
			for (CallItem con : calls) {
				con.setChecked(false);
			}
			listView.invalidateViews();
			break;
		default:
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Writes the read state to storage before the activity leaves the foreground.
		CallDataHelper.updateReadState(WhiteCall.this);
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
        // Reloading on each resume picks up calls stored while the screen was hidden.
        refreshList();
        NotifyHelper.cancelNotification(notificationManager,SafeModeConstants.CALL_NOTIFICATION_ID);
	}
}
