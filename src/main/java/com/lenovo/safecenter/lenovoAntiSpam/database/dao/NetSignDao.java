/*
 * Data access for NetSign rows in NetDatabase, with one lookup and one delete that both match the
 * phonenumber column exactly.
 */
package com.lenovo.safecenter.lenovoAntiSpam.database.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lenovo.safecenter.lenovoAntiSpam.database.NetDatabase;
import com.lenovo.safecenter.lenovoAntiSpam.database.table.NetSign;

import java.sql.SQLException;
import java.util.List;

import galdevio.database.dao.BaseDao;

public final class NetSignDao extends BaseDao<NetSign, Integer, NetDatabase> {
	public NetSignDao(Context context, Class<NetDatabase> databaseHelperClass,
			Class<NetSign> tableClass) {
		super(context, databaseHelperClass, tableClass);
	}

	// newest entry for the number, or null
	public final NetSign findByPhoneNumber(String number) {
		NetSign normalfind = null;
		try {
			Dao<NetSign, Integer> normalDao = getDao();
			QueryBuilder<NetSign, Integer> queryBuilder = normalDao
					.queryBuilder();
			queryBuilder.where().eq("phonenumber", number);
			// Sorts by _id descending, so the first element is the row with the highest _id. All
			// matching rows are still loaded into the list.
			queryBuilder.orderBy("_id", false);
			List<NetSign> normList = queryBuilder.query();
			// No match and a caught SQLException both end in null, so a caller cannot tell the two
			// apart.
			if (normList != null && normList.size() != 0) {
				normalfind = normList.get(0);
				
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return normalfind;
	}

	/**
	 * Removes all rows with this phone number, not just the one findByPhoneNumber returns. Returns
	 * the count deleted, or 0 when nothing matches or an error occurs.
	 */
	public final int deleteByPhoneNumber(String phonenumber) {
		int normalDelete = 0;
		try {
			Dao<NetSign, Integer> normalDao = getDao();
			DeleteBuilder<NetSign, Integer> deletebuilder = normalDao
					.deleteBuilder();
			deletebuilder.where().eq("phonenumber", phonenumber);
			normalDelete = deletebuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return normalDelete;
	}

}
