/*
 * Counts the enabled apps on the boot-completed list and turns that count into one health-check
 * result with status code 7. run() builds the result and hands it to the health manager. finish()
 * reports the status and posts the page request. reset() rewrites the same result object once the
 * count has fallen to zero. init() clears that shared result field, so a reset() between init()
 * and the next run() does nothing.
 */
package com.lenovo.safecenter.HealthCheck.item;

import android.content.Context;

import com.lenovo.performancecenter.autorun.AutoRunApp;
import com.lenovo.performancecenter.autorun.AutoRunManager;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.HealthCheck.engine.HealthManager;
import com.lenovo.safecenter.HealthCheck.model.CheckItem;
import com.lenovo.safecenter.HealthCheck.model.CheckResult;
import com.lenovo.safecenter.HealthCheck.model.Notice;

import galdevio.event.EventBus;

/**
 * Boot speed: apps that start at boot slow it down. They are a warning for the user to handle on
 * the boot speed page (finish()); reset() checks again when the user comes back.
 */
public final class ScanItemForKey7 extends CheckItem {

	public ScanItemForKey7(Context context, HealthManager healthManager) {
		this.context = context;
		this.status = 7;
		this.finished = false;
		this.healthManager = healthManager;
	}

	/**
	 * Only enabled entries are counted, so a boot app the user has disabled is ignored. A new
	 * AutoRunManager is made on every call, so run() and reset() each see the current list.
	 */
	private int countBootApps() {
		int count = 0;
		for (AutoRunApp app : new AutoRunManager(this.context).getBootCompletedApps()) {
			if (app.isEnabled()) {
				count++;
			}
		}
		return count;
	}

	@Override
	public final void run() {
		this.addResult(this.context.getString(R.string.healthcheck_group_system), this.context.getString(R.string.boot_speed_title), healthManager);

		int bootApps = countBootApps();
		this.result = new CheckResult();
		this.result.setCode(this.status);
		this.result.setTitle(this.context.getString(R.string.healthcheck_group_system));
		this.result.setTitleDetail(this.context.getString(R.string.boot_speed_title));
		// Zero apps gives the passed look (view type 5, weight 9). Any other count, e.g. 3, gives
		// view type 3, weight 5 and the number 3 in the message. No score is taken off in either
		// case.
		if (bootApps == 0) {
			this.result.setContent(this.context.getString(R.string.boot_speed_ok));
			this.result.setViewType(5);
			this.result.setWeight(9);
			this.result.setActionDescription(this.context.getString(R.string.action_done));
		} else {
			this.result.setContent(this.context.getString(R.string.boot_speed_apps, bootApps));
			this.result.setViewType(3);
			this.result.setWeight(5);
			this.result.setActionDescription(this.context.getString(R.string.boot_speed_action));
		}
		this.result.setOnly(false);
		this.healthManager.addResult(this.result);
		this.healthManager.notifyFinished();
	}

	@Override
	public final void finish() {
		this.healthManager.updateStatus(this.status);
		EventBus.getDefault().post(new Notice(Notice.NoticeType.SHOW_BOOT_SPEED_PAGE));
	}

	@Override
	public final void reset() {
		// Needs both a current count of zero and a result left by run(). View type 4 and weight 7
		// differ from run()'s passed values (5 and 9), so a result fixed after the check stays
		// distinct from one that passed at once.
		if (countBootApps() == 0 && this.result != null) {
			this.result.setContent(this.context.getString(R.string.boot_speed_ok));
			this.result.setViewType(4);
			this.result.setWeight(7);
			this.result.setActionDescription(this.context.getString(R.string.action_done));
			this.healthManager.addResult(this.result);
			this.healthManager.notifyReset();
		}
	}

	@Override
	public final void cancel() {
	}

	@Override
	public final void init() {
		this.result = null;
	}
}
