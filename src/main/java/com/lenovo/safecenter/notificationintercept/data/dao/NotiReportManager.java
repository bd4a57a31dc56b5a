/*
 * Creates its own NotiReportDao, inserts report beans one at a time through it, and closes it in
 * clear.
 */
package com.lenovo.safecenter.notificationintercept.data.dao;

import android.content.Context;

import com.lenovo.safecenter.notificationintercept.data.NotiReportBean;

public final class NotiReportManager {

	private NotiReportDao dao;

	public NotiReportManager(Context context) {
		dao = new NotiReportDao(context);
	}

	public final void save(NotiReportBean bean) {
		dao.insert(bean);
	}

	public final void clear() {
		dao.close();
	}
}
