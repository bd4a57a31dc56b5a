/*
 * An activity that draws two percentage bars when it is created. The first bar splits the data
 * partition into system app APKs, user app APKs, other used space and free space. The second
 * splits external plus removable storage into audio and video, images, other used space and free
 * space. All sizes are gathered synchronously in onCreate, so the screen waits on the package scan
 * and the media queries.
 */
package com.lenovo.cleanmanager;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.TextView;

import com.lenovo.cleanmanager.ui.PercentageBarChart;
import com.lenovo.cleanmanager.ui.PercentageBarChart.Entry;
import com.lenovo.safecenter.R;
import zenderen.modulelibs.resources.StorageVolume2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class MemoryInfo extends Activity {

	private PercentageBarChart memoryChart = null;
	private PercentageBarChart storageChart = null;
	private Collection<Entry> memoryEntries;
	private Collection<Entry> storageEntries;
	private TextView memoryText;
	private TextView storageText;
	private long systemAppSize = 0;
	private long userAppSize = 0;
	private long totalMemory = 0;
	private long freeMemory = 0;
	private long totalStorage = 0;
	private long freeStorage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memory_info);

		memoryText = (TextView) findViewById(R.id.memory_info_text);
		storageText = (TextView) findViewById(R.id.storage_info_text);
		memoryChart = (PercentageBarChart) findViewById(R.id.memory_chart);
		storageChart = (PercentageBarChart) findViewById(R.id.storage_chart);
		memoryEntries = new ArrayList<Entry>();
		storageEntries = new ArrayList<Entry>();

		// This total is the divisor for every memory chart entry below.
		totalMemory = StorageVolume2.dataStorage().getStats().getTotal();// data
		freeMemory = StorageVolume2.dataStorage().getStats().getFree();// data

		String amp = getString(R.string.storage_usage_format,
				new Object[] { Formatter.formatFileSize(this, freeMemory), Formatter.formatFileSize(this, totalMemory) });
		memoryText.setText(amp);

		// Must run before the entries are built, since it fills systemAppSize and userAppSize,
		// which they read.
		measureInstalledApps();

		memoryEntries.clear();
		// Numerators are cast to float so the division is not integer division. With 8 GB total, 2
		// GB free, 1 GB system and 0.5 GB user, the four entries are 0.125, 0.0625, 0.5625 and
		// 0.25, which sum to 1.
		memoryEntries.add(PercentageBarChart.createEntry(((float) systemAppSize) / totalMemory, getResources().getColor(
				R.color.chart_primary)));
		memoryEntries.add(PercentageBarChart.createEntry(((float) userAppSize) / totalMemory, getResources().getColor(
				R.color.chart_secondary)));
		memoryEntries.add(PercentageBarChart.createEntry(((float) (totalMemory - freeMemory - systemAppSize - userAppSize))
				/ totalMemory, getResources().getColor(R.color.chart_tertiary)));
		memoryEntries.add(PercentageBarChart.createEntry(((float) freeMemory) / totalMemory,
				getResources().getColor(R.color.chart_remaining)));

		memoryChart.setEntries(memoryEntries);

		// sdcard sections
		totalStorage = StorageVolume2.externalStorage().getStats().getTotal()
				+ StorageVolume2.moveableStorage().getStats().getTotal();
		freeStorage = StorageVolume2.externalStorage().getStats().getFree()
				+ StorageVolume2.moveableStorage().getStats().getFree();
		String memberTotal = getString(R.string.storage_usage_format,
				new Object[] { Formatter.formatFileSize(this, freeStorage), Formatter.formatFileSize(this, totalStorage) });
		storageText.setText(memberTotal);

		long mAduidsize = getMediaSize(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		long mVideodsize = getMediaSize(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		long mImagesize = getMediaSize(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		// Whatever used space the three media totals do not account for.
		long mOthersize = totalStorage - freeStorage - mAduidsize - mVideodsize - mImagesize;
		Log.d("jdoe", "mSdcardTotalSize = " + Formatter.formatFileSize(this, totalStorage));

		storageEntries.clear();

		// Audio and video share one segment.
		storageEntries.add(PercentageBarChart.createEntry(((float) (mAduidsize + mVideodsize)) / totalStorage,
				getResources().getColor(R.color.chart_primary)));
		storageEntries.add(PercentageBarChart.createEntry(((float) mImagesize) / totalStorage,
				getResources().getColor(R.color.chart_secondary)));
		storageEntries.add(PercentageBarChart.createEntry(((float) mOthersize) / totalStorage,
				getResources().getColor(R.color.chart_tertiary)));
		storageEntries
				.add(PercentageBarChart.createEntry(((float) freeStorage) / totalStorage,
						getResources().getColor(R.color.chart_remaining)));

		storageChart.setEntries(storageEntries);

	}

	/**
	 * Adds to the running fields, so it relies on their starting at 0 and on being called once per
	 * activity instance. Apps without FLAG_SYSTEM count as user apps.
	 */
	private void measureInstalledApps() {
		List<PackageInfo> mpkgInfos = getPackageManager().getInstalledPackages(0);
		Iterator<PackageInfo> it = mpkgInfos.iterator();
		Log.d("jdoe", "number = " + mpkgInfos.size());
		while (it.hasNext()) {
			PackageInfo mpkgInfo = it.next();
			if ((mpkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				userAppSize += getApkSize(mpkgInfo);
			} else
				systemAppSize += getApkSize(mpkgInfo);
		}
	}

	/**
	 * Counts only the APK file at sourceDir, not app data or caches; File.length gives 0 if the
	 * file is missing.
	 */
	private static long getApkSize(PackageInfo packageInfo) {
		String apkPath = packageInfo.applicationInfo.sourceDir;
		File apkFile = new File(apkPath);
		return apkFile.length();
	}

	/**
	 * One sum query over the given URI. Unlike the adapter's version, every URI is queried as
	 * passed and files are not checked on disk.
	 */
	private long getMediaSize(Uri uri) {
		Cursor mCursor;
		long Fsize = 0;
		mCursor = this.getContentResolver().query(uri, new String[] { "sum(_size) as sum_size" }, null, null, null);
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				long file_size = mCursor.getLong(mCursor.getColumnIndex("sum_size"));
				Fsize += file_size;
			}

			mCursor.close();
		}
		return Fsize;
	}

}
