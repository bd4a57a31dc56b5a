/*
 * Handles the confirm button of the unblock-all dialog. It updates every listed message through
 * AppSafeFacade with 0, resets the count, notifies the activity's handler, then collapses all
 * groups and redraws. Any exception is printed and the click simply returns.
 */
package com.lenovo.safecenter.AppsManager;

import android.content.DialogInterface;
import android.os.Message;

import com.lenovo.safecenter.AppSafeFacade;

final class MessageBlackListUnblockAllListener implements DialogInterface.OnClickListener {
	final MessageBlackList activity;

	MessageBlackListUnblockAllListener(MessageBlackList list) {
		activity = list;
	}

	public final void onClick(DialogInterface dialog, int which) {
		try {
			activity.cleared = true;
			AppSafeFacade.updateMessages(activity.messages, 0);
			activity.messageCount = 0;
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = 1;
			activity.handler.sendMessage(msg);
			// Collapse every group that was expanded
			int group = 0;
			while (group < activity.adapter.getGroupCount()) {
				if (activity.listView.isGroupExpanded(group)) {
					activity.listView.collapseGroup(group);
				}
				group++;
			}
			// Mode 1 is AbsListView.TRANSCRIPT_MODE_NORMAL.
			activity.listView.setTranscriptMode(1);
			activity.listView.invalidateViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}
}
