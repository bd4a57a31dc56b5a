package com.lenovo.safecenter.antivirus;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lenovo.safecenter.antivirus.mode.AppScanInfo;
import com.lenovo.safecenter.antivirus.views.VirusInfo;

/**
 * Click handler for the scan result list; each position must index activity.scanResults in the
 * same order the adapter shows the rows.
 */
final class MainActivity$3 implements AdapterView.OnItemClickListener {
	final MainActivity activity;

	MainActivity$3(MainActivity mainactivity) {
		activity = mainactivity;
	}

	// Only entries with threat type 1 and scan flag 0 open the virus detail screen
	@Override
	public final void onItemClick(AdapterView<?> adapterview, View view, int position,
			long l) {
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
