/*
 * Drives the junk-clean screen from scan events delivered to CleanListAdapter.onEventMainThread.
 * Progress and finish events write sizes into three rows held at fixed indices. The int state
 * moves from 0 to STATE_SCANNING on SCAN_START, then to STATE_SCANNED or STATE_STOPPED when the
 * scan ends. A row click later sets STATE_OPENED, and onResume checks for that state before
 * refreshing. The running flag and the two SharedPreferences counters are shared between the
 * activity, its listeners and the adapter.
 */
package com.lenovo.cleanmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.cleanmanager.allrubbish.AllRubbish;
import com.lenovo.cleanmanager.media.FileManagerActivity;
import com.lenovo.cleanmanager.ui.AnimationRing;
import com.lenovo.optimizer.AppMgrApkManagerActivity_new;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.cleanmanager.data.CleanDataManager;
import com.lenovo.safecenter.cleanmanager.imagebrowser.ui.ImageBrowserActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import zenderen.modulelibs.diskmgr.CacheSizeInfo;
import zenderen.modulelibs.diskmgr.MediaScanManager;
import zenderen.modulelibs.diskmgr.ScanEvent;
import zenderen.modulelibs.diskmgr.scan.ScanCollector;

/**
 * The junk-clean main screen. It scans at once (NewScanTask, through MediaScanManager) and shows
 * the size to clean per row: 0 junk files, leftovers and app caches, 1 APK files, 2 audio and
 * video. Once the scan is over a row opens its cleaning screen (RowClickListener); back here, the
 * rows take off what was cleaned there (CleanAdapter.refreshSizes). The photo entry opens the photo
 * groups that the scan found (ImageBrowserActivity).
 */
public class CleanMainActivity extends Activity {
	/**
	 * The scan has started and not yet ended (set on SCAN_START).
	 */
	static final int STATE_SCANNING = 1;
	/** The scan has finished; rows can be opened. */
	static final int STATE_SCANNED = 2;
	/** A cleaning screen was opened from a row (set by RowClickListener). */
	static final int STATE_OPENED = 4;
	/** The scan was stopped before its end; the rows show what was found until then. */
	static final int STATE_STOPPED = 7;

