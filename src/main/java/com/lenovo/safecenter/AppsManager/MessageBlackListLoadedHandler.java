/*
 * When the blacklist load is reported, hides the loading view (8 is View.GONE, 0 is View.VISIBLE),
 * refreshes, then shows either the empty view or the list. The message's own fields are never
 * read.
 */
package com.lenovo.safecenter.AppsManager;

import android.os.Handler;
import android.os.Message;

final class MessageBlackListLoadedHandler extends Handler {
	final MessageBlackList activity;

	MessageBlackListLoadedHandler(MessageBlackList list) {
		super();
		activity = list;
		return;
	}

	public final void handleMessage(Message msg) {
		activity.loadingView.setVisibility(8);
		activity.refreshViews();
		if (activity.messages.size() == 0) {
			activity.emptyView.setVisibility(0);
		} else {
			activity.emptyView.setVisibility(8);
			activity.showList();
			if (activity.hintDismissed) {
				activity.hintView.setVisibility(8);
				activity.clearButton.setEnabled(true);
			} else {
				activity.hintView.setVisibility(0);
			}
		}
		return;
	}
}
