/*
 * Health-check item that always passes. run() adds one system-group result showing the version
 * text, leaves the score unchanged and notifies the manager. cancel(), reset() and finish() do
 * nothing, and init() clears the result.
 */
package com.lenovo.safecenter.HealthCheck.item;

import android.content.Context;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.HealthCheck.engine.HealthManager;
import com.lenovo.safecenter.HealthCheck.model.CheckItem;
import com.lenovo.safecenter.HealthCheck.model.CheckResult;

public final class NoticeItem extends CheckItem {

	public NoticeItem(Context context, HealthManager healthManager) {
		this.context = context;
		this.status = 15;
		this.finished = false;
		this.healthManager = healthManager;
	}

	@Override
	public final void run() {

		this.addResult(this.context.getString(R.string.healthcheck_group_system), this.context.getString(R.string.notice_title), healthManager);

		this.result = new CheckResult();
		this.result.setCode(this.status);
		this.result.setTitle(context.getString(R.string.healthcheck_group_system));
		this.result.setTitleDetail(context.getString(R.string.notice_title));
		// The content joins the version prefix string and the version string, both taken from
		// resources.
		this.result.setContent(this.context.getString(R.string.notice_version_prefix) + this.context.getString(R.string.notice_version));
		this.result.setViewType(5);
		this.result.setWeight(9);
		this.result.setOnly(false);
		this.result.setActionDescription(this.context.getString(R.string.action_done));

		this.healthManager.addResult(this.result);

		this.healthManager.notifyFinished();

	}

	@Override
	public final void cancel() {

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
