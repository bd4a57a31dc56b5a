package com.lenovo.safecenter.AppsManager;

import android.view.View;

final class MessageBlackList$5 implements View.OnClickListener {
	final MessageBlackList activity;

	MessageBlackList$5(MessageBlackList list) {
		activity = list;
	}

	public final void onClick(View v) {
		activity.finish();
	}
}
