package com.lenovo.safecenter.AppsManager;

import android.content.DialogInterface;

final class MessageBlackList$8 implements DialogInterface.OnClickListener {
	final MessageBlackList activity;

	MessageBlackList$8(MessageBlackList list) {
		super();
		activity = list;
		return;
	}

	public final void onClick(DialogInterface dialogInterface, int which) {
	}
}
