/*
 * Bound service that hands out, through a binder stub, the package names of all application rows
 * marked with state 1. Each remote call opens a DAO on the service's context, runs the whitelist
 * query, closes the DAO and copies the package names into a new list in query order.
 */
package com.lenovo.performancecenter.framework;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.performancecenter.db.PerformanceAppInfo;
import com.lenovo.performancecenter.db.PerformanceDbHelper;
import com.lenovo.performancecenter.db.dao.PerformanceAppInfoDao;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class CustomerWhiteListService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets the same binder instance, so all clients share one stub.
		return binder;
	}

	private final ICustomerWhiteListService.Stub binder = new ICustomerWhiteListService.Stub() {
		@Override
		public List<String> getCustomerWhiteList() throws RemoteException {
			// A new list is built on each call, so callers never share or see each other's
			// results.
			List<String> customerWhite = new ArrayList<String>();
			SoftReference<Context> mSoftReference = new SoftReference<Context>(
					CustomerWhiteListService.this);
			Context mContext = mSoftReference.get();
			PerformanceAppInfoDao mDao = new PerformanceAppInfoDao(mContext,
					PerformanceDbHelper.class, PerformanceAppInfo.class);
			List<PerformanceAppInfo> applicationsList = mDao
					.getWhiteListApps();
			// Closed before the results are read. The returned entities are already in memory, so
			// the loop needs no open connection.
			mDao.close();
			for (PerformanceAppInfo appInfo : applicationsList) {
				customerWhite.add(appInfo.getPkgName());
			}
			return customerWhite;
		}
	};
}
