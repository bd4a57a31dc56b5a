/*
 * Health-check item that counts apps allowed to send SMS. When the protection switch from Const is
 * on, run() loads the sendmessage app list through AppDbHelper for the manager's scan type and
 * counts the allowed apps into sentCount. If the list is not empty, it builds a privacy-group
 * result and deducts one point per allowed app. cancel() loads the list again, unchecks every app
 * and adds sentCount points back, so it relies on the count from the last run().
 */
package com.lenovo.safecenter.HealthCheck.item;

import android.content.Context;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.HealthCheck.engine.HealthManager;
import com.lenovo.safecenter.HealthCheck.model.CheckItem;
import com.lenovo.safecenter.HealthCheck.model.CheckResult;
import com.lenovo.safecenter.permission.AppDbHelper;
import com.lenovo.safecenter.util.AppItem;
import com.lenovo.safecenter.utils.AppUtils;
import com.lenovo.safecenter.utils.Const;

import java.util.ArrayList;

/**
 * Checks the apps that may send SMS and counts those allowed to. The score drops by one point per
 * counted app.
 */
public final class SmsBackupItem extends CheckItem {

	/**
	 * Created once in the constructor and used by both run() and cancel().
	 */
	private AppDbHelper smsHelper;
	/**
	 * Set only in run(). It stays 0 if run() skipped the count, so cancel() then adds no points.
	 */
	private int sentCount;
	public final int priority = 1;

	public SmsBackupItem(Context context, HealthManager healthManager) {
		this.context = context;
		this.status = 11;
		this.smsHelper = new AppDbHelper(context);
		this.finished = true;
		this.healthManager = healthManager;
	}

	@Override
	public final void run() {

		this.addResult(this.context.getString(R.string.healthcheck_group_privacy), this.context.getString(R.string.sms_send_title), healthManager);

		AppUtils.init(context);
		boolean on = Const.getProtectTrafficSwitchState();
		if (on) {
			String typePath = "sendmessage";
			ArrayList<AppItem> itemList = this.smsHelper.getAppList(context, typePath, healthManager.getScanType());
			this.sentCount = this.smsHelper.countPrivacyApps(context, itemList);
			int AppSize = itemList.size();
			// An empty list gives no result at all. A non-empty list with no allowed apps gives a
			// passing result with no score change.
			if (AppSize != 0) {
				this.result = new CheckResult();
				this.result.setCode(this.status);
				this.result.setTitle(this.context.getString(R.string.healthcheck_group_privacy));
				this.result.setTitleDetail(this.context.getString(R.string.sms_send_title));
				if (this.sentCount != 0) {
					this.result.setContent(this.context.getString(R.string.sms_send_allowed_count, this.sentCount));
					this.result.setViewType(2);
					this.result.setWeight(3);
					this.result.setOnly(true);
					this.result.setActionDescription(this.context.getString(R.string.sms_send_action));

					// For example, 4 allowed apps cost 4 points. cancel() adds the same amount
					// back.
					this.healthManager.addScore(this.sentCount * -1);
				} else {
					this.result.setContent(this.context.getString(R.string.sms_send_safe));
					this.result.setViewType(5);
					this.result.setWeight(9);
					this.result.setOnly(true);
					this.result.setActionDescription(this.context.getString(R.string.action_done));
				}

				this.healthManager.addResult(this.result);
			}
		}

		this.healthManager.notifyFinished();
	}

	@Override
	public final void cancel() {
		String typePath = "sendmessage";
		// The list is loaded again rather than reused, using the scan type at the time cancel()
		// runs.
		ArrayList<AppItem> itemList = this.smsHelper.getAppList(context, typePath, healthManager.getScanType());
		// Passing false marks every listed app unchecked.
		this.smsHelper.setAppsChecked(context, itemList, false);

		this.addResult(null, this.context.getString(R.string.sms_send_blocking), healthManager);

		if (null != this.result) {
			this.result.setContent(this.context.getString(R.string.sms_send_blocked_count, this.sentCount));
			this.result.setViewType(4);
			this.result.setWeight(7);
			// Unlike in run(), the changed result has only set to false.
			this.result.setOnly(false);
			this.result.setActionDescription(this.context.getString(R.string.action_done));
		}

		this.healthManager.addResult(this.result);

		this.healthManager.addScore(this.sentCount);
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
