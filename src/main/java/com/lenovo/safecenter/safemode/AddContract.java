/*
 * Lets the user pick entries from a list, loaded on a background thread, and hands the chosen ones
 * to the database helper, after which the matching call and SMS records are copied and deleted.
 * onCreate starts the load and a worker thread posts message 0 to the handler, which builds the
 * adapter; tapping rows toggles each record's select flag and the add button gathers the flagged
 * ones into insertSelectedContacts. The shared loading flag blocks taps and the add button while
 * either thread runs, and the handler clears it again. The screen finishes on screen-off, after a
 * long stop, or once saving is done.
 */
package com.lenovo.safecenter.safemode;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.adapter.AppListAdapter;
import com.lenovo.safecenter.adapter.ContactListAdapter;
import com.lenovo.safecenter.permission.AppDbHelper;
import com.lenovo.safecenter.platform.BaseTitleActivity;
import com.lenovo.safecenter.util.CallSmsRecord;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.FileSizeUtils;
import com.lenovo.safecenter.utils.NumberMatcher;
import com.lenovo.safecenter.utils.SafeModeState;

import java.util.ArrayList;
import java.util.List;
import com.lenovo.safecenter.R;

public class AddContract extends BaseTitleActivity {
	LinearLayout contentLayout;
	Button selectButton;
	int fromType;
	ListView listView;
	private TextView emptyView;
	private BaseAdapter adapter;
	private ProgressDialog progressDialog;
	List<CallSmsRecord> contracts;

	AppDbHelper contractDatabase;
	FileSizeUtils numberUtils;

	boolean loading = false;
	int selectedCount = 0;

