/*
 * Data access for NotiAdBean rows, adding a lookup by package name to the operations inherited
 * from BaseDao.
 */
package com.lenovo.safecenter.notificationintercept.data.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.lenovo.safecenter.notificationintercept.data.NotiAdBean;
import com.lenovo.safecenter.notificationintercept.data.NotificationInterceptDatabase;
import galdevio.database.dao.BaseDao;

import java.sql.SQLException;
import java.util.List;

public final class NotiAdDao extends
		BaseDao<NotiAdBean, Integer , NotificationInterceptDatabase> {

	public NotiAdDao(Context context) {
		super(context, NotificationInterceptDatabase.class, NotiAdBean.class);
	}

	public final NotiAdBean findByPackage(String packagename) {
		NotiAdBean apkBean = null;
		try {
			Dao<NotiAdBean, Integer> adDao = getDao();
			List<NotiAdBean> query = adDao.queryBuilder().where()
					.eq("pkgname", packagename).query();
			// Returns the first row for the package, or null when there is none or the query
			// fails; further rows with the same package are ignored.
			if (query != null && query.size() != 0)
				apkBean = query.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return apkBean;
	}
}
