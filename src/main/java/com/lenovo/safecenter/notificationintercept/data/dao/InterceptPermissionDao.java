/*
 * Reads and writes intercept_permissions rows, each tying a package name to an integer permission.
 * update finds its row by _id while findByPackage searches by package name. getAdAppPermissions
 * skips the ORMLite mapping and reads the helper's readable SQLiteDatabase directly, building each
 * bean by column name.
 */
package com.lenovo.safecenter.notificationintercept.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.lenovo.safecenter.notificationintercept.data.InterceptPermission;
import com.lenovo.safecenter.notificationintercept.data.NotificationInterceptDatabase;
import galdevio.database.dao.BaseDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Database operations for intercept permission entity
 *
 */
public final class InterceptPermissionDao extends
		BaseDao<InterceptPermission, Integer, NotificationInterceptDatabase> {

	public InterceptPermissionDao(Context context) {
		super(context, NotificationInterceptDatabase.class,
				InterceptPermission.class);
	}

	/**
	 * Update a single permission by id
	 */
	@Override
	public final int update(InterceptPermission entity) {
		// Stays 0 when the statement fails or when no row has the given id.
		int rowCount = 0;
		try {
			Dao<InterceptPermission, Integer> dao = getDao();
			UpdateBuilder<InterceptPermission, Integer> up = dao
					.updateBuilder();
			// Only the permission column changes; the stored pkgname is left as it is.
			up.updateColumnValue("permission", entity.getPermission());
			up.where().eq("_id", entity.get_id());
			rowCount = up.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return rowCount;
	}

	/**
	 * Retrieves the intercept permission by package name
	 */
	public final InterceptPermission findByPackage(String packagename) {
		InterceptPermission apkBean = null;
		try {
			Dao<InterceptPermission, Integer> permissionDao = getDao();
			List<InterceptPermission> query = permissionDao
					.queryBuilder().where().eq("pkgname", packagename).query();
			// The first match wins if a package has several rows; no match gives null.
			if (query != null && query.size() != 0)
				apkBean = query.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return apkBean;
	}

	/**
	 * Use raw sql to query intercept info for ad apps
	 */
	public final List<InterceptPermission> getAdAppPermissions() {
		List<InterceptPermission> list = new ArrayList<InterceptPermission>();
		// Keeps only packages that are also listed in ad_apps and puts the highest permission
		// first, e.g. rows with permissions 2, 0 and 1 come back as 2, 1, 0.
		String sql = "select * from intercept_permissions i "
				+ "where i.pkgname in( select pkgname from ad_apps ) order by  permission desc";
		Cursor cursor = null;
		try {
			NotificationInterceptDatabase db = getHelper();
			SQLiteDatabase dt = db.getReadableDatabase();
			cursor = dt.rawQuery(sql, null);
			// Only _id, pkgname and permission are copied from each row into a new bean.
			while (cursor.moveToNext()) {
				InterceptPermission bean = new InterceptPermission();
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				bean.set_id(_id);
				String pkgname = cursor
						.getString(cursor.getColumnIndex("pkgname"));
				bean.setPkgname(pkgname);
				int permission = cursor.getInt(cursor
						.getColumnIndex("permission"));
				bean.setPermission(permission);
				list.add(bean);
			}
			cursor.close();
		} catch (android.database.SQLException e) {
			// On failure the rows read so far are still returned, so the list is never null but
			// may be partial.
			e.printStackTrace();
		}

		return list;

	}

}
