package com.lenovo.safecenter.AppsManager;

import android.view.View;

final class MessageBlackList$4 implements View.OnClickListener {
	final MessageBlackList activity;

	MessageBlackList$4(MessageBlackList list) {
		activity = list;
	}

	public final void onClick(View v) {
		activity.confirmClear();
	}
}
