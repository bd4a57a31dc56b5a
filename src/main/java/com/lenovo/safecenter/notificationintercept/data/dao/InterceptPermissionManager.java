/*
 * Owns one InterceptPermissionDao and forwards every call to it without logic of its own; clear
 * closes that DAO.
 */
package com.lenovo.safecenter.notificationintercept.data.dao;

import android.content.Context;

import com.lenovo.safecenter.notificationintercept.data.InterceptPermission;

import java.util.List;

public final class InterceptPermissionManager {

	private InterceptPermissionDao dao;
	public InterceptPermissionManager(Context context) {
		dao = new InterceptPermissionDao(context);
	}

	public final void save(InterceptPermission t) {
		dao.insert(t);
	}

	public final void saveAll(List<InterceptPermission> list) {
		dao.saveAll(list);
	}

	public final void deleteById(int _id) {
		dao.deleteById(_id);
	}

	/**
	 * The row count returned by the DAO is dropped, so a caller can't tell whether any row with
	 * that id was changed.
	 */
	public final void update(InterceptPermission t) {
		dao.update(t);
	}

	public final InterceptPermission findByPackage(String packagename) {
		return dao.findByPackage(packagename);
	}

	public final List<InterceptPermission> getAll() {
		return dao.getAll();
	}

	public final List<InterceptPermission> getAdAppPermissions() {
		return dao.getAdAppPermissions();
	}

	/**
	 * Releases the database helper of the DAO
	 */
	public final void clear() {
		dao.close();
	}
}
