/*
 * Checks one on/off system setting and reports it as a health-check result whose score depends on
 * that setting. A subclass supplies its own status code and strings through the package-private
 * constructor, and overrides isOn() and turnOff(). It then reuses the same run() and cancel()
 * flow. cancel() edits the result object that run() created, so the shown result is only updated
 * when run() came first; init() drops that object.
 */
package com.lenovo.safecenter.HealthCheck.item;

import android.content.Context;
import android.provider.Settings;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.HealthCheck.engine.HealthManager;
import com.lenovo.safecenter.HealthCheck.model.CheckItem;
import com.lenovo.safecenter.HealthCheck.model.CheckResult;

/**
 * App install: installing apps from unknown sources costs 5 points; cancel() turns it off and
 * gives them back. Other switches of the system settings are checked the same way by subclasses.
 */
public class ScanItemForKey8 extends CheckItem {
	/**
	 * String resource ids for the item label, the messages for the setting being on and off, and
	 * the action text shown while the setting is on.
	 */
	private final int labelRes, onRes, offRes, actionRes;

	public ScanItemForKey8(Context context, HealthManager healthManager) {
		this(context, healthManager, 8, R.string.label_app_install, R.string.unknown_sources_on,
				R.string.unknown_sources_off, R.string.unknown_sources_action);
	}

	/**
	 * Package-private so that subclasses in this package can pass their own values. The status is
	 * also used as the result's code.
	 */
	ScanItemForKey8(Context context, HealthManager healthManager, int status, int labelRes, int onRes,
			int offRes, int actionRes) {
		this.context = context;
		this.status = status;
		this.finished = false;
		this.healthManager = healthManager;
		this.labelRes = labelRes;
		this.onRes = onRes;
		this.offRes = offRes;
		this.actionRes = actionRes;
	}

	/**
	 * Reads the value with a default of 0, so an unset value counts as off. Only the value 1
	 * counts as on.
	 */
	boolean isOn() {
		return Settings.Secure.getInt(this.context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
	}

	void turnOff() {
		Settings.Secure.putInt(this.context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
	}

	@Override
	public final void run() {
		this.addResult(this.context.getString(R.string.healthcheck_group_system), this.context.getString(labelRes), healthManager);

		this.result = new CheckResult();
		this.result.setCode(this.status);
		this.result.setTitle(this.context.getString(R.string.healthcheck_group_system));
		this.result.setTitleDetail(this.context.getString(labelRes));
		this.result.setOnly(false);
		// On gives the warning look (view type 2, weight 3) and takes 5 points off the score. Off
		// gives the passed look (view type 5, weight 9) and leaves the score unchanged.
		if (isOn()) {
			this.result.setContent(this.context.getString(onRes));
			this.result.setViewType(2);
			this.result.setWeight(3);
			this.result.setActionDescription(this.context.getString(actionRes));
			this.healthManager.addScore(-5);
		} else {
			this.result.setContent(this.context.getString(offRes));
			this.result.setViewType(5);
			this.result.setWeight(9);
			this.result.setActionDescription(this.context.getString(R.string.action_done));
		}
		this.healthManager.addResult(this.result);
		this.healthManager.notifyFinished();
	}

	@Override
	public final void cancel() {
		// Writes the setting first. It then switches the result to the fixed look (type 4, weight
		// 7) and adds 5 points, so a run() that took 5 off ends with a net change of 0.
		turnOff();

		this.addResult(null, this.context.getString(offRes), healthManager);

		// result is null when cancel() follows init() without a run(); the content update is
		// skipped then.
		if (null != this.result) {
			this.result.setContent(this.context.getString(offRes));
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
