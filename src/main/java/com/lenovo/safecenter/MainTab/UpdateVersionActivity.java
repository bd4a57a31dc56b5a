/*
 * check() tests the network and then starts a query thread that reports back through the handler.
 * The handler parses the reply, and onAnswer() decides what the status line shows. The status view
 * is shared by all three and is assigned before the first check() in onCreate(), so the handler
 * always finds it set. A check runs once on creation and again on every tap, each time with a new
 * thread.
 */
package com.lenovo.safecenter.MainTab;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lenovo.lps.sus.control.AppVersionQueryThread;
import com.lenovo.lps.sus.event.SUSEventType;
import com.lenovo.lps.sus.utils.SUSUtils;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.alert.Event;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.NetworkUtils;
import com.lenovo.safecenter.utils.update.SafeUpdateInfo;

import galdevio.event.EventBus;

import java.util.Properties;

/**
 * The menu's update row: shows the installed version and asks the update server for a newer one.
 * It tells "latest" or why it could not ask; a newer version opens the update dialog
 * (SHOW_UPDATE_VERSION_DIALOG with the version's details).
 */
public class UpdateVersionActivity extends Activity {
	private TextView status;

	/**
	 * Created on the UI thread, so messages sent from the query thread are handled there and may
	 * update the views.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only the response event carries a reply. Every other message code is shown as a
			// failed check.
			if (msg.what == SUSEventType.getEventValue(SUSEventType.SUS_REQNEWAPPVERSION_RESPONE_EVENT)) {
				// msg.obj is cast to the reply text. onAnswer() also accepts a null Properties and
				// shows it as not found.
				onAnswer(SUSUtils.parseAnswer((String) msg.obj));
			} else {
				status.setText(R.string.update_check_failed);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_version);
		// A null package info shows an empty version string instead of failing.
		PackageInfo installed = SUSUtils.getPackageInfo(this);
		((TextView) findViewById(R.id.update_current_version)).setText(getString(R.string.update_current_version,
				installed == null ? "" : installed.versionName));
		status = (TextView) findViewById(R.id.update_status);
		findViewById(R.id.update_check).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				check();
			}
		});
		check();
	}

	private void check() {
		// Without a network no thread is started, and the status line says why.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			status.setText(R.string.update_no_network);
			return;
		}
		status.setText(R.string.update_checking);
		new AppVersionQueryThread(handler, SUSUtils.getQueryUrl(this)).start();
	}

	private void onAnswer(Properties answer) {
		// state is null when the answer is null or has no State key. Only "LATEST" and "UPDATE"
		// are recognised, so any other value, including null, shows not found.
		String state = answer == null ? null : answer.getProperty("State");
		if ("LATEST".equals(state)) {
			status.setText(R.string.update_latest);
		} else if (!"UPDATE".equals(state)) {
			status.setText(R.string.update_not_found);
		} else {
			// A missing Size is read as "0", so the file size becomes 0 bytes.
			SafeUpdateInfo info = new SafeUpdateInfo(answer.getProperty("ChannelKey"), answer.getProperty("VerName"),
					answer.getProperty("VerCode"), answer.getProperty("Description"), answer.getProperty("DownloadURL"),
					answer.getProperty("FileName"), Long.parseLong(answer.getProperty("Size", "0")), getPackageName(),
					answer.getProperty("PackageId"));
			status.setText(getString(R.string.update_found, info.getVersionName()));
			Bundle extras = new Bundle();
			// Copies the parsed fields into a bundle under fixed keys, which is nested in the
			// event as intent_extras. Renaming a key changes what the receiving side finds.
			extras.putString("versionname", info.getVersionName());
			extras.putLong("filesize", info.getFileSize());
			extras.putString("appinfo", info.getUpdateDesc());
			extras.putString("url", info.getUrl());
			extras.putString("apkname", info.getApkName());
			extras.putString("packageName", info.getPackageName());
			extras.putString("ChannelKey", info.getChannelKey());
			extras.putString("PackageId", info.getPackageId());
			Event event = new Event(this, Event.EventType.SHOW_UPDATE_VERSION_DIALOG);
			event.getExtras().putBundle("intent_extras", extras);
			// The flags are 0 here because the event is created with this activity as its context,
			// unlike the application-context event in safe payment.
			event.putInt("flags", 0);
			EventBus.getDefault().post(event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reported after super on resume and before super on pause, so the two tracker calls
		// mirror each other.
		ActivityTracker.trackResume(this);
	}

	@Override
	protected void onPause() {
		ActivityTracker.trackPause(this);
		super.onPause();
	}
}
