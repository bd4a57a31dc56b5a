/*
 * Shows an update prompt built entirely from the launching Intent's extras. It displays the
 * version name, formatted file size and description. The OK button passes the APK name, URL, size,
 * package name, channel key and package id to DownloadLauncher.startDownloadByUrl, then closes.
 * Cancel just closes. onResume and onPause report the activity to ActivityTracker.
 */
package com.lenovo.safecenter.utils.update;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.lenovo.lps.sus.DownloadLauncher;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.Const;

public class VersionUpdateDIalogActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_update_dialog);
		// setFinishOnTouchOutside is only available from API level 11
		if (Const.SDK_VERSION >= 11) {
			setFinishOnTouchOutside(false);
		}
		TextView content_tv_title = (TextView) findViewById(R.id.dialog_title);
		content_tv_title.setText(R.string.update_dialog_title);

		TextView tvMsg = (TextView) findViewById(R.id.dialog_message);
		// A missing versionname or appinfo extra is joined in as the text "null". A missing
		// filesize defaults to 0, while 1048576 would show as about 1 MB.
		tvMsg.setText(
				getString(R.string.update_version_label) + getIntent().getStringExtra("versionname") + "\n" + 
				getString(R.string.update_size_label) +Formatter.formatFileSize(this, getIntent().getLongExtra("filesize", 0)) + "\n" +
				getString(R.string.update_desc_label) +"\n"+
				getIntent().getStringExtra("appinfo")
				);

		TextView okbtn = (TextView) findViewById(R.id.ok_button);
		okbtn.setText(R.string.update_now);
		okbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Extras are reread at click time, so the launcher's keys must match exactly,
				// including the mixed-case ChannelKey and PackageId.
				DownloadLauncher.startDownloadByUrl(VersionUpdateDIalogActivity.this,
						getIntent().getStringExtra("apkname"),
						getIntent().getStringExtra("url"),
						getIntent().getLongExtra("filesize", 0),
						getIntent().getStringExtra("packageName"), 
						getIntent().getStringExtra("ChannelKey"), 
						getIntent().getStringExtra("PackageId"));
				finish();
			}
		});
		// The layout's optional view plays no part in this prompt, so it is hidden.
		findViewById(R.id.optional_view).setVisibility(View.GONE);

		TextView button_cancel = (TextView) findViewById(R.id.cancel_button);
		button_cancel.setText(R.string.cancel);
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.trackResume(this);
	}

	@Override
	protected void onPause() {
		ActivityTracker.trackPause(this);
		super.onPause();
	}
}
