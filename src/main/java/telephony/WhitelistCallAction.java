/*
 * Chain action that matches a call whose exact phone number is in the interceptor's whitelist,
 * when the state is not 2 and the log type is not 2, and forwards it with the callHandler; the
 * first flag is true only in state 1.
 */
package telephony;

import com.tencent.tmsecure.module.aresengine.CallLogEntity;

class WhitelistCallAction extends FilterChain.CallAction {
	final InterceptorManager.CallInterceptor interceptor;

	WhitelistCallAction(InterceptorManager.CallInterceptor interceptor) {
		this.interceptor = interceptor;
	}

	@Override
	boolean filter() {
		CallLogEntity entity = (CallLogEntity) getData();
		return (getState() != 2 && entity.type != 2 && this.interceptor.whitelist.contains(entity.phonenum));
	}

	@Override
	void execute() {
		InterceptorManager.CallInterceptor.access$400(this.interceptor, this, this.interceptor.callHandler, getState() == 1, true);
	}
}
