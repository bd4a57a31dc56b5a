/*
 * run() counts the virus apps in AntivirusDb and either passes or asks the user to act, taking
 * points off the shared score. finish() marks the item as waiting and posts a KILL_VIRUS notice
 * for the panel to open a page. HealthManager.resume() then calls reset(), which counts again.
 */
package com.lenovo.safecenter.HealthCheck.item;

import android.content.Context;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.HealthCheck.engine.HealthManager;
import com.lenovo.safecenter.HealthCheck.model.CheckItem;
import com.lenovo.safecenter.HealthCheck.model.CheckResult;
import com.lenovo.safecenter.HealthCheck.model.Notice;
import com.lenovo.safecenter.antivirus.db.AntivirusDb;

import galdevio.event.EventBus;

/**
 * Viruses: apps the virus scan recorded as viruses cost 10 points each; the user removes them on
 * the antivirus page (finish()), and reset() gives the points back once none is left.
 */
public final class ScanItemForKey14 extends CheckItem {
	/**
	 * Kept from run() so that reset() returns exactly the points that were taken.
	 */
	private int virusCount = 0;

	public ScanItemForKey14(Context context, HealthManager healthManager) {
		this.context = context;
		this.status = 14;
		this.finished = false;
		this.healthManager = healthManager;
	}

	private int countViruses() {
		// Called first so the instance exists before the static getVirusApps runs.
		AntivirusDb.getInstance(this.context);
		return AntivirusDb.getVirusApps().size();
	}

	@Override
	public final void run() {
		this.addResult(this.context.getString(R.string.healthcheck_group_system), this.context.getString(R.string.kill_virus), healthManager);

		this.virusCount = countViruses();
		this.result = new CheckResult();
		this.result.setCode(this.status);
		this.result.setTitle(this.context.getString(R.string.healthcheck_group_system));
		this.result.setTitleDetail(this.context.getString(R.string.kill_virus));
		this.result.setOnly(false);
		if (this.virusCount == 0) {
			this.result.setContent(this.context.getString(R.string.virus_none));
			this.result.setViewType(5);
			this.result.setWeight(9);
			this.result.setActionDescription(this.context.getString(R.string.action_done));
		} else {
			this.result.setContent(this.context.getString(R.string.virus_count, this.virusCount));
			// View type 3 lists the result under needs-the-user, with the kill-virus action.
			this.result.setViewType(3);
			this.result.setWeight(5);
			this.result.setActionDescription(this.context.getString(R.string.kill_virus));
			// Three viruses cost -30.
			this.healthManager.addScore(this.virusCount * -10);
		}
		this.healthManager.addResult(this.result);
		this.healthManager.notifyFinished();
	}

	@Override
	public final void finish() {
		// Marked before the notice is posted, so coming back triggers reset().
		this.healthManager.updateStatus(this.status);
		EventBus.getDefault().post(new Notice(Notice.NoticeType.KILL_VIRUS));
	}

	@Override
	public final void reset() {
		// With viruses left nothing changes and the key stays waiting; after stop() there is no
		// result to update.
		if (countViruses() == 0 && this.result != null) {
			this.result.setContent(this.context.getString(R.string.virus_none));
			this.result.setViewType(4);
			this.result.setWeight(7);
			this.result.setActionDescription(this.context.getString(R.string.action_done));
			this.healthManager.addResult(this.result);
			this.healthManager.addScore(this.virusCount * 10);
			// Zeroed so a later reset can't give the points back twice.
			this.virusCount = 0;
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
