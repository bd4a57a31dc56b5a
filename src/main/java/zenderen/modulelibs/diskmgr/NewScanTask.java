/*
 * The scan is driven by listener registration: the first addListener calls start, which copies the
 * path database if it is absent, clears CacheManager, posts SCAN_START and runs JunkScanner on the
 * thread-pool executor. When the file walk finishes, its callback launches the cache step, whose
 * per-package results accumulate in cacheInfo and in CacheManager's cache items; that step's
 * completion clears running and posts SCAN_FINISHED. The cancelled flag, set by cancel, silences
 * every later callback, so no progress follows SCAN_STOP. A task runs at most once, because
 * started is never reset.
 */
package zenderen.modulelibs.diskmgr;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.os.AsyncTask;
import android.os.RemoteException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import galdevio.event.EventBus;
import zenderen.modulelibs.diskmgr.application.packages.PackageCacheManager;
import zenderen.modulelibs.diskmgr.database.DatabaseCopier;
import zenderen.modulelibs.diskmgr.scan.CacheManager;
import zenderen.modulelibs.diskmgr.scan.JunkFileScanner;
import zenderen.modulelibs.diskmgr.scan.ScanCollector;
import zenderen.modulelibs.resources.StorageVolume2.StorageType;

/**
 * One junk scan: first the walk of the external volumes (temp, log, thumbnail, lost and empty
 * entries, APK files, and leftover folders of removed apps looked up through RemanentFileScanner),
 * then the cache size of every installed app. The results stay in CacheManager and ApkInfoManager;
 * each step is posted to the listeners as a ScanEvent (subscribers get onEventMainThread(ScanEvent)).
 * The scan starts when the first listener is added, so a caller that only wants the media queries
 * of MediaScanManager starts none.
 */
public final class NewScanTask {

	private final Context context;
	private final EventBus bus;
	private final List<Object> listeners = new ArrayList<Object>();
	private final CacheSizeInfo cacheInfo = new CacheSizeInfo();
	private JunkScanner junkScanner;
	private ScanableClearCacheAdapter cacheStep;
	private ScanCollector collector;
	private boolean started = false;
	private volatile boolean running = false;
	private volatile boolean cancelled = false;

	public NewScanTask(Context context) {
		this.context = context;
		// The bus name is built from this object's identity hash, so it differs between live
		// tasks.
		this.bus = EventBus.getInstance("NewScanTask@" + System.identityHashCode(this));
	}

	public final void addListener(Object listener) {
		synchronized (listeners) {
			// The list holds each listener once, so release unregisters each one once.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
		bus.register(listener);
		// Only the first addListener starts the scan; later calls just register.
		if (!started) {
			start();
		}
	}

	public final void removeListener(Object listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
		bus.unregister(listener);
	}

	public final boolean isRunning() {
		return running;
	}

	/**
	 * Stops the step that is running; the listeners get SCAN_STOP.
	 */
	public final void cancel() {
		// Returns at once after the scan has finished or was already cancelled, so SCAN_STOP is
		// posted at most once and never after SCAN_FINISHED.
		if (!running) {
			return;
		}
		// cancelled is set before the workers are stopped, so callbacks that arrive after this
		// point drop their events.
		cancelled = true;
		running = false;
		if (junkScanner != null) {
			junkScanner.cancel(true);
		}
		if (cacheStep != null) {
			cacheStep.cancel();
		}
		// collector is the last snapshot from the file walk, or null if none has arrived yet.
		bus.post(new ScanEvent(ScanEvent.ScanPhase.SCAN_STOP, collector, cacheInfo, countCaches()));
	}

	public final void release() {
		// Cancelling first means a running scan reports SCAN_STOP to the listeners before they are
		// unregistered.
		cancel();
		synchronized (listeners) {
			for (Object l : listeners) {
				bus.unregister(l);
			}
			listeners.clear();
		}
	}

	private void start() {
		started = true;
		running = true;
		// the leftover-folder lookup reads the shipped path database
		if (!context.getDatabasePath("galdevio.opti.db").exists()) {
			DatabaseCopier.copyDatabase(context);
		}
		// Both CacheManager's state and its cache-item list are emptied, so an earlier task's
		// results don't add to this scan's counts.
		CacheManager.getInstance().clear();
		CacheManager.getInstance().getCacheItems().clear();
		bus.post(new ScanEvent(ScanEvent.ScanPhase.SCAN_START));
		// The same roots array serves as the leftover filter's search roots and as the AsyncTask
		// arguments.
		File[] roots = { StorageType.EXTERNAL_STORAGE.getDir(), StorageType.EXTERNAL_MOVEABLE_STORAGE.getDir() };
		RemanentFileScanner filter = new RemanentFileScanner(context, roots);
		junkScanner = new JunkScanner(filter);
		// THREAD_POOL_EXECUTOR lets the walk run alongside other AsyncTasks instead of queuing
		// behind them on the default serial executor.
		junkScanner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, roots);
	}

