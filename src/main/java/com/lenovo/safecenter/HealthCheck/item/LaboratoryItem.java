/*
 * Health-check item for the lab feature switch. On SDK levels from Ice Cream Sandwich up, run()
 * reads the switch through AppUtils, builds a system-group result and deducts 8 points when the
 * switch is off. On older levels it adds no result but still notifies the manager. cancel() starts
 * LabManager, changes the result to its enabled form and adds the 8 points back.
 */
package com.lenovo.safecenter.HealthCheck.item;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.HealthCheck.engine.HealthManager;
import com.lenovo.safecenter.HealthCheck.model.CheckItem;
import com.lenovo.safecenter.HealthCheck.model.CheckResult;
import com.lenovo.safecenter.Laboratory.LabManager;
import com.lenovo.safecenter.utils.AppUtils;
import com.lenovo.safecenter.utils.Const;

/**
 * 
 *         实验室
 * 
 */
public final class LaboratoryItem extends CheckItem {
	public final int priority = 8;

	public LaboratoryItem(Context context, HealthManager healthManager) {
		this.context = context;
		this.status = 16;
		this.finished = false;
		this.healthManager = healthManager;
	}

	@Override
	public final void run() {

		this.addResult(this.context.getString(R.string.healthcheck_group_system), this.context.getString(R.string.laboratory_title), healthManager);

		// Below API level 14 no result is built and the score is left unchanged.
		if (Const.SDK_VERSION >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			this.result = new CheckResult();
			this.result.setCode(this.status);
			this.result.setTitle(this.context.getString(R.string.healthcheck_group_system));
			this.result.setTitleDetail(this.context.getString(R.string.laboratory_title));

			// AppUtils.init is called before isLabEnabled, in the same order the other items use
			// before their AppUtils queries.
			AppUtils.init(context);
			boolean on = AppUtils.isLabEnabled();
			if (on) {
				this.result.setContent(this.context.getString(R.string.laboratory_enabled));
				this.result.setViewType(5);
				this.result.setWeight(9);
				this.result.setOnly(false);
				this.result.setActionDescription(this.context.getString(R.string.action_done));
			} else {
				this.result.setContent(this.context.getString(R.string.laboratory_disabled) + context.getString(R.string.suggest_enable));
				this.result.setViewType(2);
				this.result.setWeight(3);
				this.result.setOnly(false);
				this.result.setActionDescription(this.context.getString(R.string.action_enable));

				this.healthManager.addScore(-8);
			}

			this.healthManager.addResult(this.result);

		}

		this.healthManager.notifyFinished();
	}

	@Override
	public final void cancel() {
		// Looper.prepare gives the calling thread a message queue before LabManager starts.
		// Android allows it only once per thread, so cancel() expects a thread that has no Looper
		// yet.
		Looper.prepare();
		LabManager.getInstance(context).start();

		this.addResult(null, this.context.getString(R.string.laboratory_enabling), healthManager);

		if (null != this.result) {
			this.result.setContent(this.context.getString(R.string.laboratory_enabled));
			this.result.setViewType(4);
			this.result.setWeight(7);
			this.result.setOnly(false);
			this.result.setActionDescription(this.context.getString(R.string.action_done));
		}

		this.healthManager.addResult(this.result);

		// Adds back the 8 points that run() deducted for a disabled switch.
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
