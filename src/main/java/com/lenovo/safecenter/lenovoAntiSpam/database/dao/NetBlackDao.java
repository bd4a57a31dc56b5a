/*
 * Data access for NetBlack rows in NetDatabase, adding to BaseDao one delete that matches on both
 * number and type.
 */
package com.lenovo.safecenter.lenovoAntiSpam.database.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.lenovo.safecenter.lenovoAntiSpam.database.NetDatabase;
import com.lenovo.safecenter.lenovoAntiSpam.database.table.NetBlack;

import java.sql.SQLException;

import galdevio.database.dao.BaseDao;

public final class NetBlackDao extends BaseDao<NetBlack, Integer, NetDatabase> {
	public NetBlackDao(Context context, Class<NetDatabase> databaseHelperClass,
			Class<NetBlack> tableClass) {
		super(context, databaseHelperClass, tableClass);
	}

	/**
	 * Deletes every row whose number column equals number and whose type column equals type, and
	 * returns how many rows were removed. A row with the same number but another type stays.
	 * Returns 0 when nothing matches or when a SQLException is printed and swallowed.
	 */
	public final int deleteByNumberAndType(String number, int type) {
		int normalDelete = 0;
		try {
			Dao<NetBlack, Integer> normalDao = getDao();
			DeleteBuilder<NetBlack, Integer> deletebuilder = normalDao
					.deleteBuilder();
			deletebuilder.where().eq("number", number).and()
					.eq("type", type);
			normalDelete = deletebuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return normalDelete;
	}
}
