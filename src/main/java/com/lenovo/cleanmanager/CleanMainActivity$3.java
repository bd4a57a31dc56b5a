package com.lenovo.cleanmanager;

import android.content.Intent;
import android.view.View;

final class CleanMainActivity$3 implements View.OnClickListener {

	final CleanMainActivity mainActivity;

	CleanMainActivity$3(CleanMainActivity cleanmainactivity) {
		mainActivity = cleanmainactivity;
	}

	public final void onClick(View v) {
		// Opens the memory and storage usage screen without extras.
		mainActivity.startActivity(new Intent(mainActivity, com.lenovo.cleanmanager.MemoryInfo.class));
	}
}
