/*
 * Health-check item that finds contacts not yet backed up by the cloud sync app and starts a
 * backup on request. The constructor binds the app's remote task service, and the connection
 * callback stores the IRemoteTaskService proxy that canBackupContacts() and cancel() use. run()
 * calls canBackupContacts() on a one-thread executor with a 5-second limit; only when changes
 * exist does it build a result, deduct 5 points and notify the manager. cancel() registers
 * remoteCallback, starts the backup and adds the 5 points back. init() unbinds the service.
 */
package com.lenovo.safecenter.HealthCheck.item;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lenovo.leos.cloud.sync.remote.aidl.ContactChangeData;
import com.lenovo.leos.cloud.sync.remote.aidl.IRemoteTaskCallback;
import com.lenovo.leos.cloud.sync.remote.aidl.IRemoteTaskService;
import com.lenovo.safecenter.HealthCheck.engine.HealthManager;
import com.lenovo.safecenter.HealthCheck.model.CheckItem;
import com.lenovo.safecenter.HealthCheck.model.CheckResult;
import com.lenovo.safecenter.permission.AppInstallChecker;
import com.lenovo.safecenter.utils.ActivityTracker;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import com.lenovo.safecenter.R;

/**
 * 
 *         修复联系人云备份
 *
 * 
 */
