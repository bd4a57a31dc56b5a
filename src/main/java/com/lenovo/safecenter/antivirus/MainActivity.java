/*
 * startScan makes a ScanProvider from ScanFactory and runs it on ScanThread. The engine's
 * callbacks become messages on ScanHandler, so rows, progress and status change on the main
 * thread. A non-null scanner means a scan is running: stopScan clears it, and the handler drops
 * any message that arrives after that. When the engine ends, finishScan brings AntivirusDb in line
 * with the results and switches the list to the stored viruses. scanResults is shared by the
 * adapter, the handler and the click listener, and it is replaced only just before a new adapter
 * is set.
 */
package com.lenovo.safecenter.antivirus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.antivirus.db.AntivirusDb;
import com.lenovo.safecenter.antivirus.mode.AppScanInfo;
import com.lenovo.safecenter.antivirus.scan.ScanCallback;
import com.lenovo.safecenter.antivirus.scan.ScanFactory;
import com.lenovo.safecenter.antivirus.scan.ScanProvider;
import com.lenovo.safecenter.antivirus.state.ScanState;
import com.lenovo.safecenter.antivirus.support.AppListAdapter;
import com.lenovo.safecenter.antivirus.views.AntiVirusSetting;
import com.lenovo.safecenter.antivirus.views.LogActivity;
import com.lenovo.safecenter.antivirus.views.VirusInfo;
import com.lenovo.safecenter.platform.BaseTitleActivity;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.EventNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * The antivirus screen: a full scan of the installed apps with its progress, then the flagged apps
 * with their uninstall buttons. With extra "operate" 1 it opens on the viruses found before.
 * The rows' click listener is the nested ResultClickListener.
 */
public class MainActivity extends BaseTitleActivity implements ScanCallback {
	/**
	 * MSG_PROGRESS carries the percentage in arg1 and the AppScanInfo in obj; MSG_FINISHED carries
	 * nothing.
	 */
	private static final int MSG_PROGRESS = 1;
	private static final int MSG_FINISHED = 2;

