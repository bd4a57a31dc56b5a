/*
 * Fragment form of the call log list with a single mode: every tap opens the messages/dial/delete
 * dialog. Views are bound in onCreateView, listeners are attached in onActivityCreated, and the
 * list loads in onResume. While unlocked, a ContentObserver registered in onResume posts message 0
 * to the handler on each change to the call data, and the handler calls refreshList; onStop
 * unregisters the observer. When SafeModeDataUtils reports locked, refreshList shows an empty list
 * and the clear button does nothing.
 */
package com.lenovo.safecenter.safemode.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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

import com.lenovo.safecenter.safemode.adapter.CallListAdapter;
import com.lenovo.safecenter.safemode.model.CallItem;
import com.lenovo.safecenter.safemode.data.SafeModeDataUtils;
import com.lenovo.safecenter.safemode.utils.ActivityStack;
import com.lenovo.safecenter.safemode.utils.CallDataHelper;
import com.lenovo.safecenter.safemode.utils.SafeModeConstants;
import com.lenovo.safecenter.dialog.CustomDialog.DialogBuilder;
import com.zenderen.utils.analytics.StatsLogger;
import com.zenderen.utils.notification.NotifyHelper;

import java.util.ArrayList;
import java.util.List;
import com.lenovo.safecenter.R;

public class WhiteCallFragment extends Fragment {

	private View rootView;
	List<CallItem> calls;
	ListView listView;
	private TextView emptyView;
	private Button button;
	BaseAdapter adapter;
	int selectedPosition;
	private LinearLayout emptyLayout, mainLayout, bottomLayout;
	private final BroadcastReceiver receiver = null;
	NotificationManager notificationManager;
	/**
	 * Created lazily once and reused for every register and unregister cycle.
	 */
	private CallObserver observer;