public final class ContactBackupItem extends CheckItem {
	/**
	 * Set only by onServiceConnected. It stays null until the asynchronous bind completes, and
	 * while it is null canBackupContacts() returns false and cancel() starts nothing.
	 */
	private IRemoteTaskService remoteService = null;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder service) {
			remoteService = IRemoteTaskService.Stub.asInterface(service);
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			// Detaches remoteCallback when the service connection is lost.
			try {
				remoteService.unregisterCallback(remoteCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Sum of local added, deleted and changed contacts from the last successful diff, shown in
	 * run()'s content text. For example, 3 added, 1 deleted and 2 changed give 6.
	 */
	private int numCanBackup = 0;
	public final int priority = 5;

	public ContactBackupItem(Context context, HealthManager healthManager) {
		this.context = context;
		this.status = 2;
		this.finished = false;
		this.healthManager = healthManager;

		try {
			Intent intent = new Intent("com.lenovo.leos.cloud.sync.remoteTaskService");
			// Since Android 5 a service intent must name its app.
			intent.setPackage("com.lenovo.leos.cloud.sync");
			// Flag 1 is Context.BIND_AUTO_CREATE, so the bind creates the service if needed.
			// startService also starts it apart from the binding. Any failure is only printed, and
			// remoteService then stays null.
			context.bindService(intent, serviceConnection, 1);
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public final void run() {

		addResult(this.context.getString(R.string.healthcheck_group_system), this.context.getString(R.string.contact_backup_title), healthManager);

		// The single worker keeps the remote calls on another thread, so future.get can limit the
		// wait to 5 seconds.
		ExecutorService executor = Executors.newFixedThreadPool(1);
		Callable<Boolean> task = new Callable<Boolean>() {
			@Override
			public final Boolean call() throws Exception {
				return canBackupContacts();
			}
		};

		Future<Boolean> future = executor.submit(task);
		boolean canbackup;
		try {
			// On interrupt, task failure or timeout, run() returns without adding a result and
			// without calling healthManager.notifyFinished(). shutdownNow interrupts the worker thread.
			canbackup = future.get(5000, TimeUnit.MILLISECONDS).booleanValue();
		} catch (InterruptedException e) {
			e.printStackTrace();
			executor.shutdownNow();
			return;
		} catch (ExecutionException e) {
			e.printStackTrace();
			executor.shutdownNow();
			return;
		} catch (TimeoutException e) {
			e.printStackTrace();
			executor.shutdownNow();
			return;
		}
		executor.shutdownNow();

		// Covers no changes, no bound service and a missing or old cloud app. Nothing is added,
		// and run() returns before notifyFinished.
		if (!canbackup)
			return;

		this.result = new CheckResult();
		this.result.setCode(this.status);
		this.result.setTitle(this.context.getString(R.string.healthcheck_group_system));
		this.result.setTitleDetail(this.context.getString(R.string.contact_backup_title));
		this.result.setContent(context.getString(R.string.contact_backup_count, numCanBackup));
		this.result.setViewType(2);
		this.result.setWeight(3);
		this.result.setOnly(false);
		this.result.setActionDescription(this.context.getString(R.string.contact_backup_action));

		// Matched by addScore(5) in cancel().
		this.healthManager.addScore(-5);
		this.healthManager.addResult(this.result);

		this.healthManager.notifyFinished();

	}

	/**
	 * Returns true only when the cloud sync app is installed at version 3940460 or later, the
	 * service is bound and reports no running task, and the diff succeeded with at least one
	 * change. Every other path returns false, including a thrown exception. numCanBackup is
	 * updated only when the diff succeeded.
	 */
	private boolean canBackupContacts() {
		boolean result = false;
		if (!AppInstallChecker.isInstalled(context, "com.lenovo.leos.cloud.sync")) {
			logDebug("le cloud is no exist");
			return result;
		}
		int versioncode = AppInstallChecker.getVersionCode(context, "com.lenovo.leos.cloud.sync");
		logDebug("versioncode=" + versioncode);
		if (versioncode < 3940460) {
			logDebug("le cloud versioncode <3940460");
			return result;
		}
		try {
			if (remoteService == null) {
				logDebug("mService == null");
			} else {

				// While the service reports a running task, the diff is skipped and false is
				// returned.
				if (!remoteService.isTaskRunning()) {

					ContactChangeData changeData = remoteService.getContactDiff();
					// RESULT_FAILED and NO_RESULT both leave result false; the log texts tie them
					// to a missing login and no Wi-Fi.
					if (changeData.getResult() == ContactChangeData.RESULT_FAILED) {
						logDebug("no login lenovoid ");
					} else if (changeData.getResult() == ContactChangeData.NO_RESULT) {
						logDebug("no wifi connected ");
					} else {
						numCanBackup = (changeData.getLocalAdd() + changeData.getLocalDel() + changeData.getLocalDiff());
						logDebug("changeData.getLocalAdd()=" + changeData.getLocalAdd());
						logDebug("changeData.getLocalDel()=" + changeData.getLocalDel());
						logDebug("changeData.getLocalDiff()=" + changeData.getLocalDiff());

						if (numCanBackup > 0) {
							logDebug("numCanBackup > 0 ");
							result = true;
						} else {
							logDebug("numCanBackup = 0 ");
						}
					}
				} else {
					logDebug("has scan ,please next do it");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public final void init() {
		// The call is wrapped in try/catch because unbindService throws when the connection is not
		// bound, for example after a failed bind or a second init().
		this.result = null;
		if (serviceConnection != null) {
			logDebug("unbindService");
			try {
				context.unbindService(serviceConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public final void reset() {
	}

	@Override
	public final void cancel() {

		this.addResult(null, context.getString(R.string.contact_backup_title), healthManager);
		try {
			// The backup starts only when the service is bound and idle. The callback is
			// registered first so that onFinish can reach it.
			if (remoteService != null)
				if (!remoteService.isTaskRunning()) {
					remoteService.registerCallback(remoteCallback);
					remoteService.startBackupTask();
					ActivityTracker.onFeatureStarted(context);
				} else {
					logDebug("has backup ,please next do it");
				}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// addResult and addScore(5) below run whether or not the backup started and whether or not
		// result is null.
		if (null != result) {
			this.result.setContent(this.context.getString(R.string.contact_backup_started));
			this.result.setViewType(4);
			this.result.setWeight(7);
			this.result.setOnly(false);
			this.result.setActionDescription(context.getString(R.string.action_done));
		}

		this.healthManager.addResult(result);
		
		this.healthManager.addScore(5);
	}

	private IRemoteTaskCallback remoteCallback = new IRemoteTaskCallback.Stub() {


		@Override
		public void onProgress(int id) throws RemoteException {
			logDebug("onProgress id=" + id);
		}

		@Override
		public void onFinish(String finishMessage) throws RemoteException {
			// Unregisters itself once the task ends, so each registration made by cancel() lasts
			// for one task.
			remoteService.unregisterCallback(remoteCallback);
			logDebug("onFinish finishMessage=" + finishMessage);

		}

	};

	@Override
	public final void finish() {
	}

	/**
	 * Writes every message at error level under the HealthSafeBackupContact tag, framed by marker
	 * characters.
	 */
	private static void logDebug(String msg) {
		 Log.e("HealthSafeBackupContact", "###################------ " + msg + "------");
	}
}