	/**
	 * True from SCAN_START until the scan finishes or stops; the back button and the photo entry
	 * ignore clicks while it is set.
	 */
	final AtomicBoolean running = new AtomicBoolean(false);
	/**
	 * Stays 0 until the first SCAN_START, then holds one of the STATE_ values.
	 */
	int state = 0;
	CleanListAdapter adapter;
	private AnimationRing ring;
	private TextView summary;
	private TextView photoEntry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clean_main);
		findViewById(R.id.title_back).setOnClickListener(new BackClickListener(this));
		findViewById(R.id.memory_entry).setOnClickListener(new MemoryEntryClickListener(this));
		ring = (AnimationRing) findViewById(R.id.clean_ring);
		summary = (TextView) findViewById(R.id.clean_summary);
		photoEntry = (TextView) findViewById(R.id.photo_entry);
		photoEntry.setOnClickListener(new PhotoEntryListener());

		// Row order matters: onCacheResult, onEventMainThread and RowClickListener address rows by
		// index 0, 1 and 2.
		List<CleanItem> items = new ArrayList<CleanItem>();
		items.add(new CleanItem(R.string.clean_item_rubbish));
		items.add(new CleanItem(R.string.clean_item_apk));
		items.add(new CleanItem(R.string.clean_item_media));
		adapter = new CleanListAdapter(this, items);
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new RowClickListener(this));
		// what the cleaning screens record from here on is taken off this scan's sizes
		resetCleanedSizes();
		// Registers the adapter with the scan manager so that scan events reach onEventMainThread.
		adapter.startScan();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The photo size is read again from CleanDataManager on every resume, not only when the
		// scan ends.
		showPhotoSize();
		// Sizes are adjusted only after a row opened a cleaning screen. The counters are then
		// zeroed so that a later resume does not take the same amounts off again.
		if (state == STATE_OPENED) {
			adapter.refreshSizes();
			resetCleanedSizes();
			adapter.notifyDataSetChanged();
			showSummary();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the adapter from the scan manager before releasing it.
		adapter.release();
		super.onDestroy();
	}

	/**
	 * Writes 0 to the counters in "Delete_Rubbish_Size" and "Delete_Apk_Size". commit writes at
	 * once, before the scan or refresh that follows.
	 */
	private void resetCleanedSizes() {
		SharedPreferences.Editor rubbish = getSharedPreferences("Delete_Rubbish_Size", 0).edit();
		rubbish.putLong("rubbish_size", 0).commit();
		getSharedPreferences("Delete_Apk_Size", 0).edit().putLong("apk_size", 0).commit();
	}

	private void showPhotoSize() {
		photoEntry.setText(getString(R.string.photo_entry,
				Formatter.formatFileSize(this, CleanDataManager.getInstance().getPhotoSize())));
	}

	static final class BackClickListener implements View.OnClickListener {

		final CleanMainActivity mainActivity;

		BackClickListener(CleanMainActivity cleanmainactivity) {
			mainActivity = cleanmainactivity;
		}

		/**
		 * Back is ignored while the running flag is set.
		 */
		public final void onClick(View v) {
			if (!mainActivity.running.get())
				mainActivity.onBackPressed();
		}
	}

	static final class MemoryEntryClickListener implements View.OnClickListener {

		final CleanMainActivity mainActivity;

		MemoryEntryClickListener(CleanMainActivity cleanmainactivity) {
			mainActivity = cleanmainactivity;
		}

		public final void onClick(View v) {
			// Opens the memory and storage usage screen without extras.
			mainActivity.startActivity(new Intent(mainActivity, com.lenovo.cleanmanager.MemoryInfo.class));
		}
	}

	static final class RowClickListener implements AdapterView.OnItemClickListener {

		final CleanMainActivity mainActivity;

		RowClickListener(CleanMainActivity cleanmainactivity) {
			mainActivity = cleanmainactivity;
		}

		public final void onItemClick(AdapterView<?> adapterview, View view, int index, long l) {
			// Clicks count only in these states, and only on items with something to clean.
			if (mainActivity.state != STATE_SCANNED && mainActivity.state != STATE_OPENED
					&& mainActivity.state != STATE_STOPPED)
				return;
			CleanItem item = mainActivity.adapter.getItem(index);

			// A row whose size is 0, e.g. no APK files found, opens nothing and leaves state
			// unchanged.
			if (item.totalSize == 0L)
				return;
			// Set before the screen starts so that onResume refreshes the sizes on return.
			mainActivity.state = STATE_OPENED;
			// Does nothing when no scan is running, because cancelScan checks isRunning first.
			mainActivity.adapter.cancelScan();
			// Index 0 is rubbish, 1 is APK files and anything else is media, the same order
			// refreshSizes uses.
			if (index == 0) {
				mainActivity.adapter.cancelScan();
				mainActivity.startActivity(new Intent(mainActivity, AllRubbish.class));
			} else if (index == 1) {
				Intent apkIntent = new Intent(mainActivity, AppMgrApkManagerActivity_new.class);
				apkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				apkIntent.putExtra("firstTab", 1);
				apkIntent.putExtra("ApkInfoDataReady", true);
				mainActivity.startActivity(apkIntent);
			} else {
				mainActivity.startActivity(new Intent(mainActivity, FileManagerActivity.class));
			}
		}
	}

	/** Opens the photo groups once the scan is over. */
	final class PhotoEntryListener implements View.OnClickListener {
		public void onClick(View v) {
			// This is the same guard as the back button: clicks during a scan are ignored.
			if (running.get()) {
				return;
			}
			Intent intent = new Intent(CleanMainActivity.this, ImageBrowserActivity.class);
			// Passes the current total photo size under "imagesumsize".
			intent.putExtra("imagesumsize", CleanDataManager.getInstance().getPhotoSize());
			startActivity(intent);
		}
	}

	/**
	 * Shows only the found total while the cleaned amount is 0. Once something was cleaned, it
	 * shows both the found total and the cleaned amount.
	 */
	private void showSummary() {
		String found = Formatter.formatFileSize(this, adapter.getTotalSize());
		long cleaned = adapter.getClearedSize();
		summary.setText(cleaned > 0 ? getString(R.string.clean_cleaned, found,
				Formatter.formatFileSize(this, cleaned)) : getString(R.string.clean_found, found));
	}

	final class CleanListAdapter extends CleanAdapter {
		private final MediaScanManager scanManager;

		CleanListAdapter(Context context, List<CleanItem> items) {
			super(context, R.layout.clean_item, items);
			scanManager = new MediaScanManager(context);
		}

		final void startScan() {
			scanManager.addListener(this);
		}

		final void cancelScan() {
			if (scanManager.isRunning()) {
				scanManager.cancelScan();
			}
		}

		final void release() {
			scanManager.removeListener(this);
			scanManager.release();
		}

		public final void onEventMainThread(ScanEvent event) {
			// if/else rather than a switch: a switch on an enum would need a synthetic
			// CleanMainActivity$N class
			ScanEvent.ScanPhase phase = event.getPhase();
			if (phase == ScanEvent.ScanPhase.SCAN_START) {
				// Set before the ring starts, so back and photo clicks are blocked for the whole
				// scan.
				running.set(true);
				state = STATE_SCANNING;
				ring.startAnimation();
			} else if (phase == ScanEvent.ScanPhase.SCAN_PROGRESS) {
				onCacheResult(event.getResult(), event.getCacheInfo(), event.getJunkFlag());
			} else if (phase == ScanEvent.ScanPhase.SCAN_FINISHED) {
				// On finish, the media row gets its audio and video total and the photo groups are
				// loaded and shown. The final result is applied before the state changes.
				getItem(2).setSize(getAudioVideoSize(), getContext());
				CleanDataManager.getInstance().loadPhotoGroups(getContext());
				showPhotoSize();
				onCacheResult(event.getResult(), event.getCacheInfo(), event.getJunkFlag());
				scanEnded(STATE_SCANNED);
			} else if (phase == ScanEvent.ScanPhase.SCAN_STOP) {
				// A stopped scan keeps the sizes from the last progress event.
				scanEnded(STATE_STOPPED);
			}
		}

		private void scanEnded(int newState) {
			running.set(false);
			// Only a scan in progress changes state. If a row click already set STATE_OPENED, that
			// state is kept, so onResume still refreshes on return.
			if (state == STATE_SCANNING) {
				state = newState;
			}
			ring.stopAnimation();
			showSummary();
		}

		/**
		 * Row 0 is the junk files found plus the app caches, row 1 the APK files.
		 */
		@Override
		protected void onCacheResult(ScanCollector result, CacheSizeInfo cacheResult, int count) {
			// A null result counts as 0 bytes of files, so row 0 then shows only the cache size.
			// For example, 3 MB of files and 2 MB of cache show 5 MB.
			long files = result == null ? 0 : result.getTotalSize();
			getItem(0).setSize(files + cacheResult.getCacheSize(), getContext());
			// The row's count is the junk flag carried by the event.
			getItem(0).count = count;
			if (result != null) {
				getItem(1).setSize(result.getApkSize(), getContext());
				// Progress is divided by 100 for the ring, e.g. 40 gives 0.4.
				ring.setProgress(result.getProgress() / 100f);
				// While scanning, the summary names the last file the collector reached.
				if (result.getLastFile() != null) {
					summary.setText(getString(R.string.clean_scanning, result.getLastFile().getName()));
				}
			}
			notifyDataSetChanged();
		}

		@Override
		protected void bindView(View view, CleanItem item) {
			((TextView) view.findViewById(R.id.item_title)).setText(item.titleRes);
			((TextView) view.findViewById(R.id.item_size)).setText(item.sizeText);
		}
	}
}
