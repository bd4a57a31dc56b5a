/*
 * Only starts a PaymentDatabaseLoader on a further thread and passes itself so the loader reaches
 * the service; any exception from starting it is swallowed.
 */
package com.lenovo.safecenter.services;

final class PaymentDatabaseStarter extends Thread
{

	PaymentDatabaseStarter(SecurityService securityService)
	{
		super();
		this.securityService = securityService;
	}

	public final void run() {
		try {
			new PaymentDatabaseLoader(this).start();
		}
		catch (Exception e) {
		}
	}
	final SecurityService securityService;
}
