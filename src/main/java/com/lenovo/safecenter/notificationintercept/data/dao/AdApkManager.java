package com.lenovo.safecenter.notificationintercept.data.dao;

import android.content.Context;

import com.j256.ormlite.support.DatabaseConnection;
import com.lenovo.safecenter.notificationintercept.data.AdapkBean;

import java.sql.SQLException;
import java.util.List;

/**
 * Management class for ad apps table
 *
 */
public final class AdApkManager {

	private AdApkDao dao;

	public AdApkManager(Context context) {
		dao = new AdApkDao(context);
	}

	public final void saveAll(List<AdapkBean> list) {
		dao.saveAll(list);
	}

	public final void deleteById(int _id) {
		dao.deleteById(_id);
	}

	/**
	 * Updates all given ad apps in one transaction, rolled back on failure
	 */
	public final void saveInTransaction(List<AdapkBean> list) {
		final AdApkDao adDao = dao;
		DatabaseConnection connection = null;
		try {
			// Every update runs inside this transaction. update catches its own
			// SQLException, so only a failure in beginTransaction or commit reaches the rollback
			// below.
			connection = adDao.beginTransaction();
			for (AdapkBean adapkBean : list) {
				adDao.update(adapkBean);
			}
			adDao.commit(connection);
		} catch (SQLException e) {
			try {
				// connection is still null here if beginTransaction itself threw.
				adDao.rollback(connection);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	public final AdapkBean findByPackage(String pkgname) {
		return dao.findByPackage(pkgname);
	}

	/**
	 * Get ad apps whose column equals the first given value
	 * @param whereField column name
	 * @param values condition values, only the first one is used
	 * @return matching ad apps or null
	 */
	public final List<AdapkBean> queryByField(String whereField,
											  String[] values) {
		String value = null;
		// A null array passes a null value on. An empty array throws
		// ArrayIndexOutOfBoundsException.
		if (values != null) {
			value = values[0];
		}
		return dao.queryByField(whereField, value);
	}

	public final int countInterceptedApps() {
		return dao.countInterceptedApps();
	}

	public final List<AdapkBean> getAllApps() {
		return dao.getAll();
	}

	/**
	 * Queries all package names from ad apps table
	 * @return packages list
	 */
	public final List<String> getAllPackages() {
		return dao.getAllPackages();
	}

	/**
	 * Releases the database helper of the DAO
	 */
	public final void clearAll() {
		dao.close();
	}

}
