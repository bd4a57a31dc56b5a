/*
 * Chain action that matches when the call log type is not 2 and the chain state is 2, and then
 * passes itself and the interceptor's callHandler to the interceptor's shared access$400 routine
 * with the flags false and true.
 */
package telephony;

import com.tencent.tmsecure.module.aresengine.CallLogEntity;

class IncomingCallAction extends FilterChain.CallAction {
	final InterceptorManager.CallInterceptor interceptor;

	IncomingCallAction(InterceptorManager.CallInterceptor interceptor) {
		this.interceptor = interceptor;
	}

	@Override
	boolean filter() {
		return (((CallLogEntity) getData()).type != 2 && getState() == 2);
	}

	@Override
	void execute() {
		InterceptorManager.CallInterceptor.access$400(this.interceptor, this, this.interceptor.callHandler, false, true);
	}
}
