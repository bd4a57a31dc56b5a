/*
 * Queries and clears the intercept record table, treating descending _id as newest first.
 * getRecentNotifications turns the latest three records into TimedLabel values, getPackageStats
 * reduces one package's records to a count and the newest record's permission, and
 * getRecordsByPackage and getAll return full rows. Query failures are printed and replaced by
 * defaults rather than thrown.
 */
package com.lenovo.safecenter.notificationintercept.data.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lenovo.safecenter.notificationintercept.data.InterceptRecord;
import com.lenovo.safecenter.notificationintercept.data.NotificationInterceptDatabase;
import com.lenovo.safecenter.notificationintercept.data.TimedLabel;
import galdevio.database.dao.BaseDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Database operations for intercept record table
 *
 */
public final class InterceptRecordDao extends
		BaseDao<InterceptRecord, Integer, NotificationInterceptDatabase> {

	public InterceptRecordDao(Context context) {
		super(context, NotificationInterceptDatabase.class,
				InterceptRecord.class);
	}

	public final int deleteAll() {

		int i = 0;
		try {
			Dao<InterceptRecord, Integer> dao = getDao();
			DeleteBuilder<InterceptRecord, Integer> builder = dao
					.deleteBuilder();
			// The builder has no where clause, so every row is deleted; the result is the number
			// removed, or 0 on failure.
			i = builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return i;

	}

	/**
	 * 获取最近3条拦截通知
	 */
	public final List<TimedLabel> getRecentNotifications() {
		Dao<InterceptRecord, Integer> dao = getDao();
		QueryBuilder<InterceptRecord, Integer> builder = dao.queryBuilder();
		List<InterceptRecord> list = null;
		try {
			//        查找前3条
			list = builder.orderBy("_id", false).limit(3L).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		List<TimedLabel> mList = new ArrayList<TimedLabel>();
		if(list != null){
			for (InterceptRecord interceptRecord : list) {
				TimedLabel bean = new TimedLabel();
				// The notification text becomes the label, and the record's permission is carried
				// in the count field rather than a number of notifications.
				bean.label = interceptRecord.getNotification_content();
				bean.count = interceptRecord.getRecord_permission();
				bean.timestamp = interceptRecord.getTimestamp();
				mList.add(bean);
			}
		}
		// Empty, never null, when there are no records or the query failed.
		return mList;
	}

	/**
	 * get all records of a specified package name
	 * @return count and permission of records
	 */
	public final int[] getPackageStats(String pkgname) {
		List<InterceptRecord> list = null;
		try {
			Dao<InterceptRecord, Integer> dao = getDao();
			QueryBuilder<InterceptRecord, Integer> builder = dao
					.queryBuilder();
			builder.where().eq("pkgname", pkgname);
			builder.orderBy("_id", false);

			list = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		int[] infos = null;
		if (list == null) {
			// A failed query reports no records and permission 1.
			infos = new int[] { 0, 1 };
		} else {
			// Defaults to 1 for a package with no records, so an unknown package gives {0, 1}, the
			// same as a failure.
			int packagePermission = 1;
			try {
				if (list.size() != 0) {
					// Rows are sorted by _id descending, so index 0 is the newest record and its
					// permission stands for the whole package.
					packagePermission = list.get(0)
							.getRecord_permission();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// For example, five records whose newest has permission 2 give {5, 2}.
			infos = new int[] { list.size(), packagePermission };
		}
		return infos;
	}

	/**
	 * get all records related to a specified package name
	 */
	public final List<InterceptRecord> getRecordsByPackage(String pkgname) {
		List<InterceptRecord> list = null;
		try {
			Dao<InterceptRecord, Integer> dao = getDao();
			QueryBuilder<InterceptRecord, Integer> builder = dao
					.queryBuilder();
			builder.where().eq("pkgname", pkgname);
			builder.orderBy("_id", false);
			list = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Null on failure, an empty list when the package has no records.
		return list;
	}

	@Override
	public final List<InterceptRecord> getAll() {
		List<InterceptRecord> list;
		Dao<InterceptRecord, Integer> dao = getDao();
		QueryBuilder<InterceptRecord, Integer> builder = dao.queryBuilder();
		// Differs from a plain listing only by ordering newest first; a failed query returns null.
		builder.orderBy("_id", false);
		try {
			list = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
}
