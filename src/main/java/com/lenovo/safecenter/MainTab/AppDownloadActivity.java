/*
 * start() puts the type into a byte extra and opens the screen as a new task, so any context may
 * call it. onCreate() uses the type as an index into the parallel PACKAGES and TITLES arrays. The
 * button then opens the store page for the chosen package.
 */
package com.lenovo.safecenter.MainTab;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;

/**
 * Offers the download of a companion app that is not installed: extra "type" (byte) 0 is the power
 * manager, 1 the cloud sync app.
 */
public class AppDownloadActivity extends Activity {
	/**
	 * Parallel to TITLES: index 0 and index 1 must stay in step in both arrays, because the type
	 * is the index.
	 */
	static final String[] PACKAGES = { "com.lenovo.powercenter", "com.lenovo.leos.cloud.sync" };
	private static final int[] TITLES = { R.string.app_download_power, R.string.app_download_cloud_sync };

	public static void start(Context context, int type, boolean isEntry) {
		Intent intent = new Intent(context, AppDownloadActivity.class);
		// Stored as a byte, so it must be read back with getByteExtra. A type above 127 wraps,
		// e.g. 256 becomes 0.
		intent.putExtra("type", (byte) type);
		intent.putExtra("is_entry", isEntry);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_download);
		// Any value other than 1, including a missing extra or 5, falls back to 0, so the index
		// never goes out of range.
		final int type = getIntent().getByteExtra("type", (byte) 0) == 1 ? 1 : 0;
		((TextView) findViewById(R.id.app_download_title)).setText(TITLES[type]);
		findViewById(R.id.app_download_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// finish() runs only after the store activity has started. If nothing handles
					// the URI, a toast says so and the screen stays open for another try.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGES[type])));
					finish();
				} catch (ActivityNotFoundException e) {
					Toast.makeText(AppDownloadActivity.this, R.string.app_download_no_market, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
