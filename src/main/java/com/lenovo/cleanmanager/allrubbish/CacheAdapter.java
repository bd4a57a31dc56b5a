/*
 * Backs a list of per-app cache entries, sorted largest first, and clears them. When the package
 * service from getSystemService reports the app ready, rows carry checkboxes, and
 * clearSelectedCaches sends each checked package to clearPackageCache with a MyClearTaskObserver
 * that counts down the expected results. Otherwise each row has a button that opens that app's
 * system settings page. Results flow through cacheCallback.onPackageResult, which drops cleared
 * rows and builds the cleaned count and size, while size reports from queryPackageSize can drop
 * rows through progressHandler. Subclasses supply onSelectionChanged and onCleared, and the items
 * list is the caller's own list, changed in place.
 */
package com.lenovo.cleanmanager.allrubbish;

import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import galdevio.app.GaldevioPackageManager;
import galdevio.root.RootException;
import galdevio.utils.AppInfoLoader;
import galdevio.services.IGaldevioPackageDataObserver;

import zenderen.modulelibs.diskmgr.CacheCheckItem;
import zenderen.modulelibs.diskmgr.application.packages.PackageCacheManager;
import zenderen.modulelibs.resources.StorageVolume2;
import com.lenovo.safecenter.R;

public abstract class CacheAdapter extends BaseAdapter {
	private long cleanedSize2 = -1;
	private String appName = null;
	/**
	 * Created on the thread that builds the adapter, so its messages run there. Each message
	 * carries a package name; every row with that name is removed and its cache size added to the
	 * "rubbish_size" preference total, e.g. a stored 10 MB plus a 3 MB row becomes 13 MB.
	 */
	private Handler progressHandler = new Handler() {
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CLEAR_CACHE_PROGRESS_UPDATED: {
				String toDelete = (String)msg.obj;
				int count = getCount();
				for (int i = 0; i < count; i++) {
					CacheCheckItem cachItem = getItemAt(i);
					if(cachItem.getPackageName().equals(toDelete)){
						Log.i("CacheClean", "handleMessage in MSG_CLEAR_CACHE_PROGRESS_UPDATED removed----------" + toDelete);
						// add the removed cache size to the persisted total
						Long originalValue = context2.getSharedPreferences("Delete_Rubbish_Size", Context.MODE_PRIVATE).getLong("rubbish_size", 0l);
						context2.getSharedPreferences("Delete_Rubbish_Size", Context.MODE_PRIVATE).edit().putLong("rubbish_size", originalValue + cachItem.getCacheSize()).commit();
					    items.remove(cachItem);
		                notifyDataSetChanged();
		                onSelectionChanged();
		                // The bound is refreshed after each removal so the loop stays inside the
		                // shrunken list.
		                count = getCount();
					}
				}
				break;
			}
			}
		}
	};
	/**
	 * Null until clearSelectedCaches or clearAllCaches creates it; clearPackageCache passes
	 * whatever is held here, and each clearSelectedCaches call replaces it.
	 */
	MyClearTaskObserver clearObserver = null;

	/**
	 * onRemoveCompleted can arrive on a binder thread, so the per-package result and the final
	 * onCleared are handed to mHandler, which belongs to the thread that constructed this
	 * observer.
	 */
	private class MyClearTaskObserver extends IGaldevioPackageDataObserver.Stub
			implements IGaldevioPackageDataObserver {
		private int mObservedCount = 0;
		private Handler mHandler = new Handler() {
			public final void handleMessage(Message msg) {
				onCleared();
			}
		};

		/**
		 * count is the number of results to wait for; setCount lets clearAllCaches reuse an
		 * existing observer for a single result.
		 */
		public MyClearTaskObserver(int count) {
			setCount(count);
		}

		public void setCount(int count) {
			mObservedCount = count;
		}
		@Override
		public void onRemoveCompleted(String packageName, boolean succeeded) {
			// The result is posted to mHandler before the countdown, so a succeeded package
			// leaves the list on that handler's thread before onCleared can run.
			mHandler.post(new Runnable() {
				public void run() {
					cacheCallback.onPackageResult(packageName, succeeded);
				}
			});
			mObservedCount--;
			// With a count of 3, the third result brings it to 0 and sends the message that runs
			// onCleared.
			if (mObservedCount <= 0) {
				mHandler.sendEmptyMessage(0);
			}
			
		}
	}

	/**
	 * The caller's list itself: the constructor sorts it in place, and result handling and
	 * clearAllCaches remove rows from it.
	 */
	private List<CacheCheckItem> items;
	private PackageCacheManager cacheManager;
	private AppInfoLoader iconLoader;
	private Context context2;
	
	private GaldevioPackageManager systemPackageManager;

	private int cleanedCount;

	private String formattedSize;

	@Override
	public Object getItem(int arg0) {
		return getItemAt(arg0);
	}

	public CacheAdapter(Context context, List<CacheCheckItem> items) {
		this.context2 = context;
		this.items = items;
		cacheManager = new PackageCacheManager(context);
		iconLoader = AppInfoLoader.getInstance(context);
		// isAppReady on this service chooses between checkbox selection with direct clearing and
		// the settings-button path, both in getView and in clearPackageCache.
		systemPackageManager = (GaldevioPackageManager)context2.getSystemService("galdevio_package");
		// Sorts by cache size, largest first: sizes 5, 20 and 1 MB become 20, 5, 1. Ties return 0,
		// and Collections.sort is stable, so equal sizes keep their incoming order.
		Collections.sort(this.items, new Comparator() {
			public final int compare(Object o1, Object o2) {
				CacheCheckItem a = (CacheCheckItem) o1;
				CacheCheckItem b = (CacheCheckItem) o2;
				if (a.getCacheSize() > b.getCacheSize())
					return -1;
				else if (a.getCacheSize() < b.getCacheSize())
					return 1;
				else
					return 0;
			}
		});
	}

	public final Context getContext() {
		return this.context2;
	}

	public abstract void onSelectionChanged();

	public abstract void onCleared();

	public int getCount() {
		return items.size();
	}

	public final CacheCheckItem getItemAt(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public final class CacheHolder {
		ImageView iconView;
		TextView titleView;
		TextView sizeView;
		CheckBox checkBox;
		Button actionButton;
	}

	/**
	 * Reuses the row view and its CacheHolder when convertView is given, and rebinds every field
	 * for the item at position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		CacheHolder holder;
		if (convertView == null) {
			holder = new CacheHolder();
			convertView = LayoutInflater.from(context2).inflate(
					R.layout.cache_list_item, parent, false);
			holder.iconView = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
			holder.sizeView = (TextView) convertView.findViewById(R.id.item_summary);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cache_check);
			holder.actionButton = (Button) convertView.findViewById(R.id.clear_button);

			convertView.setTag(holder);
		} else {
			holder = (CacheHolder) convertView.getTag();
		}

		CacheCheckItem mcache = items.get(position);
		holder.iconView.setImageBitmap(iconLoader.loadIcon(mcache.getPackageName()));
		holder.titleView.setText(iconLoader.loadLabel(mcache.getPackageName()));
		holder.sizeView.setText(items.get(position).getInfo().getFormattedSize());
		
		if (systemPackageManager.isAppReady()) {
			holder.checkBox.setVisibility(View.VISIBLE);

			// The tag is set before setChecked: on a recycled row setChecked fires the previous
			// listener, which now reads this item, finds the same state and does nothing.
			holder.checkBox.setTag(mcache);
			holder.checkBox.setChecked(mcache.isChecked());
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public final void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							CheckBox checkBox = (CheckBox) buttonView;
							CacheCheckItem cached = (CacheCheckItem) checkBox.getTag();
							// Only a real change updates the item and notifies the subclass, so
							// rebinding a row does not report a selection change.
							if (cached.isChecked() != isChecked) {
								cached.setChecked(isChecked);
								notifyDataSetChanged();
								onSelectionChanged();
							}
						}
					});
		} else {
			// 0 is View.VISIBLE. The button's tag holds the row's item so the click handler clears
			// the package shown at click time.
			holder.actionButton.setVisibility(0);
			holder.actionButton.setText(R.string.clear_cache);
			holder.actionButton.setTag(items.get(position));
			holder.actionButton.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					CacheCheckItem cacheInfo = (CacheCheckItem) v.getTag();
					// Records the package name, not the label, for getAppName.
					CacheAdapter.this.setAppName(cacheInfo.getPackageName());
					clearPackageCache(getContext(), cacheInfo.getPackageName());
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Counts checked rows when withRoot is true; otherwise returns every row. With 5 rows and 3
	 * checked, true gives 3 and false gives 5.
	 */
	public final int getCheckedCount(boolean withRoot) {
		int selected = 0;
		int total = getCount();
		for (int i = 0; i < total; i++) {
			if (getItemAt(i).isChecked()) {
				selected++;
			}
		}

		if (!withRoot) {
			selected = total;
		}
		return selected;
	}

	public final void clearPackageCache(Context context, String packagename) {
		GaldevioPackageManager pm = (GaldevioPackageManager) context
				.getSystemService("galdevio_package");
		// The root path clears through the "galdevio_package" service and reports to clearObserver.
		// A RootException reports the package to clearObserver as not cleared. The non-root path
		// opens Settings and needs FLAG_ACTIVITY_NEW_TASK because the context may not be an activity.
		if (systemPackageManager.isAppReady()) {
			try {
				pm.clearApplicationCache(packagename, clearObserver);
			} catch (RootException e) {
				e.printStackTrace();
				if (clearObserver != null) {
					clearObserver.onRemoveCompleted(packagename, false);
				}
			}
		} else {
			// The package: URI names the app whose details screen Settings opens.
			Uri packageURI = Uri.parse("package:"+packagename);
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,packageURI);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * 清除已选缓存，并记录清除的应用个数与大小
	 * */
	public final void clearSelectedCaches() {
		// Package names are collected first so the clearing loop does not index into items, which
		// result callbacks shrink.
		int total = this.getCount();
		long mCacheSumSize = 0;
		// Reset so each run counts only its own successes.
		cleanedCount = 0;
		List<String> checked = new ArrayList<String>();
		for (int i = 0; i < total; i++) {
			if (this.getItemAt(i).isChecked()) {
				checked.add(getItemAt(i).getPackageName());
			}       
		}
		// Nothing is cleaned yet: each package's result counts and removes its row when it
		// succeeded, and the observer calls onCleared once every result is in.
		cleanedSize2 = mCacheSumSize;
		formattedSize = Formatter.formatFileSize(context2, mCacheSumSize);
		// Expects one result per checked package.
		clearObserver = new MyClearTaskObserver(checked.size());
		for (String packageName : checked) {
			clearPackageCache(context2, packageName);
		}
		Log.i("CacheClean", "on clearSelectedTrash, mCleanCacheFilenum = "
				+ cleanedCount + " mCacheSumSize= " + mCacheSumSize);
	}

    /**
     * -1 until a clear runs; then the total reset by clearSelectedCaches and grown per success, or
     * the whole list's total set by clearAllCaches.
     */
    public final long getCleanedSize()
    {
        return cleanedSize2;
    }

	/**
	 * Records the count and size of all rows up front, because the list is emptied right after the
	 * request is sent.
	 */
	public final void clearAllCaches(final Context context) {
		cleanedCount = this.getCount();
		formattedSize = formatTotalSize(false);
		// The observer waits for one result, the single callback given to freeStorageAndNotify.
		if (clearObserver == null) {
			clearObserver = new MyClearTaskObserver(1);
		} else {
			clearObserver.setCount(1);
		}
		cleanedSize2 = computeTotalSize(false);
		// The data volume's total size is passed as the amount of storage wanted free.
		long freeSizeArg = StorageVolume2.dataStorage().getStats().getTotal();
		context.getPackageManager().freeStorageAndNotify(freeSizeArg,
				new IPackageDataObserver.Stub() {
					public void onRemoveCompleted(String paramString,
							boolean paramBoolean) throws RemoteException {
						// Forwards the system callback to clearObserver, which posts the result
						// and, with its count at 1, triggers onCleared.
						clearObserver.onRemoveCompleted(paramString,
								paramBoolean);
					}
				});
		// Rows are dropped at once, without waiting for the callback.
		items.clear();
		notifyDataSetChanged();
	}

	/**
	 * Sums cache sizes of checked rows or of all rows. With sizes 20, 5 and 1 MB and only the 5 MB
	 * row checked, true gives 5 MB and false gives 26 MB.
	 */
	private long computeTotalSize(boolean checkedOnly) {
		int num = this.getCount();
		long size = 0;
		for (int i = 0; i < num; i++) {
			if (checkedOnly) {
				if (this.getItemAt(i).isChecked()) {
					size += this.getItemAt(i).getCacheSize();
				}
			} else {
				size += this.getItemAt(i).getCacheSize();
			}
		}
		return size;
	}

	public final int getCleanedCount() {
		return cleanedCount;
	}

	/**
	 * Computed anew on each call, unlike getFormattedSize, which holds the last cleaned amount.
	 */
	public final String formatTotalSize(boolean selectedOnly) {
		return Formatter.formatFileSize(context2, computeTotalSize(selectedOnly));
	}

	/**
	 * Set by clearSelectedCaches, clearAllCaches and each successful result; null before any
	 * clear.
	 */
	public final String getFormattedSize() {
		return formattedSize;
	}

	public final void setAppName(String appName) {
		this.appName = appName;
	}

	public final String getAppName() {
		return appName;
	}

	/**
	 * The size report for the package arrives at cacheCallback.onCacheInfo.
	 */
	public final void queryPackageSize(String packagaName) {
		cacheManager.queryPackageSize(cacheCallback, packagaName);
	}

	private static final int MSG_CLEAR_CACHE_PROGRESS_UPDATED = 0;
	/**
	 * Receives both size reports from the cache manager and per-package clear results posted by
	 * MyClearTaskObserver.
	 */
	private PackageCacheManager.CacheListener cacheCallback = new PackageCacheManager.CacheListener() {
		public final void onCacheInfo(PackageCacheManager.PackageCacheInfo info) {
			// Build.VERSION.SDK is the API level as a string. Below 17 a reported size of 0
			// removes the row through progressHandler; from 17 on only a size equal to 12288 does.
			if(Integer.valueOf(Build.VERSION.SDK).intValue() < 17 ){
				if (info.size == 0 ) {
					progressHandler.obtainMessage(MSG_CLEAR_CACHE_PROGRESS_UPDATED, info.packageName).sendToTarget();
				}
				Log.d("CacheClean","onRetrievProgressUpdated info"+ info.size);
			}else if (info.size == 12288) {
				progressHandler.obtainMessage(MSG_CLEAR_CACHE_PROGRESS_UPDATED, info.packageName).sendToTarget();
			}
		}

		// A failed result leaves the row in place.
		public final void onPackageResult(String packageName, boolean success) {
			// Every row with the package is counted, added to the cleaned size and removed. With
			// cleanedSize2 at 0 and a 4 MB row, the count becomes 1 and the size 4 MB.
			if (success) {
				int total = getCount();
				CacheCheckItem cacheInfo;
				for (int i = 0; i < total; i++) {
					cacheInfo = getItemAt(i);
					if(cacheInfo.getPackageName().equals(packageName)){
						// only a cleared cache counts as cleaned
						cleanedCount++;
						cleanedSize2 += cacheInfo.getCacheSize();
						formattedSize = Formatter.formatFileSize(context2, cleanedSize2);
						items.remove(cacheInfo);
						notifyDataSetChanged();
						// The bound shrinks with the list after each removal.
						total = getCount();
					}
				}
			}

		}

		public final void onScanFinished() {
		}
	};
}
