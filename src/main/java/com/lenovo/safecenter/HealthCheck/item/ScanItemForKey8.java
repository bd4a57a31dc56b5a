package com.lenovo.safecenter.HealthCheck.item;

import android.content.Context;
import android.provider.Settings;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.HealthCheck.engine.HealthManager;
import com.lenovo.safecenter.HealthCheck.model.CheckItem;
import com.lenovo.safecenter.HealthCheck.model.CheckResult;

/**
 * App install: installing apps from unknown sources costs 5 points; cancel() turns it off and
 * gives them back.
 */
public final class ScanItemForKey8 extends CheckItem {

	public ScanItemForKey8(Context context, HealthManager healthManager) {
		this.context = context;
		this.status = 8;
		this.finished = false;
		this.healthManager = healthManager;
	}

	@Override
	public final void run() {
		this.addResult(this.context.getString(R.string.healthcheck_group_system), this.context.getString(R.string.label_app_install), healthManager);

		this.result = new CheckResult();
		this.result.setCode(this.status);
		this.result.setTitle(this.context.getString(R.string.healthcheck_group_system));
		this.result.setTitleDetail(this.context.getString(R.string.label_app_install));
		this.result.setOnly(false);
		if (Settings.Secure.getInt(this.context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1) {
			this.result.setContent(this.context.getString(R.string.unknown_sources_on));
			this.result.setViewType(2);
			this.result.setWeight(3);
			this.result.setActionDescription(this.context.getString(R.string.unknown_sources_action));
			this.healthManager.addScore(-5);
		} else {
			this.result.setContent(this.context.getString(R.string.unknown_sources_off));
			this.result.setViewType(5);
			this.result.setWeight(9);
			this.result.setActionDescription(this.context.getString(R.string.action_done));
		}
		this.healthManager.addResult(this.result);
		this.healthManager.notifyFinished();
	}

	@Override
	public final void cancel() {
		Settings.Secure.putInt(this.context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);

		this.addResult(null, this.context.getString(R.string.unknown_sources_off), healthManager);

		if (null != this.result) {
			this.result.setContent(this.context.getString(R.string.unknown_sources_off));
			this.result.setViewType(4);
			this.result.setWeight(7);
			this.result.setActionDescription(this.context.getString(R.string.action_done));
		}
		this.healthManager.addResult(this.result);
		this.healthManager.addScore(5);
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
