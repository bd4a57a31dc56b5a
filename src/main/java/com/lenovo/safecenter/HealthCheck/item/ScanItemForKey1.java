/*
 * Counts the installed apps that lack the system flag and reports the number as a result that
 * always lands in the passed list. It has nothing to fix, so cancel, reset and finish do nothing.
 */
package com.lenovo.safecenter.HealthCheck.item;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.HealthCheck.engine.HealthManager;
import com.lenovo.safecenter.HealthCheck.model.CheckItem;
import com.lenovo.safecenter.HealthCheck.model.CheckResult;

/**
 * Software manager: reports how many apps the user has installed. It never changes the score.
 */
public final class ScanItemForKey1 extends CheckItem {

	public ScanItemForKey1(Context context, HealthManager healthManager) {
		this.context = context;
		this.status = 1;
		this.finished = false;
		this.healthManager = healthManager;
	}

	@Override
	public final void run() {
		this.addResult(this.context.getString(R.string.healthcheck_group_system), this.context.getString(R.string.label_soft_manager), healthManager);

		int userApps = 0;
		for (ApplicationInfo info : this.context.getPackageManager().getInstalledApplications(0)) {
			// Updated system apps keep FLAG_SYSTEM, so they are not counted.
			if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				userApps++;
			}
		}
		this.result = new CheckResult();
		this.result.setCode(this.status);
		this.result.setTitle(this.context.getString(R.string.healthcheck_group_system));
		this.result.setTitleDetail(this.context.getString(R.string.label_soft_manager));
		this.result.setContent(this.context.getString(R.string.soft_manager_count, userApps));
		// View type 5 falls to list type 9 (passed) in HealthManager.typeOf.
		this.result.setViewType(5);
		this.result.setWeight(9);
		this.result.setOnly(false);
		this.result.setActionDescription(this.context.getString(R.string.action_done));
		this.healthManager.addResult(this.result);
		// Moves the shared progress one step, as the other items do at the end of run().
		this.healthManager.notifyFinished();
	}

	@Override
	public final void cancel() {
	}

	@Override
	public final void init() {
		// Called from stop(): the result is dropped along with the manager's.
		this.result = null;
	}

	@Override
	public final void reset() {
	}

	@Override
	public final void finish() {
	}
}
