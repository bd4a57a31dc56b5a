/*
 * Data access for AppReportBean rows, with an update that finds rows by package name and rewrites
 * their ad type and report flag; everything else comes from BaseDao.
 */
package com.lenovo.safecenter.notificationintercept.data.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.lenovo.safecenter.notificationintercept.data.AppReportBean;
import com.lenovo.safecenter.notificationintercept.data.NotificationInterceptDatabase;
import galdevio.database.dao.BaseDao;

import java.sql.SQLException;

public final class AppReportDao
		extends
		BaseDao<AppReportBean, Integer, NotificationInterceptDatabase> {

	public AppReportDao(Context context) {
		super(context, NotificationInterceptDatabase.class,
				AppReportBean.class);
	}

	@Override
	public final int update(AppReportBean entity) {
		int rowCount = 0;
		try {
			Dao<AppReportBean, Integer> dao = getDao();
			UpdateBuilder<AppReportBean, Integer> up = dao.updateBuilder();
			up.updateColumnValue("adtype", entity.getAdtype());
			up.updateColumnValue("reported", entity.getReported());
			// Every row with this pkgname is changed and the entity's id plays no part; a failed
			// statement is printed and counted as 0 rows.
			up.where().eq("pkgname", entity.getPkgname());
			rowCount = up.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return rowCount;
	}

}
