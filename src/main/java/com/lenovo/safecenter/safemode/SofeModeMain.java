/*
 * Gatekeeper activity with no screen of its own. It checks the pwd extra against the privacy
 * password or the stored safe-mode password, starts SafeMainActivity on a match, and always
 * finishes. When no privacy password exists yet, it first starts the password-setting screen and
 * makes its decision in onActivityResult.
 */
package com.lenovo.safecenter.safemode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.safecenter.utils.ActivityStack;
import com.lenovo.safecenter.utils.PasswordUtils;

/**
 * The safe mode's entrance: the tools grid opens it by its action with the privacy password, and
 * SafeMainActivity hands on to it a "pwd" that is the safe-mode password. Either password opens the
 * safe-mode pages (SafeMainActivity, which is given the privacy password); any other is refused.
 * With no privacy password yet, the user sets one first and goes on into safe mode.
 */
public class SofeModeMain extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!PasswordUtils.isPasswordSet(this)) { // the password is set first (as anti-theft does), then on into safe mode
			startActivityForResult(new Intent("com.lenovo.safecenter.safemode.SettingPassword"), 0);
			return;
		}
		String pwd = getIntent().getStringExtra("pwd");
		String safePwd = ActivityStack.getValue("pwd", this);
		// The stored safe-mode password counts only when it is non-empty, so an unset one never
		// matches a null or empty extra.
		if (PasswordUtils.checkPassword(this, pwd) || (!TextUtils.isEmpty(safePwd) && safePwd.equals(pwd))) {
			openSafeMode();
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored; what matters is whether a password now exists, so backing
		// out without setting one just closes the page.
		if (PasswordUtils.isPasswordSet(this)) {
			openSafeMode();
		}
		finish();
	}

	private void openSafeMode() {
		startActivity(new Intent(this, SafeMainActivity.class).putExtra("pwd", PasswordUtils.getPassword(this)));
	}
}