	/**
	 * Runs on the main thread and clears loading for each handled message: 0 means loading
	 * finished, so the list is shown; 1 only closes; 3 means saving finished, so a change
	 * broadcast is sent before closing.
	 */
	Handler handler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loading = false;
				if (progressDialog != null) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (contracts != null) {
					// fromType 0 or 1 uses the app-style adapter and 2 the contact adapter, and
					// the type is passed through so the adapter can vary its rows.
					if (fromType <= 1) {
						adapter = new AppListAdapter(AddContract.this,
								contracts, fromType);
					} else if (fromType == 2) {
						adapter = new ContactListAdapter(AddContract.this,
								contracts);
					}
					listView.setAdapter(adapter);
				}
				break;
			case 1:
				loading = false;
				if (progressDialog != null) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				finish();
				break;
			case 3:
				loading = false;
				if (progressDialog != null) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				FileSizeUtils.notifyChange(
						AddContract.this, "com.lenovo.securityperson.change");
				finish();
				break;
			default:

			}
		}
	};

	/**
	 * selectedCount is kept in step by the row click listener, so with three rows ticked the
	 * button shows the formatted count 3, and at zero it falls back to the plain add label.
	 */
	public final void updateSelectionLabel() {
		if (selectedCount > 0) {
			selectButton.setText(String.format(
					getString(R.string.addSelectedCount), selectedCount));
		} else {
			selectButton.setText(R.string.add);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addContract);

		initTitleBar(Integer.valueOf(R.drawable.titleIcon), R.string.addContractTitle, null);

		contentLayout = (LinearLayout) findViewById(R.id.buttonLayout);
		contentLayout.setVisibility(View.VISIBLE);

		selectButton = (Button) findViewById(R.id.addButton);
		listView = (ListView) findViewById(R.id.contractList);
		emptyView = (TextView) findViewById(R.id.emptyText);

		contractDatabase = new AppDbHelper(this);
		numberUtils = new FileSizeUtils();

		// Defaults to 0 when the caller sends no extra, and that value also drives which empty
		// text and which filter are used.
		fromType = getIntent().getIntExtra("fromtype", 0);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public final void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (loading) {
					Toast.makeText(AddContract.this,
							R.string.loadingMessage, Toast.LENGTH_SHORT).show();
					return;
				}

				CallSmsRecord con = (CallSmsRecord) listView
						.getItemAtPosition(position);
				// Flips the record's own flag, so selections live in the contracts list itself;
				// invalidateViews redraws rows so the adapter can show the new state.
				if (con.isSelect()) {
					con.setSelect(false);
					selectedCount--;
				} else {
					con.setSelect(true);
					selectedCount++;
				}
				updateSelectionLabel();
				listView.invalidateViews();
			}
		});
		selectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				if (loading) {
					Toast.makeText(AddContract.this,
							R.string.loadingMessage, Toast.LENGTH_SHORT).show();
					return;
				}

				List<CallSmsRecord> select_list = new ArrayList<CallSmsRecord>();
				// Walking from the end puts the selection in reverse list order, so if rows 1 and
				// 4 share a number, row 4 comes first and is the one the later de-duplication
				// keeps.
				for (int i = contracts.size() - 1; i >= 0; i--) {
					if (contracts.get(i).isSelect()) {
						select_list.add(contracts.get(i));
					}
				}
				if (select_list.size() > 0) {

					insertSelectedContacts(select_list);
				} else {
					Toast.makeText(AddContract.this,
							R.string.noContractSelected, Toast.LENGTH_SHORT).show();
				}
			}
		});
		if (emptyView != null) {
			if (fromType == 0) {
				emptyView.setText(R.string.emptyContracts);
			}
			listView.setEmptyView(emptyView);
		}
		emptyView.setVisibility(View.GONE);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loadingMessage));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		loading = true;
		// contracts is written here off the main thread and only read after message 0 arrives,
		// which is why loading stays true until the handler runs.
		new Thread() {

			@Override
			public final void run() {
				contracts = contractDatabase.queryContacts();

				contracts = numberUtils.filterContracts(contracts, AddContract.this, fromType);

				handler.sendEmptyMessage(0);
			}
		}.start();
		screenOffReceiver = new ScreenOffReceiver();
		IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_OFF");
		registerReceiver(screenOffReceiver, filter);
	}

	/**
	 * Runs on the insert worker thread, once per chosen record, after saveContracts.
	 */
	public final void deleteContactRecords(List<CallSmsRecord> selectlist) {

		for (CallSmsRecord con : selectlist) {
			String optNumber = con.getPhoneNumber();
			// The normalized form and the raw number are both handed to the lookups, so records
			// stored in either form can be found.
			if (FileSizeUtils.needsNormalizing(optNumber)) {
				optNumber = FileSizeUtils.normalizeNumber(optNumber);
			}
			List<CallSmsRecord> call = FileSizeUtils.getCallRecords(this, optNumber,
					con.getPhoneNumber());
			List<CallSmsRecord> sms = FileSizeUtils.getSmsRecords(this, optNumber,
					con.getPhoneNumber(), con.getName());
			// Records are saved into the helper's database before deleteNumberRecords runs, so
			// they are copied before removal; the delete is skipped when both lookups came back
			// empty, and its flag tells it whether SMS records exist.
			contractDatabase.saveCalls(call);
			contractDatabase.saveSms(sms);

			if (call.size() > 0 || sms.size() > 0) {
				FileSizeUtils.deleteNumberRecords(optNumber, this, sms.size() > 0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backButton) {
			finish();
		}
	}

	private final class ScreenOffReceiver extends BroadcastReceiver {

		ScreenOffReceiver() {
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
				finish();
			}
		}
	}

	private ScreenOffReceiver screenOffReceiver;

	@Override
	protected void onResume() {
		super.onResume();
		// Close the screen if it stayed in the background for too long
		if (lastStopTime != 0
				&& System.currentTimeMillis() - lastStopTime > 114000) {
			SafeModeState.active = false;
			finish();
		} else {
			ActivityTracker.trackResume(this);
		}
	}

	private long lastStopTime = 0;

	@Override
	protected void onStop() {
		super.onStop();
		lastStopTime = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		ActivityTracker.trackPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(screenOffReceiver);
		// Resetting lastStopTime keeps the zero check in onResume meaningful, and safe-mode state
		// is switched off whenever this screen goes away.
		lastStopTime = 0;
		SafeModeState.active = false;
	}

	public final void insertSelectedContacts(final List<CallSmsRecord> selectlist) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loadingMessage));
		// Unlike the loading dialog this one can be dismissed by touching outside it, but loading
		// stays true until message 3.
		progressDialog.show();
		loading = true;
		new Thread() {

			@Override
			public final void run() {
				try {
					long time1 = System.currentTimeMillis();
					List<CallSmsRecord> listInsert = selectlist;
					if (listInsert != null) {
						// Drop later entries whose number matches an earlier one
						for (int i1 = 0; i1 < listInsert.size(); i1++) {
							String s = listInsert.get(i1).getPhoneNumber();
							String s1 = FileSizeUtils.needsNormalizing(s)
									? FileSizeUtils.normalizeNumber(s) : s;
							for (int i2 = i1 + 1; i2 < listInsert.size(); i2++) {
								if (NumberMatcher.matches(listInsert.get(i2).getPhoneNumber(), s1)) {
									listInsert.remove(i2);
									// Removing at i2 shifts the next entry into that slot, so the
									// index steps back to check it; with numbers A, B, A and A,
									// the inner loop removes index 2, then checks the shifted
									// entry at index 2 again and removes it too.
									i2--;
								}
							}
						}
						if (listInsert.size() > 0) {
						}
					}
					Log.i("time", "" + (System.currentTimeMillis() - time1));

					// An exception anywhere in this block only prints its trace, so no message 3
					// is sent and the dialog and loading flag stay as they are.
					contractDatabase.saveContracts(listInsert);
					deleteContactRecords(listInsert);
					handler.sendEmptyMessage(3);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
