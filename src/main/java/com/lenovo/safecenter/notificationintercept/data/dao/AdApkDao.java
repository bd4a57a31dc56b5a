/*
 * Reads and updates the ad_apps table through ORMLite, matching rows by package name rather than
 * by the integer id. update and the finders use the ORMLite Dao returned by getDao, while
 * countInterceptedApps reads the helper's readable SQLiteDatabase directly to join ad_apps with
 * intercept_permissions. Each query method catches its own SQL exception, prints it and returns a
 * default of 0 or null, so callers never see the failure and must treat those defaults as possible
 * results.
 */
package com.lenovo.safecenter.notificationintercept.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.lenovo.safecenter.notificationintercept.data.AdapkBean;
import com.lenovo.safecenter.notificationintercept.data.NotificationInterceptDatabase;
import galdevio.database.dao.BaseDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Database operations for ad app entity
 * 对广告APP表进行数据库操作
 */
public final class AdApkDao extends
		BaseDao<AdapkBean, Integer , NotificationInterceptDatabase> {

	public AdApkDao(Context context) {
		super(context, NotificationInterceptDatabase.class, AdapkBean.class);
	}

	/**
	 * Update a single ad app by package name
	 */
	@Override
	public final int update(AdapkBean entity) {
		// Stays 0 when the update throws, so a result of 0 means either that no row has this
		// package name or that the statement failed.
		int rowCount = 0;
		try {
			Dao<AdapkBean, Integer> dao = getDao();
			UpdateBuilder<AdapkBean, Integer> up = dao.updateBuilder();
			// Only these six columns are rewritten from the entity; the id and the package name
			// stored in the row are left as they are.
			up.updateColumnValue("adPlantName", entity.getAdPlantName());
			up.updateColumnValue("notification", entity.getNotification());
			up.updateColumnValue("notiAd", entity.getNotiAd());
			up.updateColumnValue("adInline", entity.getAdInline());
			up.updateColumnValue("isNew", entity.getIsNew());
			up.updateColumnValue("label", entity.getLabel());
			// Rows are matched on pkgname, so every row sharing the package name gets the same
			// values and the entity's id plays no part.
			up.where().eq("pkgname", entity.getPackageName());
			rowCount = up.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return rowCount;
	}

	/**
	 * Query a single ad app
	 */
	public final AdapkBean findByPackage(String packagename) {
		AdapkBean adapkBean = null;
		try {
			Dao<AdapkBean, Integer> adApkDao = getDao();
			List<AdapkBean> query = adApkDao.queryBuilder().where()
					.eq("pkgname", packagename).query();
			// Only the first match is returned when several rows share a package name; an empty
			// result or a failed query gives null.
			if (query != null && query.size() != 0) {
				adapkBean = query.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return adapkBean;
	}

	/**
	 * Query ad app by specified column name and value
	 */
	public final List<AdapkBean> queryByField(String columnName, String value) {
		List<AdapkBean> query = null;
		try {
			Dao<AdapkBean, Integer> adApkDao = getDao();
			// A failed query returns null rather than an empty list, so callers must check for
			// both.
			query = adApkDao.queryBuilder().where().eq(columnName, value)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return query;
	}

	/**
	 * Counts the ad apps whose intercept permission is 2
	 * @return count
	 */
	public final int countInterceptedApps() {
		int count = 0;
		// The join counts each ad app row paired with an intercept_permissions row of permission
		// 2, so an ad package with two such permission rows is counted twice.
		String sql = "select * from ad_apps a, intercept_permissions i "
				+ "where a.pkgname == i.pkgname and i.permission == 2";
		Cursor cursor = null;
		try {
			NotificationInterceptDatabase db = getHelper();
			SQLiteDatabase dt = db.getReadableDatabase();
			cursor = dt.rawQuery(sql, null);
			// The result is the number of rows in the cursor; a join with no matches gives 0.
			count = cursor.getCount();
			cursor.close();
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Queries all package names from ad apps table
	 * @return packages list
	 */
	public final List<String> getAllPackages() {
		List<String> packageNames = null;
		try {
			Dao<AdapkBean, Integer> dao = getDao();
			GenericRawResults<String[]> results = dao
					.queryRaw(" select pkgname from ad_apps ");
			// Any non-null result yields a list, which is empty when the table has no rows; null
			// is returned only after a query failure.
			if (results != null) {
				packageNames = new ArrayList<String>();
				for (String[] resultArray : results) {
					// Each raw row holds a single column, the pkgname, at index 0.
					packageNames.add(resultArray[0]);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return packageNames;
	}

}
