/*
 * ORMLite data access for UserAppTbl rows, which are looked up and updated by app_packagename
 * rather than by primary key.
 */
package com.lenovo.safecenter.adapter.dao;

import android.content.Context;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.lenovo.safecenter.adapter.PaymentDatabase;
import com.lenovo.safecenter.adapter.UserAppTbl;
import galdevio.database.dao.BaseDao;

import java.sql.SQLException;
import java.util.List;

public final class UserAppDao extends BaseDao<UserAppTbl, Integer, PaymentDatabase> {

	public UserAppDao(Context context, Class<PaymentDatabase> helperClazz, Class<UserAppTbl> entity) {
		super(context, helperClazz, entity);
	}

	public final UserAppTbl findByPackageName(String app_packagename) {
		try {
			final List<UserAppTbl> result = this.getDao().queryBuilder().where().eq("app_packagename", app_packagename).query();
			// Returns the first row found; null when nothing matches or the query throws.
			if (result != null && result.size() > 0) {
				return result.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public final int update(UserAppTbl entity) {
		int i = 0;
		try {
			// Overwrites name, MD5, file size, state and protection on every row sharing the
			// entity's package name, leaving id and package name as they are. Returns the number
			// of rows changed, or 0 on SQLException.
			UpdateBuilder<UserAppTbl, Integer> updateBuilder = getDao().updateBuilder();
			updateBuilder.updateColumnValue("app_name", entity.getApp_name());
			updateBuilder.updateColumnValue("app_md5", entity.getApp_md5());
			updateBuilder.updateColumnValue("app_file_size", entity.getApp_file_size());
			updateBuilder.updateColumnValue("app_state", entity.getApp_state());
			updateBuilder.updateColumnValue("app_protection", entity.getApp_protection());
			updateBuilder.where().eq("app_packagename", entity.getApp_packagename());
			i = updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return i;
	}
}
