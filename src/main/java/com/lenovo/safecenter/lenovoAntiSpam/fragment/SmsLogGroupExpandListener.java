/*
 * Expand handler of the SMS log list: it stores the opened group as selectedPosition and sets how
 * the list scrolls. The group index i is used on fragment.logs directly, so that list must match
 * the adapter's groups in order.
 */
package com.lenovo.safecenter.lenovoAntiSpam.fragment;

import android.widget.ExpandableListView;

import com.lenovo.safecenter.util.AntiTapLog;

import java.util.List;

final class SmsLogGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    final SmsLogFragment fragment;

    SmsLogGroupExpandListener(SmsLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGroupExpand(int i) {
        this.fragment.selectedPosition = i;
        // Transcript mode 2 (always scroll) for the last group makes the list scroll to its new
        // children; other groups get mode 1, which scrolls only when the list is already at the
        // bottom.
        if (i == this.fragment.logs.size() - 1) {
            this.fragment.logList.setTranscriptMode(2);
        } else {
            this.fragment.logList.setTranscriptMode(1);
        }

        // keep only the expanded group open
        for (int j = 0; j < this.fragment.adapter.getGroupCount(); j++) {
            if (i != j) {
                this.fragment.logList.collapseGroup(j);
            }
        }

        // opening a group marks its log as read
		List<AntiTapLog> list = this.fragment.logs;
		int position = i;
		AntiTapLog alog = list.get(position);
		if(alog.unread == 1) {
			alog.unread = 0;
		}

    }
}
