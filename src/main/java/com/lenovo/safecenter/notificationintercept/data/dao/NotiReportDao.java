/*
 * Binds NotiReportBean rows to the NotificationInterceptDatabase helper through BaseDao without
 * adding or overriding any operation, so all behaviour is inherited.
 */
package com.lenovo.safecenter.notificationintercept.data.dao;

import android.content.Context;

import com.lenovo.safecenter.notificationintercept.data.NotiReportBean;
import com.lenovo.safecenter.notificationintercept.data.NotificationInterceptDatabase;
import galdevio.database.dao.BaseDao;

public final class NotiReportDao
		extends
		BaseDao<NotiReportBean, Integer, NotificationInterceptDatabase> {

	public NotiReportDao(Context context) {
		super(context, NotificationInterceptDatabase.class,
				NotiReportBean.class);
	}

}
