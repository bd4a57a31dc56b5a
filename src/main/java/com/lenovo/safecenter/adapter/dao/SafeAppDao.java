/*
 * Data access for SafeAppTbl rows through ORMLite, keyed by app_packagename. Lookups copy the
 * first matching row into an AppInfo2, and the inherited update is routed to an update that writes
 * only the MD5 column.
 */
package com.lenovo.safecenter.adapter.dao;

import android.content.Context;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.lenovo.safecenter.adapter.SafeAppTbl;
import com.lenovo.safecenter.util.AppInfo2;
import galdevio.database.BaseEntity;
import galdevio.database.dao.BaseDao;

import java.sql.SQLException;
import java.util.List;

public final class SafeAppDao extends BaseDao {
	@Override
	public final int update(BaseEntity entity) {
		// The entity is cast, so passing anything other than a SafeAppTbl throws
		// ClassCastException.
		return updateMd5((SafeAppTbl) entity);
	}

	public SafeAppDao(Context context, Class helperClazz, Class baseClazz) {
		super(context, helperClazz, baseClazz);
	}

	public final AppInfo2 findByPackageName(String app_packagename) {
		try {
			List<SafeAppTbl> result = this.getDao().queryBuilder().where().eq("app_packagename", app_packagename).query();
			// Only the first match is used; no match or an SQLException returns null.
			if (result != null && result.size() > 0) {
				SafeAppTbl userApp = result.get(0);
				
				AppInfo2 appInfo = new AppInfo2();
				appInfo.setId(userApp.get_id());
				appInfo.setName(userApp.getApp_name());
				appInfo.setMd5(userApp.getApp_md5());
				appInfo.setPackageName(userApp.getApp_packagename());
				appInfo.setFileSize(userApp.getApp_file_size());
				appInfo.setSha1(userApp.getApp_sha1());
				return appInfo;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	private int updateMd5(SafeAppTbl entity) {
		int i = 0;
		try {
			UpdateBuilder<SafeAppTbl, Integer> updateBuilder = getDao().updateBuilder();
			// Every row with this package name gets the new MD5; the result is the count of rows
			// updated, or 0 if the statement throws.
			updateBuilder.updateColumnValue("app_md5", entity.getApp_md5());
			updateBuilder.where().eq("app_packagename", entity.getApp_packagename());
			i = updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return i;

	}
}
