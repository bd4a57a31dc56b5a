/*
 * Shows intercepted SMS logs in an expandable list. Each group is one log, and its single child
 * row holds delete, restore and report actions. reloadLogs loads the logs from AppDbHelper on
 * every resume and whenever EventNotifier delivers event 54; the fragment registers for those
 * events in onActivityCreated and unregisters in onDestroy. Reports run reportHarass on worker
 * threads and store the outcome in each log's isUpload field (1 after return code 2, otherwise 2).
 * Message 2 then goes to messageHandler, which dismisses the progress dialog and refreshes the
 * list on the UI thread. selectedPosition, set when a group expands, is the shared index that the
 * delete, restore and report actions all use.
 */
package com.lenovo.safecenter.lenovoAntiSpam.fragment;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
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
import com.lenovo.safecenter.lenovoAntiSpam.util.BlacklistManager;
import com.lenovo.safecenter.lenovoAntiSpam.util.LocalFlagStore;
import com.lenovo.safecenter.permission.AppDbHelper;
import com.lenovo.safecenter.permission.AppInstallChecker;
import com.lenovo.safecenter.services.SecurityService;
import com.lenovo.safecenter.util.AntiTapLog;
import com.lenovo.safecenter.util.CallSmsRecord;
import com.lenovo.safecenter.util.SafeListUtils;
import com.lenovo.safecenter.utils.AppUtils;
import com.lenovo.safecenter.utils.EventNotifier;
import com.lenovo.safecenter.utils.FileSizeUtils;
import com.lenovo.safecenter.utils.NetworkUtils;
import com.lenovo.safecenter.utils.PreferenceHelper;
import com.lenovo.safecenter.support.HttpUtils;
import com.lenovo.safecenter.utils.ToastUtils;
import zenderen.baseui.notification.NotificationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import com.lenovo.safecenter.R;

public class SmsLogFragment extends Fragment implements Observer {
	private View rootView;
	private TextView emptyView;
	ExpandableListView logList;
	LogListAdapter adapter;

	LinearLayout tipLayout;

	private LinearLayout footerLayout;
	private TextView subtitleText;
	private TextView actionText;
	private TextView hintText;
	private TextView uploadCountText;

	/**
	 * Backs the adapter. reloadLogs replaces it, and delete and restore remove entries by
	 * selectedPosition. Worker threads also read and update entries through the same index.
	 */
	List<AntiTapLog> logs;
	AppDbHelper database;

