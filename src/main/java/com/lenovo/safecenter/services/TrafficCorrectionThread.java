/*
 * Reads the operator's reply to a correction SMS. It configures the correction engine from the
 * operator prefs for the service's current simcard, gives getCorrectionResult the reply number and
 * body stored in correctionRequest, and reports the error code to the service. It then passes used
 * and remaining traffic, the SIM slot and the callback to notifyCorrectionResult, except in two
 * dropped cases.
 */
package com.lenovo.safecenter.services;

import android.util.Log;

import com.lenovo.safecenter.net.traffic.OperatorPrefs;
import com.tencent.tmsecure.module.network.TrafficCorrectionConfig;
import com.tencent.tmsecure.module.network.TrafficCorrectionResult;

final class TrafficCorrectionThread extends Thread
{
	
	TrafficCorrectionThread(SecurityService paramSecurityService)
	{
		super();
		securityService = paramSecurityService;
	}

	
	public final void run()
	{
		try{
			// Filled in by getCorrectionResult; -1 in a traffic field means the reply held no such
			// figure.
			TrafficCorrectionResult localTrafficCorrectionResult = new TrafficCorrectionResult();
			OperatorPrefs prefs = OperatorPrefs.create(securityService.getApplicationContext() , securityService.simcard);
			securityService.correctionConfig = new TrafficCorrectionConfig(prefs.getProvince() , prefs.getCity(), prefs.getCarry(), prefs.getBrand());
			securityService.trafficCorrector.setConfig(securityService.correctionConfig);
			// correctionRequest must already hold the reply's number and body; if it is null, the
			// exception is caught below and nothing is reported.
			int errCode = securityService.trafficCorrector.getCorrectionResult(localTrafficCorrectionResult, securityService.correctionRequest.phonenum, securityService.correctionRequest.body);
			// Called before any filtering, so the service sees every error code, including results
			// that are dropped below.
			securityService.onCorrectionResult(errCode);
			Log.i("TrafficCorrectPlugin", "errcode = " + errCode);
			Log.i("TrafficCorrectPlugin", "phone number = " + SecurityService.phoneNumber);
														
			Log.i("TrafficCorrectPlugin", "free" + localTrafficCorrectionResult.mLeftTrafficInKb + "KB, used" + localTrafficCorrectionResult.mUsedTrafficInKb + "KB");
			
			
			// A carrier service number answering without any traffic figures is not reported
	        if ((!("10001".equals(SecurityService.phoneNumber)) && !("10000".equals(SecurityService.phoneNumber)) && !("error".equals(SecurityService.phoneNumber)))
	                || (errCode != 0)
	                || (localTrafficCorrectionResult.mUsedTrafficInKb != -1)
	                || (localTrafficCorrectionResult.mLeftTrafficInKb != -1)) {
			
			// Reached unless the number is 10000, 10001 or error with code 0 and both figures -1;
			// for example, 10000 with code 0 and 2048 KB used still gets here. A code-0 result
			// with 0 KB left is then dropped as well.
			if ((errCode == 0) && (localTrafficCorrectionResult.mLeftTrafficInKb == 0))
			{
				return;
			}
			// Arguments go in the order used traffic, SIM slot, remaining traffic, both in KB,
			// then the callback.
			SecurityService.notifyCorrectionResult(
			          this.securityService,
			          this.securityService.getApplicationContext(), errCode,
			          localTrafficCorrectionResult.mUsedTrafficInKb,
			          this.securityService.simSlot,
			          localTrafficCorrectionResult.mLeftTrafficInKb,
			          this.securityService.correctionCallback);
	        }
		}
		catch (Exception localException)
		{
			localException.printStackTrace();
		}
	}
	
	
	final SecurityService securityService;
	
}
