/*
 * Shows a dialog-styled screen that urges an update of the app-lock package com.lenovo.safebox.
 * onCreate looks for an APK path saved in default preferences under update_AppLock_apk_path. It
 * labels the OK button install or update depending on whether that file exists. OK then installs
 * the saved file, or, when a network is available, starts an ApkDownloader whose completion
 * callback installs the downloaded file. Cancel stores the current time under
 * ShowMustUpdateAppLockDialogTime. Each path closes the screen except the one with no network.
 */
package com.lenovo.safecenter.MainTab;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.dialog.PasswordDialogs;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.ApkChecker;
import com.lenovo.safecenter.utils.Const;
import com.lenovo.safecenter.utils.NetworkUtils;
import com.lenovo.safecenter.utils.update.ApkDownloader;
import com.lenovo.safecenter.utils.update.ApkDownloader.DownloadListener;

import java.io.File;

/**
 * 
 * This activity display update tips
 * 
 */
public class AppLockMustUpdateDialogActivity extends Activity implements
		OnClickListener {

	private SharedPreferences prefs;

	/**
	 * Created on the UI thread, so it runs there. Message 0 carries the toast text in obj, and
	 * other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				Toast.makeText(AppLockMustUpdateDialogActivity.this,
						(String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_layout);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// setFinishOnTouchOutside exists only from API level 11, so older platforms skip it. With
		// it, a touch outside the dialog does not close the screen, and the user must pick a
		// button.
		if (Const.SDK_VERSION >= 11) {
			setFinishOnTouchOutside(false);
		}

		TextView title = (TextView) findViewById(R.id.dialog_title);
		title.setText(R.string.applock_update_title);
		TextView okbtn = (TextView) findViewById(R.id.dialog_ok_button);
		// The label is chosen once here. onClick checks the file again, so the action follows the
		// file's state at click time even if the label is out of date.
		if (isApkDownloaded()) {
			Log.i("AppLockMustUpdateDialogActivity", "hasDowdloaded");
			okbtn.setText(R.string.applock_install_button);
		} else {
			okbtn.setText(R.string.applock_update_button);
		}
		okbtn.setOnClickListener(this);
		findViewById(R.id.dialog_extra_view).setVisibility(View.GONE);
		findViewById(R.id.dialog_cancel_button).setVisibility(View.VISIBLE);
		TextView cancelbtn = (TextView) findViewById(R.id.dialog_cancel_button);
		cancelbtn.setText(R.string.applock_update_cancel);
		cancelbtn.setOnClickListener(this);

		View contentView = LayoutInflater.from(this).inflate(
				R.layout.dialog_note_content, null);
		TextView note = (TextView) contentView
				.findViewById(R.id.dialog_note_text);
		note.setText(getString(R.string.applock_update_note));

		((LinearLayout) findViewById(R.id.dialog_content_container))
				.removeAllViews();
		((LinearLayout) findViewById(R.id.dialog_content_container)).addView(contentView,
				new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));

	};

	/**
	 * True only when a file exists at the saved path at the moment of the call. Its contents are
	 * not checked here; installApk validates them.
	 */
	private boolean isApkDownloaded() {
		File file = new File(prefs.getString(
				"update_AppLock_apk_path", ""));
		return file.exists();
	}

	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.dialog_ok_button) {
			if (isApkDownloaded()) {
				installApk(prefs.getString(
						"update_AppLock_apk_path", ""));
				finish();
			} else {
				if (NetworkUtils.isNetworkAvailable(this)) {
					// The arguments after the package name are literals whose meaning is set by
					// ApkDownloader. The listener below only logs, except on completion, where it
					// hands the downloaded file's path to installApk.
					ApkDownloader robj = new ApkDownloader(
							AppLockMustUpdateDialogActivity.this,
							"com.lenovo.safebox", 0, "self", false,
							false, false, new DownloadListener() {

								@Override
								public void onQueryResponse(String arg0) {     //查询结果返回时调用
									Log.i("ydp", "downloadActivity onQueryResp:"
											+ arg0);
								}

								@Override
								public void onDownloadComplete(String arg0) {  //下载apk后调用，传递下载后的文件路径
									Log.i("ydp",
											"downloadActivity onDownLoadComplete:"
													+ arg0);
									installApk(arg0);
								}

								@Override
								public void onDownloadException(int arg0) {     //下载中异常返回时调用
									Log.i("ydp",
											"downloadActivity onDownLoadException:"
													+ arg0);
								}

								@Override
								public void onInstallComplete() {
									boolean res = true;
									Log.i("ydp",
											"downloadActivity onInstallComplete:"
													+ res);
								}
							});
					robj.start();
					finish();
				} else {
					// With no network, the toast of message 0 says so and this activity
					// stays open.
					handler.obtainMessage(0, getString(R.string.update_no_network))
							.sendToTarget();
				}
			}
		} else if (i == R.id.dialog_cancel_button) {
			// commit writes the dismissal time synchronously before the screen closes.
			prefs
			.edit()
			.putLong(
					"ShowMustUpdateAppLockDialogTime",
					System.currentTimeMillis()).commit();
			finish();
		}

	}

	/**
	 * Installs only if ApkChecker accepts the file as a valid package for com.lenovo.safebox;
	 * otherwise it does nothing and shows no message.
	 */
	void installApk(String filepath) {

		if (ApkChecker.isApkValid(this, filepath,
				"com.lenovo.safebox")) {
			NetworkUtils.installApk(this, filepath);
		}

	}

	@Override
	protected void onPause() {
		ActivityTracker.trackPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.trackResume(this);
	}

}
