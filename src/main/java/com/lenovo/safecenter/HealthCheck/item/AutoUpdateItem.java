/*
 * Health-check item for the auto-update switch. run() reads the setting through UpdateLabUtils,
 * builds one system-group CheckResult, deducts 2 points when the switch is off, and notifies the
 * manager. cancel() turns auto-update on, changes the stored result to its enabled form and adds
 * the 2 points back. init() clears the result so that the next run() builds a new one.
 */
package com.lenovo.safecenter.HealthCheck.item;

import android.content.Context;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.HealthCheck.engine.HealthManager;
import com.lenovo.safecenter.HealthCheck.model.CheckItem;
import com.lenovo.safecenter.HealthCheck.model.CheckResult;
import com.lenovo.safecenter.utils.updateLab.UpdateLabUtils;

/**
 * 
 *         自动更新
 * 
 */
public final class AutoUpdateItem extends CheckItem {
	public final int priority = 2;

	public AutoUpdateItem(Context context, HealthManager healthManager) {
		this.context = context;
		this.status = 20;
		this.finished = false;
		this.healthManager = healthManager;
	}

	@Override
	public final void run() {

		// Reports the group and title through the inherited addResult before the check starts.
		// cancel() calls the same helper with a null group.
		this.addResult(this.context.getString(R.string.healthcheck_group_system), this.context.getString(R.string.auto_update_title), healthManager);

		this.result = new CheckResult();
		this.result.setCode(this.status);
		this.result.setTitle(this.context.getString(R.string.healthcheck_group_system));
		this.result.setTitleDetail(this.context.getString(R.string.auto_update_title));
		boolean on = UpdateLabUtils.isAutoUpdate(context);
		if (on) {
			this.result.setContent(this.context.getString(R.string.auto_update_enabled));
			this.result.setViewType(5);
			this.result.setWeight(9);
			this.result.setOnly(false);
			this.result.setActionDescription(this.context.getString(R.string.action_done));
		} else {
			this.result.setContent(this.context.getString(R.string.auto_update_disabled));
			this.result.setViewType(2);
			this.result.setWeight(3);
			this.result.setOnly(false);
			this.result.setActionDescription(this.context.getString(R.string.action_enable_auto_update));

			// This deduction is matched by addScore(2) in cancel(), so fixing the item restores
			// the score.
			this.healthManager.addScore(-2);
		}

		this.healthManager.addResult(this.result);

		this.healthManager.notifyFinished();
	}

	@Override
	public final void cancel() {

		// Enables auto-update and resets the update state to 0 before the result is changed. The
		// result keeps the code, title and detail that run() set, and only its content, view type,
		// weight and action change.
		UpdateLabUtils.setAutoUpdate(true, context);
		UpdateLabUtils.setUpdateState(0, context);

		this.addResult(null, this.context.getString(R.string.auto_update_enabled), healthManager);

		// result is null when init() ran after run() or run() never ran. The score is still raised
		// by 2 in that case.
		if (null != this.result) {
			this.result.setContent(this.context.getString(R.string.auto_update_enabled));
			this.result.setViewType(4);
			this.result.setWeight(7);
			this.result.setOnly(false);
			this.result.setActionDescription(this.context.getString(R.string.action_done));
		}

		this.healthManager.addResult(this.result);

		this.healthManager.addScore(2);
	}

	@Override
	public final void init() {
		this.result = null;
	}

	@Override
	public final void reset() {
	}

	@Override
	public final void finish() {
	}
}
