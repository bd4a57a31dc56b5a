/*
 * Chain action for short calls of log type 3: it measures the time from the call's date to an end
 * time given as the first parameter and, if the call qualifies, saves that time as the duration
 * and forwards the call.
 */
package telephony;

import com.tencent.tmsecure.module.aresengine.CallLogEntity;

class MissedCallAction extends FilterChain.CallAction {
	final InterceptorManager.CallInterceptor interceptor;
	private final int shortCallLimitMs = 8000;

	MissedCallAction(InterceptorManager.CallInterceptor interceptor) {
		this.interceptor = interceptor;
	}

	@Override
	boolean filter() {
		boolean isShortCall;
		// The first parameter must be a Long end time; any other type makes this cast throw.
		long callEndTime = ((Long) getParams()[0]).longValue();
		CallLogEntity callLog = (CallLogEntity) getData();
		long callDuration = callEndTime - callLog.date;
		// When the interceptor provides a shortCallChecker, it alone decides, and the built-in
		// rule below is skipped.
		if (this.interceptor.shortCallChecker != null) {
			isShortCall = this.interceptor.shortCallChecker.isShortCall(callLog, callDuration);
		} else {
			// For example, with a date of 1000 and an end time of 7500 the elapsed time is 6500,
			// which is within 8000, so the call qualifies if the other conditions also hold.
			isShortCall = !this.interceptor.includeMissedCalls && getState() == 2 && callLog.type == 3
					&& callLog.duration <= 8000L && callEndTime - callLog.date <= 8000L;
		}
		return isShortCall;
	}

	@Override
	void execute() {
		CallLogEntity entity = (CallLogEntity) getData();
		// The duration is overwritten before forwarding, so the interceptor sees the measured time
		// and not the logged one.
		entity.duration = ((Long) getParams()[0]).longValue() - entity.date;
		this.interceptor.telephony.cancelMissCall();
		InterceptorManager.CallInterceptor.access$400(this.interceptor, this, this.interceptor.callHandler, true, false);
	}
}
