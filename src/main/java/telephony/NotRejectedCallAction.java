/*
 * Chain action that matches any call whose log type is not 2 unless the state is 3, and forwards
 * it with the callHandler; the first flag is true only in state 1.
 */
package telephony;

import com.tencent.tmsecure.module.aresengine.CallLogEntity;

class NotRejectedCallAction extends FilterChain.CallAction {
	final InterceptorManager.CallInterceptor interceptor;

	NotRejectedCallAction(InterceptorManager.CallInterceptor interceptor) {
		this.interceptor = interceptor;
	}

	@Override
	boolean filter() {
		return (((CallLogEntity) getData()).type != 2 && getState() != 3);
	}

	@Override
	void execute() {
		InterceptorManager.CallInterceptor.access$400(this.interceptor, this, this.interceptor.callHandler, getState() == 1, true);
	}
}
