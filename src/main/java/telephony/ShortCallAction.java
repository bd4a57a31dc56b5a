/*
 * Chain action for very short calls to numbers longer than two characters. With includeMissedCalls
 * set it takes any log type except 2, otherwise only type 1, and it always requires a duration of
 * at most 5.
 */
package telephony;

import com.tencent.tmsecure.module.aresengine.CallLogEntity;

class ShortCallAction extends FilterChain.CallAction {
	final InterceptorManager.CallInterceptor interceptor;

	ShortCallAction(InterceptorManager.CallInterceptor interceptor) {
		this.interceptor = interceptor;
	}

	@Override
	boolean filter() {
		CallLogEntity entity = (CallLogEntity) getData();
		String phoneNum = entity.phonenum;
		// For example, "12345" with type 1 and duration 3 matches whether or not
		// includeMissedCalls is set.
		boolean isShortCall = (phoneNum != null && phoneNum.length() > 2)
				? (this.interceptor.includeMissedCalls ? entity.type != 2 : entity.type == 1) & entity.duration <= 5L
				: false;
		return isShortCall;
	}

	@Override
	void execute() {
		// Unlike the other actions, no callHandler is passed on.
		InterceptorManager.CallInterceptor.access$400(this.interceptor, this, null, false, false);
	}
}