	/** The rows the list shows, in order: in the scan list the first three are its header rows. */
	List<AppScanInfo> scanResults = new ArrayList<AppScanInfo>();
	private ListView resultList;
	private ProgressBar progressBar;
	private TextView statusText;
	private Button scanButton;
	/**
	 * Set exactly while a scan runs. onClick, onDestroy and ScanHandler all use it as the running
	 * flag.
	 */
	private ScanProvider scanner;
	/**
	 * True when the list holds the stored viruses (adapter mode 2) rather than live scan rows.
	 */
	private boolean showingViruses;
	/**
	 * Created with the activity on the main thread, so handleMessage runs on the main looper.
	 */
	private final Handler handler = new ScanHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antivirus_main);
		initTitleBar(Integer.valueOf(R.drawable.title_icon), R.string.kill_virus, null);
		statusText = (TextView) findViewById(R.id.av_status_text);
		progressBar = (ProgressBar) findViewById(R.id.av_progress);
		scanButton = (Button) findViewById(R.id.av_scan_button);
		resultList = (ListView) findViewById(R.id.av_result_list);
		// The listener reads scanResults through the activity at click time, so it always follows
		// the current list.
		resultList.setOnItemClickListener(new ResultClickListener(this));
		scanButton.setOnClickListener(this);
		findViewById(R.id.av_log_button).setOnClickListener(this);
		findViewById(R.id.av_setting_button).setOnClickListener(this);
		// Only the value 1 opens on stored viruses. Any other value, or no extra (default 0),
		// leaves the idle screen.
		if (getIntent().getIntExtra("operate", 0) == 1) {
			showViruses();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (showingViruses) {
			// An app uninstalled from the list shows as removed.
			((AppListAdapter) resultList.getAdapter()).notifyDataSetChanged();
		}
		// Paired with trackPause in onPause.
		ActivityTracker.trackResume(this);
	}

	@Override
	protected void onPause() {
		ActivityTracker.trackPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// A running scan is cancelled before the activity goes. Any late messages are then dropped
		// by ScanHandler, because scanner is null.
		if (scanner != null) {
			stopScan();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.title_back) {
			finish();
		} else if (vid == R.id.av_scan_button) {
			// One button both starts and stops a scan, chosen by whether scanner is set.
			if (scanner == null) {
				startScan();
			} else {
				stopScan();
				// stopScan keeps the rows found so far; only the status text shows that the scan
				// stopped.
				statusText.setText(R.string.av_scan_stopped);
			}
		} else if (vid == R.id.av_log_button) {
			startActivity(new Intent(this, LogActivity.class));
		} else if (vid == R.id.av_setting_button) {
			startActivity(new Intent(this, AntiVirusSetting.class));
		}
	}

	/** The viruses found before, each with its uninstall button. */
	protected final void showViruses() {
		// getInstance is called before the static AntivirusDb methods, as every caller in this
		// code does.
		AntivirusDb.getInstance(this);
		scanResults = AntivirusDb.getVirusApps();
		showingViruses = true;
		resultList.setAdapter(new AppListAdapter(this, scanResults, 2));
		// virus_count takes the size as its format argument, so 2 stored viruses give that string
		// filled with 2.
		statusText.setText(scanResults.isEmpty() ? getString(R.string.virus_none)
				: getString(R.string.virus_count, scanResults.size()));
	}

	/** Scans every installed app on a worker thread; the rows come in as each app is done. */
	protected final void startScan() {
		// Raised before the engine starts and lowered only in stopScan, which finishScan also
		// calls.
		ScanState.scanning = true;
		showingViruses = false;
		scanResults = new ArrayList<AppScanInfo>();
		// Three empty placeholder rows come first. finishScan skips them with subList(3, …), so
		// real results must begin at index 3.
		for (int i = 0; i < 3; i++) {
			scanResults.add(new AppScanInfo(""));
		}
		// Adapter mode 0 is the live scan list. It shares scanResults, so the rows the handler
		// appends show after notifyDataSetChanged.
		resultList.setAdapter(new AppListAdapter(this, scanResults, 0));
		progressBar.setProgress(0);
		statusText.setText(R.string.scaning);
		scanButton.setText(R.string.av_scan_stop);
		// Assigned before the thread starts, so the first callback already finds scanner non-null.
		scanner = ScanFactory.create();
		new ScanThread(scanner).start();
	}

	private void stopScan() {
		// The engine is cancelled before the field is cleared. After this, ScanHandler ignores any
		// messages still queued.
		scanner.cancelScan();
		scanner = null;
		ScanState.scanning = false;
		scanButton.setText(R.string.av_scan_start);
	}

	@Override
	public void onPackageScanned(String packageName) {
		// The engine reports each package through onProgress.
	}

	@Override
	public void onProgress(int progress, AppScanInfo result) {
		// Runs on ScanThread. The result travels in the message, so scanResults and the views are
		// touched only on the main thread.
		handler.obtainMessage(MSG_PROGRESS, progress, 0, result).sendToTarget();
	}

	@Override
	public void onScanFinished() {
		handler.sendEmptyMessage(MSG_FINISHED);
	}

	/**
	 * Keeps the viruses found, forgets those that are gone, records the apps not recorded yet, notes
	 * the scan time and shows the viruses, or the clean result.
	 */
	private void finishScan() {
		// Clears scanner first, so nothing the finished engine still posts is applied.
		stopScan();
		AntivirusDb.getInstance(this);
		List<AppScanInfo> viruses = new ArrayList<AppScanInfo>();
		List<String> found = new ArrayList<String>();
		// the scanned apps get their app info, which the ad report reads: the install scan gives it
		// only to apps installed later
		List<String> recorded = new ArrayList<String>();
		// Packages that already have an app info row, used to avoid inserting them twice.
		for (AppScanInfo info : AntivirusDb.getAppInfos()) {
			recorded.add(info.packageName);
		}
		List<AppScanInfo> unrecorded = new ArrayList<AppScanInfo>();
		// Skips the three header rows. Example: results A (threat 1) and B (threat 0), with only B
		// recorded, give A an app info row and a virus record.
		for (AppScanInfo result : scanResults.subList(3, scanResults.size())) {
			if (!recorded.contains(result.packageName)) {
				unrecorded.add(result);
			}
			if (result.threatType == 1) {
				viruses.add(result);
				found.add(result.packageName);
				AntivirusDb.insertOrUpdateVirusApp(result);
			}
		}
		AntivirusDb.insertAppInfos(unrecorded);
		// Stored viruses that this scan did not flag are deleted, so the table ends up holding
		// only this scan's viruses.
		for (AppScanInfo old : AntivirusDb.getVirusApps()) {
			if (!found.contains(old.packageName)) {
				AntivirusDb.deleteVirusApp(old);
			}
		}
		// Stored as epoch milliseconds in a string; HttpUtils returns it under the same key.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString("scantime", String.valueOf(System.currentTimeMillis())).commit();
		progressBar.setProgress(100);
		if (viruses.isEmpty()) {
			statusText.setText(R.string.virus_none);
		} else {
			EventNotifier.getInstance().onVirusFound();
			// Switches the list to the stored viruses, which now match this scan.
			showViruses();
		}
	}

	/** Runs the scan; the engine calls back on this thread. */
	private final class ScanThread extends Thread {
		private final ScanProvider provider;

		ScanThread(ScanProvider provider) {
			this.provider = provider;
		}

		@Override
		public void run() {
			// The activity itself is the ScanCallback the engine reports to.
			provider.startScan(MainActivity.this);
		}
	}

	/** Brings the engine's callbacks to the screen; those of a stopped scan are dropped. */
	private final class ScanHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// scanner is null once the scan is stopped or finished, so queued progress from a
			// cancelled scan never reaches the list.
			if (scanner == null) {
				return;
			}
			if (msg.what == MSG_PROGRESS) {
				AppScanInfo result = (AppScanInfo) msg.obj;
				// Appended after the header rows, in the order the engine reports them.
				scanResults.add(result);
				((AppListAdapter) resultList.getAdapter()).notifyDataSetChanged();
				progressBar.setProgress(msg.arg1);
				statusText.setText(getString(R.string.av_scan_progress, result.softName, msg.arg1));
			} else if (msg.what == MSG_FINISHED) {
				// Runs on the main thread, so finishScan's database work happens there too.
				finishScan();
			}
		}
	}

	/**
	 * Click handler for the scan result list; each position must index activity.scanResults in the
	 * same order the adapter shows the rows.
	 */
	static final class ResultClickListener implements AdapterView.OnItemClickListener {
		final MainActivity activity;

		ResultClickListener(MainActivity mainactivity) {
			activity = mainactivity;
		}

		// Only entries with threat type 1 and scan flag 0 open the virus detail screen
		@Override
		public final void onItemClick(AdapterView<?> adapterview, View view, int position,
				long l) {
			// position indexes scanResults directly, so in scan mode the header rows at 0 to 2 are
			// looked up like any other row.
			AppScanInfo result = (AppScanInfo) activity.scanResults.get(position);
			if (result.threatType == 1 && result.scanFlag == 0) {
				Intent intent = new Intent(activity, VirusInfo.class);
				intent.putExtra("pkgname", result.packageName);
				intent.putExtra("desc", result.description);
				// The detail screen always receives type 0 from this listener.
				intent.putExtra("type", 0);
				activity.startActivity(intent);
			}
		}
	}
}
