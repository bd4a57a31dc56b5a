package com.lenovo.cleanmanager;

import android.view.View;

final class CleanMainActivity$1 implements android.view.View.OnClickListener {

	final CleanMainActivity mainActivity;

	CleanMainActivity$1(CleanMainActivity cleanmainactivity) {
		mainActivity = cleanmainactivity;
	}

	/**
	 * Back is ignored while the running flag is set.
	 */
	public final void onClick(View v) {
		if (!mainActivity.running.get())
			mainActivity.onBackPressed();
	}
}
