/*
 * Shows a password prompt before a protected screen opens. onCreate reads the "style" extra and
 * the stored password, then inflates one of two dialogs. With no password set, the dialog has back
 * and forget buttons; otherwise it has an input field with confirm and cancel buttons. onClick
 * tells the modes apart by which button fields were assigned. A correct password with style 505
 * opens SafeMainActivity in "sms" mode; any other style leaves the dialog open.
 */
package com.lenovo.safecenter.MainTab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.safemode.SafeMainActivity;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.PasswordUtils;
import com.lenovo.safecenter.R;

public class SMSNotifyActivity extends Activity implements View.OnClickListener {

	/**
	 * The stored password from PasswordUtils; null or empty selects the no-password dialog.
	 */
	private String password;

	/**
	 * Taken from the "style" extra, defaulting to 0; only 505 leads to a new screen after a
	 * correct password.
	 */
	private int style;

	private EditText passwordInput;

	private TextView confirmButton;

	private TextView cancelButton;

	private TextView backButton;

	private TextView forgetButton;

	/**
	 * The handler is created while the activity is constructed, so it is bound to the main thread.
	 * Message 0 toggles the soft keyboard and message 1 finishes the activity.
	 */
	private Handler handler = new Handler() {
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// toggleSoftInput shows the keyboard if it is hidden, so sending message 0 when
				// the keyboard is already up would hide it.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case 1:
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		if (it != null) {
			style = it.getIntExtra("style", 0);
			Log.i("style", "style==" + style);
		}
		password = PasswordUtils
				.getPassword(this);

		if (password == null || password.length() == 0) {
			setContentView(R.layout.noPasswordDialog);
		} else {
			setContentView(R.layout.passwordDialog);
			// bring up the soft keyboard shortly after the dialog is shown
			new Thread() {
				public final void run() {
					handler.sendEmptyMessageDelayed(0, 500);
				}
			}.start();
		}

		((LinearLayout) findViewById(R.id.dialogRoot))
				.setBackgroundResource(R.drawable.dialogBackground);

		// This repeats the layout test above, so only views that exist in the inflated dialog are
		// looked up.
		if (password == null || password.length() == 0) {
			backButton = (TextView) findViewById(R.id.backButton);
			forgetButton = (TextView) findViewById(R.id.forgetButton);
			backButton.setOnClickListener(this);
			forgetButton.setOnClickListener(this);
		} else {
			findViewById(R.id.passwordHeader).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.passwordTitle))
					.setText(R.string.passwordTitle);
			passwordInput = (EditText) findViewById(R.id.passwordInput);
			confirmButton = (TextView) findViewById(R.id.confirmButton);
			confirmButton.setVisibility(View.VISIBLE);
			confirmButton.setOnClickListener(this);
			cancelButton = (TextView) findViewById(R.id.cancelButton);
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setOnClickListener(this);
		}
	}

	@Override
	protected void onPause() {
		// The pause and resume tracking calls come as a pair on every visit.
		ActivityTracker.trackPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.trackResume(this);
	}

	@Override
	public void onClick(View v) {
		// The null checks matter because only one button set is assigned. In password mode, for
		// example, backButton stays null and is skipped.
		if (backButton != null && v.getId() == backButton.getId()) {
			finish();
			return;
		} else if (confirmButton != null
				&& v.getId() == confirmButton.getId()) {
			String pwd = passwordInput.getText().toString();
			// The typed text is checked, but the extra passed on below is the stored password.
			boolean bool = PasswordUtils.checkPassword(
							getApplicationContext(), pwd);
			if (bool == true) {
				switch (style) {
				case 505:
					Intent mIntent = new Intent(this, SafeMainActivity.class);
					mIntent.putExtra("Type", "sms");
					mIntent.putExtra("pwd", password);
					startActivity(mIntent);
					finish();
					break;
				default:
					break;
				}
			} else {
				// checkPassword runs first, so empty input is only reported after it fails.
				if (pwd.length() == 0) {
					Toast.makeText(this, R.string.passwordEmpty,
							Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(this, R.string.passwordWrong,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (cancelButton != null
				&& v.getId() == cancelButton.getId()) {
			finish();
		}
	}

}
