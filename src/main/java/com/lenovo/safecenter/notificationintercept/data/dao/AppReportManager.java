/*
 * Thin wrapper that builds its own AppReportDao and forwards save, update and getAll to it,
 * returning the DAO's results unchanged; clear calls close on that DAO.
 */
package com.lenovo.safecenter.notificationintercept.data.dao;

import android.content.Context;

import com.lenovo.safecenter.notificationintercept.data.AppReportBean;

import java.util.List;

public final class AppReportManager {

	private AppReportDao dao;

	public AppReportManager(Context context) {
		dao = new AppReportDao(context);
	}

	public final void save(AppReportBean bean) {
		dao.insert(bean);
	}

	public final int update(AppReportBean bean) {
		return dao.update(bean);
	}

	public final List<AppReportBean> getAll() {
		return dao.getAll();
	}

	public final void clear() {
		dao.close();
	}
}
