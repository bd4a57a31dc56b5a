package com.lenovo.safecenter.notificationintercept.data.dao;

import android.content.Context;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.lenovo.safecenter.notificationintercept.data.InterceptRecord;
import com.lenovo.safecenter.notificationintercept.data.TimedLabel;

import java.sql.SQLException;
import java.util.List;

/**
 * Management class for intercept record table
 *
 */
public final class InterceptRecordManager {

	private InterceptRecordDao dao;

	public InterceptRecordManager(Context context) {
		dao = new InterceptRecordDao(context);
	}

	public final void save(InterceptRecord t) {
		dao.insert(t);
	}

	public final void deleteById(int _id) {
		dao.deleteById(_id);
	}

	/**
	 * Delete all intercepted notification records
	 * @return deleted row count
	 */
	public final int deleteAll() {

		// Returns the number of rows removed, which is also 0 when the delete fails.
		return dao.deleteAll();

	}

	public final List<InterceptRecord> getAllRecords() {
		return dao.getAll();
	}

	/**
	 * get all records count
	 */
	public final long count() {
		return dao.count();
	}

	/**
	 * 获取最近3条拦截通知
	 */
	public final List<TimedLabel> getRecentNotifications() {
		return dao.getRecentNotifications();
	}

	/**
	 * get intercept record count and permission related to a specified package
	 * @param pkgname
	 * @return int[]: [0] always have the length of the package's intercept
	 *         records, [1] the permission of the package recorded
	 */
	public final int[] getPackageStats(String pkgname) {
		// A failed query and a package with no records both return {0, 1}, so callers cannot tell
		// them apart.
		return dao.getPackageStats(pkgname);
	}

	/**
	 * get intercept record info related to a specified package
	 * @param pkgname
	 */
	public final List<InterceptRecord> getRecordsByPackage(String pkgname) {
		// Records come back newest first by _id. The result is null if the query fails.
		return dao.getRecordsByPackage(pkgname);
	}

	/**
	 * mark report status of a single record
	 * @param _id
	 */
	public final void markReported(int _id) {
		// Sets reported to 1 on the row with this _id. An unknown id changes nothing, and errors
		// are only printed.
		InterceptRecordDao recordDao = dao;
		try {
			UpdateBuilder<InterceptRecord, Integer> builder = recordDao
					.getDao().updateBuilder();
			builder.updateColumnValue("reported", 1);
			builder.where().eq("_id", _id);
			builder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases the database helper of the DAO
	 */
	public final void clear() {
		dao.close();
	}

}
