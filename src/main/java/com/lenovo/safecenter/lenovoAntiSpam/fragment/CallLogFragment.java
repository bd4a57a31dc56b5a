/*
 * A fragment that lists stored AntiTapLog records, queried with "1", in an expandable list. Each
 * record is one group, and expanding it shows a single child row with delete, call and block
 * buttons. Expanding a group sets selectedPosition, and every button action indexes records with
 * that value. Blocking reports the number over HttpUtils on a worker thread and hands the outcome
 * to the main-thread handler as message 2 or 3. The fragment also observes EventNotifier: it
 * reloads on event 53, and on resume, reload and destroy it resets AppUtils.harassCount and
 * refreshes the notifications.
 */
package com.lenovo.safecenter.lenovoAntiSpam.fragment;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.lenovoAntiSpam.database.AntiSpamDatabase;
import com.lenovo.safecenter.permission.AppDbHelper;
import com.lenovo.safecenter.permission.AppInstallChecker;
import com.lenovo.safecenter.util.AntiTapLog;
import com.lenovo.safecenter.utils.AppUtils;
import com.lenovo.safecenter.utils.EventNotifier;
import com.lenovo.safecenter.utils.FileSizeUtils;
import com.lenovo.safecenter.utils.NetworkUtils;
import com.lenovo.safecenter.support.HttpUtils;
import com.lenovo.safecenter.utils.ToastUtils;
import zenderen.baseui.notification.NotificationHelper;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import com.lenovo.safecenter.R;

/**
 * Implements Observer so EventNotifier can call update; it registers in onActivityCreated and
 * unregisters in onDestroy.
 */
public class CallLogFragment extends Fragment implements Observer {

	AppDbHelper callLogStore;
	private AntiSpamDatabase database;
	/**
	 * Backing list for the adapter, where group index equals list index; loadData replaces it with
	 * a fresh query result.
	 */
	List<AntiTapLog> records;
	CallLogAdapter adapter;
	/**
	 * True between onResume and onStop; update uses it to decide whether to reset the harass
	 * counter and notifications.
	 */
	private boolean isResumed;
	ExpandableListView listView;
	private TextView emptyView;
	private TextView clearButton;
    private TextView countLabel;
	private LinearLayout signLayout;
	private TextView recordCountView;
	private TextView bottomTipView;
	private ProgressDialog progressDialog;
	private View rootView;
	/**
	 * Sent as text to clearLogs, for example "1"; a value of 0 would make getTypeLabel fall back
	 * to the default label for types 2 and 3.
	 */
	int displayMode = 1;
	/**
	 * Stays -1 until a group is expanded; checkBlockState returns 1 for -1, while the other
	 * actions index records with it directly.
	 */
	int selectedPosition = -1;
	/**
	 * Receives the worker thread's block result on the thread that created the fragment, so the
	 * dialogs and toasts below run on the UI thread.
	 */
	private Handler handler = new Handler() {
		public final void handleMessage(Message paramAnonymousMessage) {
			// The progress dialog is dismissed before the message is inspected, so it closes for
			// every message code.
			try {
				if (CallLogFragment.this.progressDialog != null)
					CallLogFragment.this.progressDialog.dismiss();
			} catch (Exception localException) {
				localException.printStackTrace();
			}
			// A detached fragment has no activity for dialogs or toasts, so the result is dropped.
			if (CallLogFragment.this.getActivity() == null)
				return;
			switch (paramAnonymousMessage.what) {
			default:
				return;
			// Code 2 means the report succeeded and the record is already marked blocked;
			// redrawing switches the button text and shows the block icon.
			case 2:
				CallLogFragment.this.showHelpDialog();
				CallLogFragment.this.adapter.notifyDataSetChanged();
				return;
			// Code 3 means the report did not return 2; with a network available this shows a
			// failure toast, otherwise it offers to open the system settings.
			case 3:
				if (NetworkUtils.isNetworkAvailable(CallLogFragment.this.getActivity())) {
					Toast.makeText(CallLogFragment.this.getActivity(),
							R.string.blockFailed, 0).show();
					return;
				}
				CallLogFragment.this.showSettingsDialog();
			}
		}
	};

