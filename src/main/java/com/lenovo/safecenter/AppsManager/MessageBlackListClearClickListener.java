/*
 * Forwards a click to the owning MessageBlackList's confirmClear; it holds no state of its own.
 */
package com.lenovo.safecenter.AppsManager;

import android.view.View;

final class MessageBlackListClearClickListener implements View.OnClickListener {
	final MessageBlackList activity;

	MessageBlackListClearClickListener(MessageBlackList list) {
		activity = list;
	}

	public final void onClick(View v) {
		activity.confirmClear();
	}
}
