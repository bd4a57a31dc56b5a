/*
 * Gives access to application rows through the generic base DAO and adds one query that returns
 * the rows marked as whitelisted.
 */
package com.lenovo.performancecenter.db.dao;

import android.content.Context;

import com.lenovo.performancecenter.db.PerformanceAppInfo;
import com.lenovo.performancecenter.db.PerformanceDbHelper;

import java.sql.SQLException;
import java.util.List;

import galdevio.database.dao.BaseDao;

public final class PerformanceAppInfoDao extends BaseDao<PerformanceAppInfo, Integer, PerformanceDbHelper> {

	public PerformanceAppInfoDao(Context context, Class<PerformanceDbHelper> helperClass,
			Class<PerformanceAppInfo> entityClass) {
		super(context, helperClass, entityClass);
	}
	
	/**
	 * Query whitelist applications
	 * @return A list of whitelist applications, or null if the query failed.
	 */
	public final List<PerformanceAppInfo> getWhiteListApps() {
		List<PerformanceAppInfo> appInfo;
		try {
			// Whitelisted means the state column equals 1, which is the value AppInfoManager
			// writes for packages on either of its lists. A failure is logged and turned into a
			// null return.
			appInfo = getDao().queryBuilder().where()
					.eq("state", 1).query();
		} catch (SQLException e) {
			appInfo = null;
			e.printStackTrace();
		}

		return appInfo;
	}
}
