/*
 * Health-check item for the safe input method. run() asks AppUtils for the feature state, and only
 * when it is 1 does it build a privacy-group result from the system setting safeinputmethod_on,
 * deducting 8 points when that setting is not 1. cancel() writes 1 to the setting, changes the
 * result and adds the 8 points back. Unlike the other items here except SmsBackupItem, it starts
 * with finished set to true.
 */
package com.lenovo.safecenter.HealthCheck.item;

import android.content.Context;
import android.provider.Settings;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.HealthCheck.engine.HealthManager;
import com.lenovo.safecenter.HealthCheck.model.CheckItem;
import com.lenovo.safecenter.HealthCheck.model.CheckResult;
import com.lenovo.safecenter.utils.AppUtils;

/**
 * 
 *         安全输入法
 * 
 */
public final class SafeInputMethodItem extends CheckItem {
	public final int priority = 8;

	public SafeInputMethodItem(Context context, HealthManager healthManager) {
		this.context = context;
		this.status = 17;
		this.finished = true;
		this.healthManager = healthManager;
	}

	@Override
	public final void run() {

		this.addResult(this.context.getString(R.string.healthcheck_group_privacy), this.context.getString(R.string.safe_input_title), healthManager);

		AppUtils.init(context);
		// Any state other than 1 skips the result and the score change, but the manager is still
		// notified.
		int on = AppUtils.getSafeInputState();
		if (on == 1) {
			this.result = new CheckResult();
			this.result.setCode(this.status);
			this.result.setTitle(this.context.getString(R.string.healthcheck_group_privacy));
			this.result.setTitleDetail(this.context.getString(R.string.safe_input_title));
			// A missing setting reads as the default 0 and so counts as disabled.
			if (Settings.System.getInt(context.getContentResolver(), "safeinputmethod_on", 0) == 1) {
				this.result.setContent(this.context.getString(R.string.safe_input_enabled));
				this.result.setViewType(5);
				this.result.setWeight(9);
				this.result.setOnly(true);
				this.result.setActionDescription(this.context.getString(R.string.action_done));
			} else {
				this.result.setContent(this.context.getString(R.string.safe_input_disabled) + context.getString(R.string.suggest_enable));
				this.result.setViewType(2);
				this.result.setWeight(3);
				this.result.setOnly(true);
				this.result.setActionDescription(this.context.getString(R.string.action_enable));

				this.healthManager.addScore(-8);
			}

			this.healthManager.addResult(this.result);
		}

		this.healthManager.notifyFinished();
	}

	@Override
	public final void cancel() {
		// Writes the system setting directly. putInt throws when the app lacks permission to write
		// system settings.
		Settings.System.putInt(context.getContentResolver(), "safeinputmethod_on", 1);

		this.addResult(null, this.context.getString(R.string.safe_input_enabling), healthManager);

		if (null != this.result) {
			this.result.setContent(this.context.getString(R.string.safe_input_enabled));
			this.result.setViewType(4);
			this.result.setWeight(7);
			this.result.setOnly(true);
			this.result.setActionDescription(this.context.getString(R.string.action_enable));
		}

		this.healthManager.addResult(this.result);

		// Matches the -8 from run().
		this.healthManager.addScore(8);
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