	/**
	 * Only inflates the layout and caches its views; the adapter and data are attached later by
	 * loadData from onResume.
	 */
	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		
		this.rootView = paramLayoutInflater.inflate(R.layout.callLogFragment,
				paramViewGroup, false);
		this.emptyView = 
				(TextView) this.rootView.findViewById(R.id.emptyText);
		this.listView = 
				(ExpandableListView) this.rootView.findViewById(R.id.callLogList);
		// The list shows emptyView whenever the adapter has no groups.
		this.listView.setEmptyView(this.emptyView);
		this.listView.setDivider(getResources().getDrawable(R.drawable.listDivider));
		// A null indicator removes the default expand arrow from each group row.
		this.listView.setGroupIndicator(null);
		this.clearButton = 
				(TextView) this.rootView.findViewById(R.id.clearButton);
		this.bottomTipView = 
				(TextView) this.rootView.findViewById(R.id.bottomTip);
		this.signLayout =
				(LinearLayout) this.rootView.findViewById(R.id.signLayout);
        this.countLabel = 
        		(TextView) this.rootView.findViewById(R.id.countLabel);
        this.recordCountView = 
        		(TextView) this.rootView.findViewById(R.id.recordCount);
		return this.rootView;
	}

	/**
	 * Creates the stores that need the activity context before onResume calls loadData, registers
	 * for EventNotifier events, and wires the list and button listeners.
	 */
	public void onActivityCreated(Bundle paramBundle) {
		super.onActivityCreated(paramBundle);
		this.callLogStore = new AppDbHelper(getActivity());
		this.database = new AntiSpamDatabase(getActivity());
		getActivity().getApplicationContext();
		EventNotifier.getInstance().addObserver(this);
		this.listView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					public final void onGroupExpand(int paramAnonymousInt) {
						// Recorded so the child row's buttons know which record they act on.
						CallLogFragment.this.selectedPosition = paramAnonymousInt;
						// Always-scroll transcript mode when the last group opens keeps its
						// child row in view at the bottom. Normal mode applies for any other
						// group.
						if (paramAnonymousInt == -1 + CallLogFragment.this.records
								.size()) {
							CallLogFragment.this.listView
									.setTranscriptMode(ExpandableListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						} else {
							CallLogFragment.this.listView
									.setTranscriptMode(ExpandableListView.TRANSCRIPT_MODE_NORMAL);
						}
						// keep only the expanded group open
						for (int i = 0;; ++i) {
							if (i >= CallLogFragment.this.adapter
									.getGroupCount()) {
								AntiTapLog localAntiTapLog = CallLogFragment.this.records
										.get(paramAnonymousInt);
								if (localAntiTapLog.isNew == 1) {
									localAntiTapLog.isNew = 0;
								}
								return;
							}
							if (paramAnonymousInt != i)
								CallLogFragment.this.listView
										.collapseGroup(i);
						}
					}
				});
		this.clearButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View paramAnonymousView) {
				// With an empty list the button does nothing and no confirmation appears.
				if (CallLogFragment.this.records.size() > 0) {
					new CustomDialog.DialogBuilder(
							CallLogFragment.this.getActivity())
							.setTitle(R.string.dialogTitle)
							.setMessage(CallLogFragment.this.getString(R.string.clearLogConfirm))
							.setPositiveButton(R.string.confirm,
									new DialogInterface.OnClickListener() {
										public final void onClick(
												DialogInterface paramAnonymous2DialogInterface,
												int paramAnonymous2Int) {
											// Deletes the stored "safe_log_harass" entries for
											// displayMode, then empties the in-memory list so the
											// view matches without a reload.
											CallLogFragment.this.callLogStore
													.clearLogs("safe_log_harass",
															""
																	+ CallLogFragment.this.displayMode);
											CallLogFragment.this.records
													.clear();
											CallLogFragment.this.adapter
													.notifyDataSetChanged();
											CallLogFragment.this.getActivity();
											// Tells other EventNotifier observers that the logs
											// were cleared.
											EventNotifier.getInstance()
											.notifyLogsCleared();
											Toast.makeText(
													CallLogFragment.this
															.getActivity(),
													R.string.logCleared,
													0).show();
										}
									})
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										public final void onClick(
												DialogInterface paramAnonymous2DialogInterface,
												int paramAnonymous2Int) {
										}
									}).show();
				}
			}
		});
		// Opens SignActivity when the sign area is tapped.
		this.signLayout.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View paramAnonymousView) {
				CallLogFragment.this
						.startActivity(new Intent(CallLogFragment.this
								.getActivity(), SignActivity.class));
			}
		});
	}

	/**
	 * Reloads the list every time the fragment becomes visible, then zeroes and saves the harass
	 * counter and refreshes both notifications.
	 */
	public void onResume() {
		super.onResume();
		loadData();
		this.isResumed = true;
        AppUtils.harassCount = 0;
        AppUtils.saveHarassCount(getActivity());
		getActivity();
		AppUtils.refreshNotification();
		zenderen.baseui.notification.NotificationHelper.updateTrafficNotification(getActivity());
	}

	/**
	 * Marks the logs read and resets the counter one last time, then unregisters so EventNotifier
	 * stops calling update on this fragment.
	 */
	public void onDestroy() {
		super.onDestroy();
		this.callLogStore.markLogsRead("1");
		AppUtils.harassCount = 0;
		AppUtils.saveHarassCount(getActivity());
		getActivity();
		AppUtils.refreshNotification();
		zenderen.baseui.notification.NotificationHelper.updateTrafficNotification(getActivity());
		getActivity().getApplicationContext();
		EventNotifier.getInstance().deleteObserver(this);
	}

	public void onStop() {
		super.onStop();
		this.isResumed = false;
	}

	/**
	 * Re-queries the records and sets a new adapter on every call, so any earlier expansion state
	 * is lost. It then marks the shown logs read and resets the counter.
	 */
	private void loadData() {
		this.records = this.callLogStore.queryLogs("1");
		this.adapter = new CallLogAdapter(getActivity());
		this.emptyView.setText(R.string.noCallLog);
		this.listView.setAdapter(this.adapter);
		this.countLabel.setText(R.string.callCountLabel);
        // The count comes from AntiSpamDatabase, not from the size of records.
        this.recordCountView.setText(database.getRecordCount() + "");
		this.bottomTipView.setText(R.string.bottomTip);
		this.callLogStore.markLogsRead("1");
		AppUtils.harassCount = 0;
		AppUtils.saveHarassCount(getActivity());
		getActivity();
		AppUtils.refreshNotification();
	}

	/**
	 * Maps a record's fromType to a label. Types 2 and 3 have their own labels unless displayMode
	 * is 0; type 6 and any unlisted value, such as 4, give the default label.
	 */
	private String getTypeLabel(int paramInt) {
		if (paramInt == 2) {
			if (this.displayMode == 0)
				return getString(R.string.fromTypeDefault);
			return getString(R.string.fromType2);
		}
		if (paramInt == 3) {
			if (this.displayMode == 0)
				return getString(R.string.fromTypeDefault);
			return getString(R.string.fromType3);
		}
		if (paramInt == 5)
			return getString(R.string.fromType5);
		if (paramInt == 6)
			return getString(R.string.fromTypeDefault);
		if (paramInt == 7)
			return getString(R.string.fromType7);
		if (paramInt == 8)
			return getString(R.string.fromType8);
		if (paramInt == 9)
			return getString(R.string.fromType9);
		if (paramInt == 99)
			return getString(R.string.fromType99);
		return getString(R.string.fromTypeDefault);
	}

	/**
	 * Formats fromTypeFormat with the type label, colours the trailing label and bolds the text
	 * before it. The split point is the string length minus the label length, so it assumes the
	 * label ends the formatted text: with 12 characters and a 4-character label, characters 8 to
	 * 12 are coloured and 0 to 8 are bold. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
	 */
	public final SpannableString buildHighlightedText(final int fromtype) {
		Log.e("anrun*****",
				"CallLogFragment----------------changgeword()--------fromtype::" + fromtype);
		String str1 = String.format(
				getActivity().getString(R.string.fromTypeFormat), new Object[] { getTypeLabel(fromtype) });
		SpannableString localSpannableString = new SpannableString(str1);
		localSpannableString.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.highlight)), str1.length()
						- getTypeLabel(fromtype).length(), str1.length(), 33);
		// StyleSpan style 1 is Typeface.BOLD.
		localSpannableString.setSpan(new StyleSpan(1), 0, str1.length()
				- getTypeLabel(fromtype).length(), 33);
		return localSpannableString;
	}

	/**
	 * Dials the selected record's number directly with ACTION_CALL and a tel: URI.
	 */
	public final void callSelected() {
		Intent localIntent = new Intent("android.intent.action.CALL",
				Uri.parse("tel:" + this.records.get(this.selectedPosition).number));
		startActivity(localIntent);
	}

	/**
	 * Shows a spinner that a touch outside cannot dismiss (style 0 is STYLE_SPINNER), then runs
	 * the network report off the main thread.
	 */
	public final void blockSelected() {
		this.progressDialog = new ProgressDialog(getActivity());
		this.progressDialog.setProgressStyle(0);
		this.progressDialog.setMessage(getString(R.string.blockingProgress));
		this.progressDialog.setCanceledOnTouchOutside(false);
		this.progressDialog.show();
		new Thread() {
			public final void run() {
				try {
					// Only a result of 2 counts as success. The record is then marked blocked and
					// written back with updateLog before message 2 is posted; any other result
					// posts message 3.
					if (CallLogFragment.this.checkBlockState() == 2) {
						CallLogFragment.this.records
								.get(CallLogFragment.this.selectedPosition).blocked = 1;
						CallLogFragment.this.callLogStore.updateLog(
								CallLogFragment.this.records
										.get(CallLogFragment.this.selectedPosition),
								"safe_log_harass");
						Message localMessage1 = new Message();
						localMessage1.what = 2;
						CallLogFragment.this.handler.sendMessage(localMessage1);
						return;
					}
					Message localMessage2 = new Message();
					localMessage2.what = 3;
					CallLogFragment.this.handler.sendMessage(localMessage2);
					return;
				} catch (Exception localException) {
					localException.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Sends the selected record's number and name, both passed through ToastUtils.normalize, to
	 * reportHarssLog and returns its code. It returns 1 when nothing is selected, which
	 * blockSelected treats as a failure.
	 */
	public final int checkBlockState() {
		if (this.selectedPosition != -1) {
			Context localContext = getActivity();
			AntiTapLog localAntiTapLog = this.records
					.get(this.selectedPosition);
			return HttpUtils.reportHarssLog(
					localContext,
					ToastUtils.normalize(localAntiTapLog.number), "1",
					ToastUtils.normalize(localAntiTapLog.name));
		}
		return 1;
	}

	/**
	 * Deletes the stored row by id, then the list entry, and redraws. The record after it shifts
	 * into selectedPosition, and that group is collapsed if it exists: with 5 records and index 2
	 * deleted, the former index 3 is now at 2 and is collapsed.
	 */
	public final void deleteSelected() {
		this.callLogStore.deleteLog(this.records.get(this.selectedPosition).id);
		this.records.remove(this.selectedPosition);
		this.adapter.notifyDataSetChanged();
        if (selectedPosition < records.size())
            listView.collapseGroup(selectedPosition);
	}

	/**
	 * Confirms a successful block; its only button closes the dialog.
	 */
	public final void showHelpDialog() {
		new CustomDialog.DialogBuilder(getActivity())
				.setTitle(R.string.dialogTitle)
				.setMessage(R.string.blockSuccessMessage)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public final void onClick(
									DialogInterface paramAnonymousDialogInterface,
									int paramAnonymousInt) {
								paramAnonymousDialogInterface.cancel();
							}
						}).show();
	}

	/**
	 * Offers to open the system Settings app through an explicit component; either button closes
	 * the dialog.
	 */
	public final void showSettingsDialog() {
		new CustomDialog.DialogBuilder(getActivity())
				.setTitle(R.string.dialogTitle)
				.setMessage(R.string.openSettingsMessage)
				.setPositiveButton(R.string.openSettings,
						new DialogInterface.OnClickListener() {
							public final void onClick(
									DialogInterface paramAnonymousDialogInterface,
									int paramAnonymousInt) {
								Intent localIntent = new Intent();
								localIntent
										.setComponent(new ComponentName(
												"com.android.settings",
												"com.android.settings.Settings"));
								CallLogFragment.this
										.startActivity(localIntent);
								paramAnonymousDialogInterface.cancel();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public final void onClick(
									DialogInterface paramAnonymousDialogInterface,
									int paramAnonymousInt) {
								paramAnonymousDialogInterface.cancel();
							}
						}).show();
	}

	/**
	 * Reacts only to Integer events. Event 53 reloads the list and, while the fragment is resumed,
	 * also resets the counter and notifications; event 52 and all other values are ignored.
	 */
	public void update(Observable paramObservable, Object paramObject) {
		if ((paramObject instanceof Integer))
			switch (((Integer) paramObject).intValue()) {
			case 52:
			default:
				return;
			case 53:
				loadData();
				if (this.isResumed) {
					AppUtils.harassCount = 0;
					AppUtils.saveHarassCount(getActivity());
					getActivity();
					AppUtils.refreshNotification();
					NotificationHelper
							.updateTrafficNotification(getActivity());
				}
				break;
			}
	}

	/**
	 * Gives each record one group and exactly one child row of action buttons. It reads the outer
	 * fragment's records on every call instead of keeping its own copy.
	 */
	final class CallLogAdapter extends BaseExpandableListAdapter {
		Context context;
		private LayoutInflater inflater;
		CallLogAdapter.ChildViewHolder childHolder;
		CallLogAdapter.GroupViewHolder groupHolder;

		public CallLogAdapter(Context paramContext) {
			this.inflater = LayoutInflater.from(paramContext);
			this.context = paramContext;
		}

		/**
		 * No child object is returned; getChildView builds the child row from the group's record.
		 */
		public final Object getChild(int paramInt1, int paramInt2) {
			return null;
		}

		public final long getChildId(int paramInt1, int paramInt2) {
			return paramInt2;
		}

		/**
		 * Every group has exactly one child, the action row.
		 */
		public final int getChildrenCount(int paramInt) {
			return 1;
		}

		/**
		 * Reuses a recycled row through its tagged holder but sets fresh listeners on each bind.
		 * The buttons act on selectedPosition, not on paramInt1; this works because only one group
		 * stays expanded, and expanding a group sets selectedPosition.
		 */
		public final View getChildView(int paramInt1, int paramInt2,
				boolean paramBoolean, View paramView, ViewGroup paramViewGroup) {
			if (paramView == null) {
				paramView = this.inflater.inflate(R.layout.callLogChildItem, null);
				this.childHolder = new CallLogAdapter.ChildViewHolder();
				this.childHolder.deleteView = 
						((TextView) paramView.findViewById(R.id.deleteButton));
				this.childHolder.callView = 
						((TextView) paramView.findViewById(R.id.callButton));
				this.childHolder.blockView = 
						((TextView) paramView.findViewById(R.id.blockButton));
				paramView.setTag(this.childHolder);
			} else {
				this.childHolder = ((CallLogAdapter.ChildViewHolder) paramView.getTag());
			}
			AntiTapLog localAntiTapLog = CallLogFragment.this.records
					.get(paramInt1);
			// The block button's text shows whether the record is already blocked.
			if (localAntiTapLog.blocked == 1) {
				this.childHolder.blockView
						.setText(R.string.blocked);
			} else {
				this.childHolder.blockView
						.setText(R.string.block);
			}
			this.childHolder.callView.setText(R.string.call);
			this.childHolder.deleteView
					.setOnClickListener(new View.OnClickListener() {
						public final void onClick(View paramAnonymousView) {
							CallLogFragment.this.deleteSelected();
						}
					});
			this.childHolder.callView
					.setOnClickListener(new View.OnClickListener() {
						public final void onClick(View paramAnonymousView) {
							CallLogFragment.this.callSelected();
						}
					});
			this.childHolder.blockView
					.setOnClickListener(new View.OnClickListener() {
						public final void onClick(
								View paramAnonymousView) {
							// A second tap on an already blocked record shows a toast instead of
							// reporting it again.
							if (CallLogFragment.this.records
									.get(CallLogFragment.this.selectedPosition).blocked != 1) {
								CallLogFragment.this.blockSelected();
								return;
							}
							Toast.makeText(
									CallLogFragment.this.getActivity(),
									R.string.alreadyBlocked, 0).show();
						}
					});

			return paramView;
		}

		public final Object getGroup(int paramInt) {
			return CallLogFragment.this.records.get(paramInt);
		}

		public final int getGroupCount() {
			return CallLogFragment.this.records.size();
		}

		public final long getGroupId(int paramInt) {
			return paramInt;
		}

		/**
		 * Binds a record's number, formatted time, location, highlighted type text, new-record dot
		 * and block icon into a recycled or newly inflated row.
		 */
		public final View getGroupView(int paramInt, boolean paramBoolean,
				View paramView, ViewGroup paramViewGroup) {
			if (paramView == null) {
				paramView = this.inflater.inflate(
						R.layout.callLogGroupItem, null);
				this.groupHolder = new CallLogAdapter.GroupViewHolder();
				this.groupHolder.indicatorView = 
						((ImageView) paramView.findViewById(R.id.newIndicator));
				this.groupHolder.blockIcon = 
						((ImageView) paramView.findViewById(R.id.blockIcon));
				this.groupHolder.numberView = 
						((TextView) paramView.findViewById(R.id.number));
				this.groupHolder.locationView = 
						((TextView) paramView.findViewById(R.id.location));
				this.groupHolder.typeView = 
						((TextView) paramView.findViewById(R.id.fromType));
				this.groupHolder.timeView = 
						((TextView) paramView.findViewById(R.id.time));
				paramView.setTag(this.groupHolder);
			} else {
				this.groupHolder = ((CallLogAdapter.GroupViewHolder) paramView.getTag());
			}
			AntiTapLog localAntiTapLog = CallLogFragment.this.records
					.get(paramInt);
			// INVISIBLE keeps the indicator's space so rows stay aligned.
			if (localAntiTapLog.isNew == 1) {
				this.groupHolder.indicatorView.setVisibility(View.VISIBLE);
			} else if (localAntiTapLog.isNew == 0) {
				this.groupHolder.indicatorView.setVisibility(View.INVISIBLE);
			}
			this.groupHolder.numberView.setText(localAntiTapLog.number);
			this.groupHolder.timeView.setText(FileSizeUtils.formatDate(localAntiTapLog.time));
			TextView localTextView = this.groupHolder.locationView;
			String str = localAntiTapLog.location;
			CallLogFragment.this.getActivity();
			localTextView.setText(ToastUtils.format(str));
			Log.e("anrun*****", 
					"CallLogFragment--------------------HarssLogAdapter---------getGroupView()-------fromtype::"
							+ localAntiTapLog.fromType);
			this.groupHolder.typeView
					.setText(CallLogFragment.this
							.buildHighlightedText(localAntiTapLog.fromType));
			if (localAntiTapLog.blocked == 1) {
				this.groupHolder.blockIcon.setVisibility(View.VISIBLE);
                this.groupHolder.blockIcon
                .setImageResource(R.drawable.blockedIcon);
			} else {
				// Unblocked rows take no space for the icon.
				this.groupHolder.blockIcon.setVisibility(View.GONE);
			}
			return paramView;
		}

		/**
		 * Ids are positions, which shift when a record is deleted, so they are not stable.
		 */
		public final boolean hasStableIds() {
			return false;
		}

		/**
		 * The child row is not selectable as a whole; its buttons handle their own clicks.
		 */
		public final boolean isChildSelectable(int paramInt1, int paramInt2) {
			return false;
		}

		/**
		 * Caches the child row's three buttons, so findViewById runs only when a row is first
		 * inflated.
		 */
		final class ChildViewHolder {
			TextView blockView;
			TextView callView;
			TextView deleteView;
		}

		/**
		 * Caches the views of a group row, so findViewById runs only when a row is first inflated.
		 */
		final class GroupViewHolder {
			ImageView blockIcon;
			TextView timeView;
			ImageView indicatorView;
			TextView numberView;
			TextView locationView;
			TextView typeView;
		}
	}
}
