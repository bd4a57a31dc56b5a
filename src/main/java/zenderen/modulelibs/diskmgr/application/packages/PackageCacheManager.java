/*
 * Looks up the cache size of installed packages through PackageManager, reports each one to a
 * CacheListener, then signals the end of the scan. scanAll runs SizeQueryTask, which lists package
 * names in the background and then, back on the UI thread, sends one size request per package to
 * the single shared statsObserver; queryPackageSize sends one request directly. Below API 17 the
 * request goes through getPackageSizeInfo; otherwise it goes through getPackageSizeInfoAsUser,
 * found by reflection. The observer counts answers and failures against the expected total and
 * posts message 0, which the handler turns into onScanFinished.
 */
package zenderen.modulelibs.diskmgr.application.packages;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.format.Formatter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import galdevio.reflect.ClassInstantiator;

public final class PackageCacheManager {
	private Context context = null;
	/**
	 * An AsyncTask can execute only once, so scanAll replaces this with a fresh task each time,
	 * and cancelScan acts on the latest one.
	 */
	private SizeQueryTask sizeTask = null;
	private CacheListener listener = null;
	/**
	 * One observer receives every size request, so its counters only make sense for one scan at a
	 * time; setResultCount resets them.
	 */
	private PackageStatsObserver statsObserver = new PackageStatsObserver();
	/**
	 * When set, the observer also reports zero sizes and signals the finish after the first answer
	 * instead of waiting for the full count.
	 */
	private boolean singleQuery = false;// 判断是否是单个包的查询
	public boolean refreshing = false;
	public int sdkVersion = 0;

	public PackageCacheManager(Context context) {
		this.context = context;
		sizeTask = new SizeQueryTask();
		// VERSION.SDK holds the API level as a string; the parsed value, compared with 17, decides
		// below which size call is used.
		sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);// 获取sdk版本号
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the manager, so
	 * onScanFinished runs there whichever thread the observer posts from.
	 */
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				listener.onScanFinished();
				break;
			}
		}
	};

	public final boolean isSinglePackageQuery() {
		return singleQuery;
	}

	public final class PackageCacheInfo {
		public final String packageName;
		public final long size;

		public PackageCacheInfo(String packageName, long size) {
			this.packageName = packageName;
			this.size = size;
		}

		public final String getFormattedSize() {
			return Formatter.formatFileSize(context, size);
		}

		@Override
		public final String toString() {
			return new StringBuilder("PackageCacheInfo{")
					.append(packageName).append(": ")
					.append(getFormattedSize()).append("}").toString();
		}

	}

	public interface CacheListener {
		public void onPackageResult(String packageName, final boolean success);

		public void onCacheInfo(final PackageCacheInfo info);

		public void onScanFinished();
	}

	/**
	 * If the task is cancelled before the listing ends, onPostExecute is skipped and no size
	 * requests go out; requests already sent still reach the observer.
	 */
	public final void cancelScan() {
		sizeTask.cancel(true);
	}

	/**
	 * A null listener keeps the one from an earlier call; with neither, nothing runs.
	 */
	public final void scanAll(CacheListener listener) {
		if (listener == null && this.listener == null) {
			return;
		}
		if (listener != null) {
			this.listener = listener;
		}
		singleQuery = false;
		sizeTask = new SizeQueryTask();
		sizeTask.execute();
	}

	/**
	 * Same listener rule as scanAll; a null package name is ignored before singleQuery is touched.
	 */
	public final void queryPackageSize(CacheListener listener, String packageName) {
		if (listener == null && this.listener == null) {
			return;
		}
		if (packageName == null) {
			return;
		}
		if (listener != null) {
			this.listener = listener;

		}
		singleQuery = true;
		Class<PackageManager> clazz = PackageManager.class;
		PackageManager packageManager = context.getPackageManager();
		ClassInstantiator classInstantiator = new ClassInstantiator(clazz,
				packageManager);
		// 获取方法名为“getPackageSizeInfoAsUser”并接受三个参数的方法
		if (sdkVersion < 17) {
			packageManager.getPackageSizeInfo(
					packageName, statsObserver);
		} else {
			Method sizeMethod = classInstantiator.getMethod(
					"getPackageSizeInfoAsUser", new Class[] { String.class,
							int.class, IPackageStatsObserver.class });

			try {
				// Android uids are userId * 100000 + appId, so the division yields the user id,
				// e.g. uid 1010123 gives user 10.
				sizeMethod.invoke(packageManager, packageName, android.os.Process.myUid()
						/ 100000, statsObserver);// 方法的调用者，参数
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				statsObserver.countFailed();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				statsObserver.countFailed();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				statsObserver.countFailed();
			}
		}
	}

	private class PackageStatsObserver extends
			IPackageStatsObserver.Stub {
		private int mObserverCount = 0;
		private int mReturnedCount = 0;

		@Override
		public void onGetStatsCompleted(PackageStats stats, boolean succeed)
				throws RemoteException {
			// Counted before the success check so that failed answers also move the scan toward
			// its end.
			mReturnedCount++;
			if (succeed) {
				final long size = stats.cacheSize;
				if (sdkVersion >= 17) {
					// on API 17+ a cache of exactly 12288 bytes is treated as empty
					if (size > 0 && size != 12288 || isSinglePackageQuery()) {
						listener.onCacheInfo(new PackageCacheInfo(
								stats.packageName, size));
					}
				} else {
					if (size > 0 || isSinglePackageQuery()) {
						listener.onCacheInfo(new PackageCacheInfo(
								stats.packageName, size));
					}
				}
			}

			// For a 40-package scan, setResultCount(40) runs first and message 0 is posted when
			// the 40th answer or failure arrives.
			if (mReturnedCount == mObserverCount || isSinglePackageQuery()) {
				handler.sendEmptyMessage(0);
			}
		}

		/**
		 * Must be called before any request is sent, or an early answer would be wiped by the
		 * reset.
		 */
		public void setResultCount(int count) {
			mObserverCount = count;
			mReturnedCount = 0;
		}

		private void countFailed() {
			mReturnedCount++;
			if (mReturnedCount == mObserverCount || isSinglePackageQuery()) {
				handler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * doInBackground does the slow package listing off the UI thread; onPostExecute runs on the UI
	 * thread and only issues requests, whose answers come back through statsObserver.
	 */
	private final class SizeQueryTask extends AsyncTask {
		@Override
		protected final Object doInBackground(Object[] params) {
			return new PackageNameLister(context).listPackageNames();
		}

		@SuppressWarnings("rawtypes")
		@Override
		protected final void onPostExecute(Object obj) {
			List packageNames = (List) obj;

			Class<PackageManager> clazz = PackageManager.class;
			PackageManager packageManager = context.getPackageManager();
			ClassInstantiator classInstantiator = new ClassInstantiator(clazz,
					packageManager);

			statsObserver.setResultCount(packageNames.size());
			Iterator iterator = packageNames.iterator();
			Method sizeMethod = null;

			while (iterator.hasNext()) {
				String pName = (String) iterator.next();
				if (sdkVersion < 17) {
					packageManager.getPackageSizeInfo(pName,
							statsObserver);
					continue;
				}
				
				sizeMethod = classInstantiator.getMethod(
						"getPackageSizeInfoAsUser", new Class[] { String.class,
								int.class, IPackageStatsObserver.class });

				try {
					sizeMethod.invoke(packageManager, pName, android.os.Process.myUid()
							/ 100000, statsObserver);// 方法的调用者，参数
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					statsObserver.countFailed();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					statsObserver.countFailed();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					statsObserver.countFailed();
				}
			}
		}
	}
}
