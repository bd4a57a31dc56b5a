/*
 * Wraps a NotiAdDao it creates itself and forwards batch save, delete by id, package lookup and
 * full listing to it; clear closes that DAO, and nothing is cached between calls.
 */
package com.lenovo.safecenter.notificationintercept.data.dao;

import android.content.Context;

import com.lenovo.safecenter.notificationintercept.data.NotiAdBean;

import java.util.List;

public final class NotiAdManager {

	private NotiAdDao dao;

	public NotiAdManager(Context context) {
		dao = new NotiAdDao(context);
	}

	public final void saveAll(List<NotiAdBean> list) {
		dao.saveAll(list);
	}

	public final void deleteById(int _id) {
		dao.deleteById(_id);
	}

	public final NotiAdBean findByPackage(String pkgname) {
		return dao.findByPackage(pkgname);
	}

	public final List<NotiAdBean> getAll() {
		return dao.getAll();
	}

	public final void clear() {
		dao.close();
	}
}