	private ProgressDialog progressDialog;
	/**
	 * True between onResume and onStop; update checks it to decide whether to refresh the
	 * notification.
	 */
	private boolean resumed;
	/**
	 * The code handles the values 0 and 1. This value is the category sent with reports, the type
	 * passed to clearLogs, and the choice of source labels and confirmation text.
	 */
	int reportType = 0;
	/**
	 * -1 means no group has been expanded yet. Otherwise it is the index of the one expanded
	 * group, whose child buttons act on it.
	 */
	int selectedPosition = -1;
	/**
	 * Reset to 0 on every reload; reportHarass sends a request only when this or selectedPosition
	 * is not -1.
	 */
	int retryPosition = 0;
	/**
	 * Kept so that a new retry pass starts only after the previous one has finished.
	 */
	private Thread retryThread;
	/**
	 * The default constructor binds the handler to the looper of the thread that creates the
	 * fragment, so the toasts, dialogs and list refreshes in handleMessage run on that thread, not
	 * on the workers that post to it.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			try {
				// Message 3 can arrive without a dialog ever having been created, hence the null
				// check. A failing dismiss is only logged, so the message is still handled.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Toasts and dialogs need an attached activity, so messages that arrive after
			// detaching are dropped.
			if (getActivity() == null)
				return;
			switch (msg.what) {
			// reportSelectedLog posts this from its finally block, so the same toast appears
			// whether the report succeeded or failed. The redraw picks up the new isUpload value
			// for the status icon.
			case 2:
				Toast.makeText(
						getActivity(),
						R.string.reportFinished,
						Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				break;
			// When the network is available this only shows a toast; otherwise it offers to open
			// the system settings.
			case 3:
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					Toast.makeText(
							getActivity(),
							R.string.networkAvailable,
							Toast.LENGTH_SHORT).show();
				} else {

					showSettingsDialog();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows a confirmation dialog with the given message; confirming clears the logs
	 */
	void showClearLogsDialog(String message) {
		// The confirm button hands the dialog to SmsLogClearOkListener, built with this fragment;
		// cancel only closes the dialog.
		new CustomDialog.DialogBuilder(getActivity())
				.setTitle(R.string.dialogTitle)
				.setMessage(message)
				.setPositiveButton(
						R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public final void onClick(
									DialogInterface dialog, int which) {
								new SmsLogClearOkListener(SmsLogFragment.this).onClick(dialog, which);
							}
						})
				.setNegativeButton(
						R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public final void onClick(
									DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();
	}

	/**
	 * Removes all logs of the current type
	 */
	void clearAllLogs() {
		// The type is passed as text, so reportType 0 clears the rows stored under "0".
		database.clearLogs("safe_log_harass", "" + reportType);
		logs.clear();
		// Emptying the in-memory list lets the list view switch to its empty view without a
		// reload.
		adapter.notifyDataSetChanged();
		getActivity();
		// Lets every EventNotifier observer know that the stored logs changed.
		EventNotifier.getInstance().notifyChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only views are looked up here; the listeners that need the database and the fragment are
		// attached in onActivityCreated.
		rootView = inflater.inflate(R.layout.smsLogFragment, container,
				false);
		emptyView = (TextView) rootView.findViewById(R.id.emptyText);
		logList = (ExpandableListView) rootView
				.findViewById(R.id.logList);
		// The empty text is shown automatically whenever the adapter reports zero groups.
		logList.setEmptyView(emptyView);
		logList.setDivider(getResources().getDrawable(
				R.drawable.listDivider));
		// Hides the default arrow; each group row draws its own expandIcon instead.
		logList.setGroupIndicator(null);

		tipLayout = (LinearLayout) rootView
				.findViewById(R.id.tipLayout);
		actionText = (TextView) rootView.findViewById(R.id.actionText);
		subtitleText = (TextView) rootView.findViewById(R.id.subtitleText);
		hintText = (TextView) rootView.findViewById(R.id.hintText);
		footerLayout = (LinearLayout) rootView
				.findViewById(R.id.footerLayout);
		uploadCountText = (TextView) rootView.findViewById(R.id.uploadCountText);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here so that it exists before onResume calls reloadLogs, which queries it.
		database = new AppDbHelper(getActivity());
		getActivity().getApplicationContext();
		// Registration makes update receive events; onDestroy removes it again.
		EventNotifier.getInstance().addObserver(this);

		logList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// keep a single group expanded and remember it as the selected log
				if (selectedPosition != groupPosition
						&& selectedPosition != -1) {
					// Example: with group 1 open, expanding group 3 collapses group 1 and then
					// sets selectedPosition to 3.
					logList.collapseGroup(selectedPosition);
				}
				selectedPosition = groupPosition;
			}
		});

		// The tip is made visible at most once by reloadLogs; tapping it hides it for this view.
		tipLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tipLayout.setVisibility(View.GONE);
			}
		});

		// The action text starts the clear flow through SmsLogClearClickListener.
		actionText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new SmsLogClearClickListener(SmsLogFragment.this).onClick(arg0);
			}
		});

		// The footer starts the SMS upload flow through UploadSmsClickListener.
		footerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new UploadSmsClickListener(SmsLogFragment.this).onClick(arg0);
			}
		});
	}

	/**
	 * Reloads the logs and refreshes the notification when the fragment comes to the front
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The logs are reloaded before resumed becomes true, so the notification refresh that
		// follows reflects the new state.
		reloadLogs();
		resumed = true;

		// Resets harassCount to 0 and then rebuilds the notifications; onDestroy and update use
		// the same sequence.
		AppUtils.harassCount = 0;
		AppUtils.init(getActivity());
		getActivity();
		AppUtils.refreshNotification();
		NotificationHelper.updateTrafficNotification(getActivity());
	}

	/**
	 * Update the status bar after the fragment is destroyed
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Uses the same "0" argument that reloadLogs passes to queryLogs and markLogsRead.
		database.markLogsRead("0");
		AppUtils.harassCount = 0;
		AppUtils.init(getActivity());
		getActivity();
		AppUtils.refreshNotification();
		NotificationHelper.updateTrafficNotification(getActivity());
		getActivity().getApplicationContext();
		// After this, a destroyed fragment no longer receives update calls.
		EventNotifier.getInstance().deleteObserver(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// While stopped, update still reloads the logs but skips the notification refresh.
		resumed = false;

	}

	/**
	 * Loads the log list and retries reporting the logs whose upload failed
	 */
	private void reloadLogs() {
		// Replaces the list reference; the adapter built below is what makes the view read the new
		// list.
		logs = database
				.queryLogs("0");
		retryPosition = 0;
		// If the previous retry pass is still running, this reload starts no new one.
		if (retryThread == null || !retryThread.isAlive()) {
			// The copy holds the same AntiTapLog objects, so retried logs change state in the
			// visible list too, while removals from logs on the UI thread do not disturb this
			// loop.
			final List<AntiTapLog> retryLogs = new ArrayList<AntiTapLog>(logs);
			retryThread = new Thread() {

				@Override
				public final void run() {
					try {
						// The walk uses its own index over a copy of the list, so every
						// run retries the failed reports from the first log.
						for (int i = 0; i < retryLogs.size(); i++) {

							// Only logs whose earlier report failed (isUpload 2) are retried;
							// every other value is skipped.
							if (retryLogs.get(i).isUpload == 2) {
								int returnCode = reportHarass(
										retryLogs.get(i).address,
										retryLogs.get(i).body);
								Log.e("devuser*****",
										"SmsLogFragment-----------------tryReportUnsuccess()---------returnCode::"
												+ returnCode);
								// Return code 2 counts as success: the log becomes 1 and is saved.
								// Any other code leaves it at 2 for the next reload's pass.
								if (returnCode == 2) {

									retryLogs.get(i).isUpload = 1;
									Log.e("devuser*****",
											"SmsLogFragment---------------------------tryReportUnsuccess()--------重新举报成功");
									database.updateLog(
											retryLogs.get(i),
											"safe_log_harass");
								}

								Log.e("devuser*****",
										"SmsLogFragment---------------tryReportUnsuccess()--------isUpload::"
												+ retryLogs.get(i).isUpload);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			retryThread.start();
		}
		// A new adapter is installed on every reload so the list reads the freshly loaded logs.
		adapter = new LogListAdapter(getActivity());
		emptyView.setText(R.string.noLogs);
		logList.setAdapter(adapter);

		// show the tip only once, the first time there are logs
		if (TextUtils.isEmpty(LocalFlagStore.get("isopenlog",
				getActivity())) && logs.size() > 0) {
			// Storing "has" under "isopenlog" makes the flag non-empty, so later reloads do not
			// show the tip again.
			tipLayout.setVisibility(View.VISIBLE);
			new LocalFlagStore();
			LocalFlagStore.put("isopenlog", "has",
					getActivity());
		}

		hintText.setText(R.string.logHint);
		// The stored upload total is shown as text by concatenating it to an empty string.
		uploadCountText.setText(""
				+ PreferenceHelper.getValue(getActivity(),
						"total_upload_sms"));
		subtitleText.setText(R.string.reported);
		// The logs are marked read after they have been queried and shown.
		database.markLogsRead("0");

	}

	/**
	 * The source for anti - harassment interception
	 * 
	 * @param fromtype
	 *            interception source
	 * @return
	 */
	private String getSourceLabel(int fromtype) {
		// fromType 3 gives the default label when reportType is 0, else reject-all. 2 gives
		// default when reportType is 0, else blacklist. 5 gives reject-call, 7 contacts-only, 8
		// yellow-page-only, 9 country-code and 99 harass-log. 6 and any unlisted value give the
		// default label.
		return (fromtype == 3) ? (reportType == 0 ? getString(R.string.sourceDefault)
				: getString(R.string.sourceRejectAll))
				: ((fromtype == 2) ? (reportType == 0 ? getString(R.string.sourceDefault)
						: getString(R.string.sourceBlacklist))
						: ((fromtype == 5) ? getString(R.string.sourceRejectCall)
								: ((fromtype == 6) ? getString(R.string.sourceDefault)
										: ((fromtype == 7) ? getString(R.string.sourceContactsOnly)
												: (fromtype == 8 ? getString(R.string.sourceYellowPageOnly)
														: (fromtype == 9 ? getString(R.string.sourceCountryCode) : (fromtype == 99 ? getString(R.string.sourceHarassLog)
																: getString(R.string.sourceDefault))))))));
	}

	/**
	 * The source for anti - harassment interception, as a styled span
	 * 
	 * @param fromtype
	 *            interception source
	 * @return
	 */
	public final SpannableString getSourceLabelSpan(int fromtype) {
		// The highlight assumes the formatted label ends with the source text. For example, if it
		// reads "Source: Blacklist", the last 9 characters are colored and "Source: " is bold.
		String label = String.format(
				this.getActivity().getString(R.string.sourceLabelFormat),
				getSourceLabel(fromtype));
		SpannableString msp = new SpannableString(label);
		msp.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.sourceHighlight)),
				label.length() - getSourceLabel(fromtype).length(),
				label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new StyleSpan(Typeface.BOLD), 0,
				label.length() - getSourceLabel(fromtype).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return msp;
	}

	/**
	 * Removes the number from the local black list
	 */
	public static boolean removeFromLocalBlack(Context ctx,
			String phoneNumber) {
		try {
			// Returns true only if at least one row was deleted. Any exception is logged and
			// yields false. String.valueOf turns a null number into the text "null".
			ContentResolver cr = ctx.getContentResolver();

			Uri uri = Uri
					.parse("content://com.lenovo.safecenter.LocalBlackProvider/localblack");

			// quotes are doubled so the number stays a single SQL literal
			String escapedNumber = String.valueOf(phoneNumber).replace("'", "''");
			// Rows are matched with the PHONE_NUMBERS_EQUAL function inside the selection rather
			// than by plain = on the column.
			int count = cr.delete(uri, " " + "PHONE_NUMBERS_EQUAL"
					+ "(phonenumber," + "'" + escapedNumber + "'" + ",0)"
					, null);
			return count > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * delete current logs
	 */
	public final void deleteSelectedLog() {
		// With no group selected (-1), logs.get throws before anything is deleted; the exception
		// is caught and only logged.
		try {
			database.deleteLog(logs.get(selectedPosition).id);
			logs.remove(selectedPosition);
			adapter.notifyDataSetChanged();
			// Example: with three logs and index 1 deleted, the former index 2 moves to 1 and that
			// group is collapsed. Deleting index 2 leaves size 2, so nothing is collapsed.
			if (selectedPosition < logs.size()) {
				logList.collapseGroup(selectedPosition);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * report the current selected logs
	 */
	public final void reportSelectedLog() {
		// Shown before the worker starts; messageHandler dismisses it when message 2 arrives.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.reporting));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// The network report runs off the UI thread; the log at selectedPosition is read and
		// updated from this thread.
		new Thread() {

			@Override
			public final void run() {
				try {
					int returnCode = reportHarass(
							logs.get(selectedPosition).address,
							logs.get(selectedPosition).body);
					// Code 2 marks the log reported (1). Any other code marks it failed (2), which
					// makes the retry pass in reloadLogs try it again. The database is updated in
					// both cases.
					if (returnCode == 2) {
						logs.get(selectedPosition).isUpload = 1;
						database.updateLog(logs.get(selectedPosition), "safe_log_harass");
						Log.e("devuser*****",
								"SmsLogFragment-----------------------------report()############isUpload::"
										+ logs.get(selectedPosition).isUpload);
					} else {
						logs.get(selectedPosition).isUpload = 2;
						database.updateLog(logs.get(selectedPosition), "safe_log_harass");
						Log.e("devuser*****",
								"SmsLogFragment-----------------------------report()############isUpload::"
										+ logs.get(selectedPosition).isUpload);
					}
					Log.e("devuser*****",
							"SmsLogFragment-----------------------------report()############returnCode::"
									+ returnCode);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Sent from finally, so the progress dialog is dismissed even when the report
					// throws.
					Message msg = new Message();
					msg.what = 2;
					messageHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Dialog offering to open the system settings
	 */
	public final void showSettingsDialog() {
		new CustomDialog.DialogBuilder(getActivity())
				.setTitle(R.string.dialogTitle)
				.setMessage(R.string.openNetworkSettings)
				.setPositiveButton(
						R.string.settings,
						new DialogInterface.OnClickListener() {

							@Override
							public final void onClick(
									DialogInterface dialog, int which) {
								// The explicit component opens the system Settings activity
								// directly.
								ComponentName comp = new ComponentName(
										"com.android.settings",
										"com.android.settings.Settings");
								Intent intent = new Intent();
								intent.setComponent(comp);
								startActivity(intent);
								dialog.cancel();
							}
						})
				.setNegativeButton(
						R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public final void onClick(
									DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();
	}

	/**
	 * Check whether the number is in the local black list
	 */
	private static boolean isInLocalBlack(Context ctx,
			String phoneNumber) {
		// Stays false when the query fails or returns no cursor, because the exception is
		// swallowed; true only when at least one row matches.
		boolean isblack = false;
		try {
			ContentResolver cr = ctx.getContentResolver();

			Uri uri = Uri
					.parse("content://com.lenovo.safecenter.LocalBlackProvider/localblack");

			// quotes are doubled so the number stays a single SQL literal
			String escapedNumber = String.valueOf(phoneNumber).replace("'", "''");
			Cursor countCursor = cr.query(uri, null, "PHONE_NUMBERS_EQUAL"
					+ "(phonenumber," + "'" + escapedNumber + "'" + ",0)"
					, null, null);

			isblack = countCursor.getCount() > 0;
			countCursor.close();
		} catch (Exception e) {

		}
		return isblack;
	}

	/**
	 * Asks the user to confirm the report before it is sent
	 */
	public final void confirmReport() {
		// Both confirm buttons call reportSelectedLog, and only the message differs by reportType.
		// For any reportType other than 0 or 1, no dialog is shown and nothing is reported.
		if (reportType == 0) {
			new CustomDialog.DialogBuilder(getActivity())
					.setTitle(R.string.dialogTitle)
					.setMessage(R.string.confirmReportHarass)
					.setPositiveButton(
							R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public final void onClick(
										DialogInterface dialog, int which) {
									reportSelectedLog();
								}
							})
					.setNegativeButton(
							R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public final void onClick(
										DialogInterface dialog, int which) {
								}
							}).show();
		} else if (reportType == 1) {
			new CustomDialog.DialogBuilder(getActivity())
					.setTitle(R.string.dialogTitle)
					.setMessage(R.string.confirmReportExempt)
					.setPositiveButton(
							R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public final void onClick(
										DialogInterface dialog, int which) {
									reportSelectedLog();
								}
							})
					.setNegativeButton(
							R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public final void onClick(
										DialogInterface dialog, int which) {
								}
							}).show();
		}
	}

	/***
	 * Sends the report for a number and its message
	 * 
	 * @param phoneNumber
	 *            phone number
	 * @param sms
	 *            information
	 * @return
	 */
	public final int reportHarass(String phoneNumber, String sms) {
		Log.e("devuser*****",
				"SmsLogFragment--------------reportHarssLog()------------正在举报骚扰信息");
		// Returned unchanged when no request is made. Callers treat only 2 as success, so 1 counts
		// as a failure.
		int successReports = 1;
		// A request is made when either index is not -1.
		if (selectedPosition != -1 || retryPosition != -1) {
			if (reportType == 0) {
				// The number and the message are both encoded with ToastUtils.encode; the category
				// string "0" or "1" follows reportType.
				successReports = HttpUtils.reportHarssLog(getActivity(),
						ToastUtils.encode(phoneNumber), "0",
						ToastUtils.encode(sms));
			} else if (reportType == 1) {
				successReports = HttpUtils.reportHarssLog(getActivity(),
						ToastUtils.encode(phoneNumber), "1",
						ToastUtils.encode(sms));
			}
		}
		return successReports;
	}

	@Override
	public void update(Observable arg0, Object arg1) {
		// Only Integer events are handled. Event 54 reloads the logs, and the notification refresh
		// runs only while the fragment is resumed.
		if (arg1 instanceof Integer) {
			int event = (Integer) arg1;
			switch (event) {
			case 54:
				reloadLogs();
				if (resumed) {
					AppUtils.harassCount = 0;
					AppUtils.init(getActivity());
					getActivity();
					AppUtils.refreshNotification();
					NotificationHelper.updateTrafficNotification(getActivity());
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Every log is one group with exactly one child, the action row. getChild returns null because
	 * the child view reads logs directly.
	 */
	final class LogListAdapter extends BaseExpandableListAdapter {
		/**
		 * Shared fields, reassigned on every getView call to the holder of the view being bound.
		 */
		GroupViewHolder groupHolder;
		ChildViewHolder childHolder;
		private LayoutInflater inflater;
		Context context;

		public LogListAdapter(Context ctx) {
			inflater = LayoutInflater.from(ctx);
			context = ctx;
		}

		@Override
		public final Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public final long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			// Each log always has exactly one child row, holding its actions.
			return 1;
		}

		@Override
		public final View getChildView(final int groupPosition,
				int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// Recycled rows reuse the holder stored in their tag, so the findViewById lookups
			// happen only when a row is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.smsLogChild, null);
				childHolder = new ChildViewHolder();
				childHolder.deleteButton = (TextView) convertView
						.findViewById(R.id.deleteButton);
				childHolder.reportButton = (TextView) convertView
						.findViewById(R.id.restoreButton);
				childHolder.uploadButton = (TextView) convertView
						.findViewById(R.id.uploadButton);
				childHolder.actionsLayout = (LinearLayout) convertView
						.findViewById(R.id.actionsLayout);
				childHolder.labelText = (TextView) convertView
						.findViewById(R.id.sourceLabel);
				convertView.setTag(childHolder);

			} else {
				childHolder = (ChildViewHolder) convertView.getTag();
			}

			childHolder.actionsLayout.setVisibility(View.VISIBLE);
			childHolder.labelText.setText(getSourceLabelSpan(logs
					.get(groupPosition).fromType));

			// uploaded logs show the "reported" text, the others offer to report
			if (logs.get(groupPosition).isUpload == 1) {
				// Only isUpload 1 shows the reported text; failed (2) and unreported logs both
				// show the report text.
				childHolder.uploadButton.setText(R.string.reported);

			} else {
				childHolder.uploadButton.setText(R.string.report);

			}

			childHolder.reportButton.setText(R.string.restoreSms);
			// These listeners act on selectedPosition, not groupPosition. That works because the
			// expand listener keeps only one group open, and its child row is the only one
			// visible.
			childHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(View arg0) {
					deleteSelectedLog();
				}
			});
			childHolder.reportButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(View arg0) {

					/**
					 * Moves the selected log back to the sms inbox and removes
					 * it from the interception logs
					 */
					final String saveaddress = logs
							.get(selectedPosition).address;
					String savetext = logs
							.get(selectedPosition).body;
					CallSmsRecord record = new CallSmsRecord();
					record.setPhoneNumber(saveaddress);
					record.setSmsContent(savetext);
					// Builds an inbox row from the log: type 1 is the inbox type, read 1 marks it
					// read, and status -1 means no delivery status. The original date is kept.
					ContentValues values = new ContentValues();
					values.put("address",
							logs.get(selectedPosition).address);
					values.put("date",
							logs.get(selectedPosition).date);
					values.put("read", 1);
					values.put("status", -1);
					values.put("type", 1);
					values.put("body", logs.get(selectedPosition).body);
					getActivity()
							.getContentResolver()
							.insert(Uri.parse("content://sms"), values);
					// After the insert, the log is removed exactly as deleteSelectedLog does,
					// including the collapse of the group that moves into the freed index.
					database.deleteLog(logs.get(selectedPosition).id);
					logs.remove(selectedPosition);
					adapter.notifyDataSetChanged();
					if (selectedPosition < logs.size()) {
						logList.collapseGroup(selectedPosition);
					}
					TelephonyManager tm = (TelephonyManager) getActivity()
							.getApplicationContext().getSystemService(
									Context.TELEPHONY_SERVICE);
					// The device id is read here on the UI thread and passed, with the restored
					// record, to RestoredSmsUploadThread, whose run executes on the new thread.
					String imei = tm.getDeviceId();
					new Thread() {

						@Override
						public void run() {
							new RestoredSmsUploadThread(SmsLogFragment.this, record, imei).run();
						}
					}.start();

					String modifyAddress1 = saveaddress;
					String modifyAddress2 = null;
					// numbers may be stored without dashes
					if (modifyAddress1 != null
							&& modifyAddress1.contains("-")) {
						modifyAddress2 = modifyAddress1
								.replace("-", "");
					} else {
						modifyAddress2 = modifyAddress1;
					}

					// strip the +86 country code
					if (modifyAddress2 != null
							&& modifyAddress2.startsWith("+86")) {
						modifyAddress2 = modifyAddress2.substring(3);
					}
					// Example: "+86-123-4567" becomes "+861234567" and then "1234567". That
					// normalized value must be absent from all four lists (trusted, white persons,
					// contacts, system numbers) for the raw saveaddress to be blacklisted.
					boolean phoneblacklist = !SecurityService.trustedNumbers
							.contains(modifyAddress2)
							&& !SafeListUtils.getWhitePersons(
									getActivity()).contains(modifyAddress2)
							&& !PreferenceHelper.getContactNumbers(
									getActivity()).contains(modifyAddress2)&&!SecurityService.systemNumbers
							.contains(modifyAddress2);

					// When the number is in one of those lists, it is not blacklisted; the user is
					// only offered removal if it is already in the local black list.
					if (phoneblacklist) {
						BlacklistManager.addNumber(getActivity(),
								saveaddress);
						Toast.makeText(getActivity(),
								R.string.numberRestored,
								Toast.LENGTH_SHORT).show();
					} else if (isInLocalBlack(getActivity(), saveaddress)) {
						// offer to remove the number from the local black list

						new CustomDialog.DialogBuilder(getActivity())
								.setTitle(
										R.string.dialogTitle)
								.setMessage(
										String.format(
												getString(R.string.localBlackPrompt),
												saveaddress))
								.setPositiveButton(
										R.string.removeFromBlack,
										new DialogInterface.OnClickListener() {

											@Override
											public final void onClick(
													DialogInterface dialog,
													int which) {
												// The boolean result is ignored; the dialog closes
												// either way.
												removeFromLocalBlack(
														getActivity(),
														saveaddress);

												dialog.dismiss();
											}
										})
								.setNegativeButton(
										R.string.keepInBlack,
										new DialogInterface.OnClickListener() {

											@Override
											public final void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					}
				}
			});

			childHolder.uploadButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(View arg0) {
					// Logs marked 1 or 2 only get a toast, so a failed report is retried by the
					// reload pass, not by this button.
					if (logs.get(selectedPosition).isUpload == 1
							|| logs.get(selectedPosition).isUpload == 2) {
						Toast.makeText(getActivity(), R.string.alreadyReported,
								Toast.LENGTH_SHORT).show();
					} else {
						// The first report stores the "isupload" flag before asking for
						// confirmation, so every later report is sent directly without the dialog.
						if (LocalFlagStore.get("isupload",
								getActivity()) == "") {
							new LocalFlagStore();
							LocalFlagStore.put(
									"isupload", "has",
									getActivity());
							confirmReport();
						} else {
							reportSelectedLog();

						}
					}
				}
			});
			return convertView;
		}

		@Override
		public final Object getGroup(int groupPosition) {
			// Groups are the AntiTapLog objects themselves, looked up by position.
			return logs.get(groupPosition);
		}

		@Override
		public final int getGroupCount() {
			return logs.size();
		}

		@Override
		public final long getGroupId(int groupPosition) {
			// Ids are positions, which shift whenever a log is deleted or restored.
			return groupPosition;
		}

		@Override
		public final View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.smsLogGroup, null);
				groupHolder = new GroupViewHolder();
				groupHolder.expandIcon = (ImageView) convertView
						.findViewById(R.id.expandIcon);
				groupHolder.uploadStatusIcon = (ImageView) convertView
						.findViewById(R.id.uploadStatusIcon);
				groupHolder.addressText = (TextView) convertView
						.findViewById(R.id.addressText);
				groupHolder.dateText = (TextView) convertView
						.findViewById(R.id.dateText);
				groupHolder.summaryText = (TextView) convertView
						.findViewById(R.id.summaryText);
				groupHolder.bodyText = (TextView) convertView
						.findViewById(R.id.bodyText);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupViewHolder) convertView.getTag();
			}

			// showExpand 1 shows the icon and 0 hides it; any other value leaves whatever
			// visibility the recycled row already had.
			AntiTapLog log = logs.get(groupPosition);
			// expand icon
			if (log.showExpand == 1) {
				groupHolder.expandIcon.setVisibility(View.VISIBLE);
			} else if (log.showExpand == 0) {
				groupHolder.expandIcon.setVisibility(View.INVISIBLE);
			}
			// address
			groupHolder.addressText.setText(log.address);
			// date
			getActivity();
			groupHolder.dateText.setText(FileSizeUtils
					.formatDate(log.date));
			// Both views hold the same body: the collapsed row shows summaryText, and the expanded
			// row swaps in bodyText.
			if (!isExpanded) {
				groupHolder.summaryText.setText(log.body);
				groupHolder.bodyText.setVisibility(View.GONE);
				groupHolder.summaryText.setVisibility(View.VISIBLE);
			} else {

				groupHolder.bodyText.setText(log.body);
				groupHolder.summaryText.setVisibility(View.GONE);
				groupHolder.bodyText.setVisibility(View.VISIBLE);
			}

			// logs that were uploaded or failed to upload show the status icon
			if (log.isUpload == 1
					|| log.isUpload == 2) {
				groupHolder.uploadStatusIcon.setVisibility(View.VISIBLE);
				groupHolder.uploadStatusIcon.setImageResource(R.drawable.uploadedIcon);
			} else {
				groupHolder.uploadStatusIcon.setVisibility(View.GONE);

			}
			return convertView;
		}

		@Override
		public final boolean hasStableIds() {
			// False because group ids are positions, not stable per log.
			return false;
		}

		@Override
		public final boolean isChildSelectable(int groupPosition,
				int childPosition) {
			// Taps in the child row are handled by its buttons, not by child selection.
			return false;
		}

		/**
		 * Caches the group row views so recycled rows skip findViewById.
		 */
		final class GroupViewHolder {
			ImageView uploadStatusIcon;
			ImageView expandIcon;
			TextView addressText;
			TextView dateText;
			TextView summaryText;
			TextView bodyText;
		}

		/**
		 * Caches the action row views; reportButton is bound to the restore button.
		 */
		final class ChildViewHolder {
			TextView deleteButton;
			TextView reportButton;
			TextView uploadButton;
			TextView labelText;
			LinearLayout actionsLayout;
		}
	}

}
