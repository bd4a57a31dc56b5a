package com.lenovo.safecenter.AppsManager;

import android.os.Handler;
import android.os.Message;

final class MessageBlackList$7 extends Thread {
	final MessageBlackList activity;
	final Handler handler;

	MessageBlackList$7(MessageBlackList list, Handler handler) {
		super();
		activity = list;
		this.handler = handler;
		return;
	}

	public final void run() {
		activity.loadAppInfos();
		Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);
		return;
	}
}