	/**
	 * Message 0 comes from CallObserver and triggers a reload on the main thread.
	 */
	private final Handler handler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				refreshList();
				break;
			}
		}
	};

	public final void refreshList() {
		try {
			// The reload can arrive from a delayed message after the fragment has left its
			// activity, so it only proceeds while an activity is attached and not finishing.
			if (getActivity() != null && !getActivity().isFinishing()) {

				// Locked: show an empty list instead of the stored calls
				if (!SafeModeDataUtils.isLocked(getActivity())) {
					calls = CallDataHelper.getCalls(getActivity()
							.getApplicationContext());
				} else {
					// A locked state shows an empty list without reading storage, so no call
					// entries are exposed.
					calls = new ArrayList<CallItem>(0);
				}
				if (emptyView != null)
					listView.setEmptyView(emptyView);

				adapter = new CallListAdapter(getActivity(), calls);
				listView.setAdapter(adapter);
				// Every reload also clears the call notification, since new calls are now visible
				// in the list.
				NotifyHelper
						.cancelNotification(notificationManager, SafeModeConstants.CALL_NOTIFICATION_ID);
			}
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		notificationManager = (NotificationManager) getActivity()
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		NotifyHelper.cancelNotification(notificationManager,SafeModeConstants.CALL_NOTIFICATION_ID);
		// Adds the host activity, not the fragment, to the shared ActivityStack list.
		ActivityStack.activities.add(getActivity());

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				final CallItem con = (CallItem) listView
						.getItemAtPosition(position);
				selectedPosition = position;
				String[] items = { getString(R.string.send_sms),
						getString(R.string.call), getString(R.string.delete) };
				String name = con.getName();
				if (con.getName() == null)
					name = con.getNumber();
				new DialogBuilder(getActivity()).setTitle(name).setItems(items,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									try {
										Intent intent = new Intent(
												getActivity(),
												WhiteSmsShowByNumber.class);
										intent.putExtra("number", con.getNumber());
										startActivity(intent);
									} catch (Exception e) {
										Toast.makeText(getActivity(),
												R.string.operation_failed,
												Toast.LENGTH_SHORT)
												.show();
									}

									break;
								case 1:
									try {
										Intent intent = new Intent(
												Intent.ACTION_CALL, Uri
														.parse("tel:"
																+ con.getNumber()));
										startActivity(intent);
									} catch (Exception e) {
										Toast.makeText(getActivity(),
												R.string.operation_failed,
												Toast.LENGTH_SHORT)
												.show();
									}

									break;
								case 2:
									CallDataHelper.deleteCall(getActivity(),
											con.getId());

									// Deletes from storage, then removes the tapped index locally
									// and redraws without reloading.
									calls.remove(selectedPosition);
									adapter.notifyDataSetChanged();
									listView.invalidateViews();
									break;
								}

							}
						}).create().show();
				// Marks the entry read when the dialog opens, regardless of the choice; the local
				// unread count is zeroed so the row redraws at once.
				CallDataHelper.markRead(
						getActivity().getApplicationContext(),
						con.getId());
				con.setUnreadCount(0);
				listView.invalidateViews();
			}
		});
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While locked, the button has no effect and nothing is tracked.
				if (!SafeModeDataUtils.isLocked(getActivity())) {
					// Tracking records the tap, the confirmation and the cancellation as separate
					// events.
					StatsLogger.track("CG_PRIVATE","PcClearPriPBook");
					if (calls.size() > 0)
						try {
							new DialogBuilder(getActivity())
									.setTitle(R.string.clear_title)
									.setMessage(R.string.clear_message)
									.setPositiveButton(R.string.ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													StatsLogger.track(
															"CG_PRIVATE",
															"PbClearCallOK");
													CallDataHelper
															.clearCalls(getActivity());
													calls.clear();
													adapter.notifyDataSetChanged();
													listView.invalidateViews();

												}
											})
									.setNegativeButton(R.string.cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													StatsLogger.track(
															"CG_PRIVATE",
															"PbClearCallCancel");
												}
											}).show();
						} catch (Exception e) {
						}
				}

			}

		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false, because the fragment manager attaches the returned
		// view itself.
		rootView = inflater.inflate(R.layout.white_call, container,
				false);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
		mainLayout = (LinearLayout) rootView.findViewById(R.id.main_layout);
		bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottom_layout);
		mainLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);

		listView = (ListView) rootView.findViewById(R.id.list);
		emptyView = (TextView) rootView.findViewById(R.id.empty_text);
		button = (Button) rootView.findViewById(R.id.clear_button);
		button.setText(R.string.clear_all);
		emptyView.setText(R.string.no_calls);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		super.onDestroyView();
	}

	/**
	 * Passing true unregisters any existing observer. Passing false creates the observer if needed
	 * and registers it for CALL_URI and all URIs beneath it.
	 */
	private void toggleObserver(boolean close) {
		ContentResolver localContentResolver = getActivity()
				.getContentResolver();
		if (close) {
			if (observer != null) {
				localContentResolver.unregisterContentObserver(observer);
			}
		} else {
			if (observer == null) {
				// The Handler is bound to the thread running this code, the main thread in a
				// lifecycle callback, so onChange runs there.
				observer = new CallObserver(new Handler());
			}
			localContentResolver.registerContentObserver(
					SafeModeConstants.CALL_URI, true, observer);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Writes the read state back whenever the fragment pauses.
		CallDataHelper.updateReadState(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshList();
		// The observer is registered only when unlocked, so a locked screen gets no automatic
		// reloads.
		if (!SafeModeDataUtils.isLocked(getActivity())) {
			toggleObserver(false);
		}
	}

	@Override
	public void onStop() {
		super.onPause();
		// Unregistering here stops reloads while the fragment is not visible.
		toggleObserver(true);
	}

	// Reloads the list shortly after the call data changes
	private final class CallObserver extends ContentObserver {

		public CallObserver(Handler handler2) {
			super(handler2);
		}

		/**
		 * Each change posts its own message 100 ms later, so a burst of changes produces one
		 * reload per change.
		 */
		@Override
		public final void onChange(boolean selfChange) {
			handler.sendEmptyMessageDelayed(0, 100);
		}

	}

}
