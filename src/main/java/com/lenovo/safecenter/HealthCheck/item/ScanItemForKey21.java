/*
 * Reads the used-memory percent from MemoryReader and reports it, passing below 80% and otherwise
 * asking the user to act; this item never changes the score. finish() marks it as waiting and
 * opens the accelerate page. reset(), run from HealthManager.resume(), reads the memory again.
 */
package com.lenovo.safecenter.HealthCheck.item;

import android.content.Context;
import android.content.Intent;

import com.lenovo.performancecenter.memory.MemoryReader;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.HealthCheck.engine.HealthManager;
import com.lenovo.safecenter.HealthCheck.model.CheckItem;
import com.lenovo.safecenter.HealthCheck.model.CheckResult;

/**
 * Phone speed: with 80% or more of the memory in use the phone is slow; the user frees it on the
 * accelerate page (finish()), and reset() checks again when the user comes back.
 */
public final class ScanItemForKey21 extends CheckItem {
	/**
	 * 79% passes and 80% is slow.
	 */
	private static final int SLOW_PERCENT = 80;

	public ScanItemForKey21(Context context, HealthManager healthManager) {
		this.context = context;
		this.status = 21;
		this.finished = false;
		this.healthManager = healthManager;
	}

	/** The memory check needs the device's memory figures. */
	public static boolean isSupported(Context context) {
		// Supported only when the total memory reads above 0.
		return MemoryReader.getTotalMemory2() > 0;
	}

	@Override
	public final void run() {
		this.addResult(this.context.getString(R.string.healthcheck_group_system), this.context.getString(R.string.memory_title), healthManager);

		int used = MemoryReader.getUsedPercent();
		this.result = new CheckResult();
		this.result.setCode(this.status);
		this.result.setTitle(this.context.getString(R.string.healthcheck_group_system));
		this.result.setTitleDetail(this.context.getString(R.string.memory_title));
		this.result.setContent(this.context.getString(R.string.memory_used, used));
		this.result.setOnly(false);
		if (used < SLOW_PERCENT) {
			this.result.setViewType(5);
			this.result.setWeight(9);
			this.result.setActionDescription(this.context.getString(R.string.action_done));
		} else {
			// View type 3 lists the result under needs-the-user with the accelerate action; no
			// points are taken.
			this.result.setViewType(3);
			this.result.setWeight(5);
			this.result.setActionDescription(this.context.getString(R.string.accelerate_start));
		}
		this.healthManager.addResult(this.result);
		this.healthManager.notifyFinished();
	}

	@Override
	public final void finish() {
		// Marked before the page opens, so returning triggers reset().
		this.healthManager.updateStatus(this.status);
		Intent intent = new Intent().setClassName(this.context, "com.lenovo.performancecenter.performance.PhoneAccelerateActivity");
		// Starting an Activity from a non-Activity context needs NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.context.startActivity(intent);
	}

	@Override
	public final void reset() {
		int used = MemoryReader.getUsedPercent();
		// At 80% or more, or with no result after stop(), nothing changes; the key stays waiting
		// while memory is still high.
		if (used < SLOW_PERCENT && this.result != null) {
			this.result.setContent(this.context.getString(R.string.memory_used, used));
			// View type 4 moves the result to the fixed list (type 7).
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
