package com.lenovo.cleanmanager;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lenovo.cleanmanager.allrubbish.AllRubbish;
import com.lenovo.cleanmanager.media.FileManagerActivity;
import com.lenovo.optimizer.AppMgrApkManagerActivity_new;

final class CleanMainActivity$4 implements AdapterView.OnItemClickListener {

	final CleanMainActivity mainActivity;

	CleanMainActivity$4(CleanMainActivity cleanmainactivity) {
		mainActivity = cleanmainactivity;
	}

	public final void onItemClick(AdapterView<?> adapterview, View view, int index, long l) {
		// Clicks count only in states 2, 4 and 7, and only on items with something to clean.
		if (mainActivity.state != 2 && mainActivity.state != 4 && mainActivity.state != 7)
			return;
		CleanItem item = (CleanItem) mainActivity.adapter.getItem(index);

		if (item.totalSize == 0L)
			return;
		mainActivity.state = 4;
		mainActivity.adapter.cancelScan();
		// Index 0 is rubbish, 1 is APK files and anything else is media, the same order
		// refreshSizes uses.
		if (index == 0) {
			mainActivity.adapter.cancelScan();
			mainActivity.startActivity(new Intent(mainActivity, AllRubbish.class));
		} else if (index == 1) {
			Intent apkIntent = new Intent(mainActivity, AppMgrApkManagerActivity_new.class);
			apkIntent.setFlags(0x10000000);
			apkIntent.putExtra("firstTab", 1);
			apkIntent.putExtra("ApkInfoDataReady", true);
			mainActivity.startActivity(apkIntent);
		} else {
			mainActivity.startActivity(new Intent(mainActivity, FileManagerActivity.class));
		}
	}
}