	private int countCaches() {
		return CacheManager.getInstance().getCacheItems().size();
	}

	private final class JunkScanner extends JunkFileScanner {
		JunkScanner(RemanentFileScanner filter) {
			super(filter, context);
		}

		@Override
		protected void onProgressUpdated(ScanCollector snap) {
			// The snapshot is stored before the cancelled check, so the field always holds the
			// walk's latest state.
			collector = snap;
			if (!cancelled) {
				bus.post(new ScanEvent(ScanEvent.ScanPhase.SCAN_PROGRESS, snap, cacheInfo, countCaches()));
			}
		}

		@Override
		protected void onScanFinished(ScanCollector snap) {
			collector = snap;
			if (!cancelled) {
				bus.post(new ScanEvent(ScanEvent.ScanPhase.SCAN_PROGRESS, snap, cacheInfo, countCaches()));
				// The cache step begins only after the file walk has finished without being
				// cancelled, so the two never run at once; its events carry the walk's final
				// snapshot in collector.
				cacheStep = new ScanableClearCacheAdapter();
				cacheStep.scan();
			}
		}

		@Override
		protected void onScanAborted() {
		}
	}

	/**
	 * The cache step: asks the size of every installed app's cache and keeps the apps that have
	 * one as CacheManager's cache items, which the clear-cache page lists.
	 */
	final class ScanableClearCacheAdapter implements PackageCacheManager.CacheListener {
		/**
		 * Where DataObserverForwarder passes the package manager's
		 * cache-removal answers; the scan only measures the caches, so it sets none.
		 */
		IPackageDataObserver dataObserver;
		private final PackageCacheManager sizeQuery = new PackageCacheManager(context);

		final void scan() {
			sizeQuery.scanAll(this);
		}

		final void cancel() {
			sizeQuery.cancelScan();
		}

		@Override
		public void onPackageResult(String packageName, boolean success) {
		}

		@Override
		public void onCacheInfo(PackageCacheManager.PackageCacheInfo info) {
			// Each package result adds one CacheCheckItem and adds its size to the running total.
			// For example, caches of 1000 and 2500 bytes give getCacheSize 3500 and countCaches 2,
			// and lastPackageName holds the package reported last.
			if (cancelled) {
				return;
			}
			CacheManager.getInstance().getCacheItems().add(new CacheCheckItem(info));
			cacheInfo.setCacheSize(cacheInfo.getCacheSize() + info.size);
			cacheInfo.setLastPackageName(info.packageName);
			bus.post(new ScanEvent(ScanEvent.ScanPhase.SCAN_PROGRESS, collector, cacheInfo, countCaches()));
		}

		@Override
		public void onScanFinished() {
			if (cancelled) {
				return;
			}
			// running is cleared only here and in cancel, so isRunning stays true through both the
			// file walk and the cache step.
			running = false;
			bus.post(new ScanEvent(ScanEvent.ScanPhase.SCAN_FINISHED, collector, cacheInfo, countCaches()));
		}

		/**
		 * Forwards each cache-removal callback to the adapter's data observer, passing the package name
		 * and success flag unchanged.
		 */
		static class DataObserverForwarder extends IPackageDataObserver.Stub {

			final NewScanTask.ScanableClearCacheAdapter adapter;

			DataObserverForwarder(NewScanTask.ScanableClearCacheAdapter scanableclearcacheadapter) {
				adapter = scanableclearcacheadapter;
			}

			@Override
			public void onRemoveCompleted(String s, boolean flag) throws RemoteException {
				adapter.dataObserver.onRemoveCompleted(s, flag);
			}
		}
	}
}
