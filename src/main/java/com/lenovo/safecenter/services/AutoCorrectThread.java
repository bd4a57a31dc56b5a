/*
 * Sends the traffic-correction SMS for the service's selected SIM slot. It first loads the stored
 * SMS address and text for that SIM. If either is empty, it configures the correction engine from
 * the operator province, city, carrier and brand, asks it for correction data into the service's
 * infoList, and saves the first entry as the new settings. The pair is published in
 * SecurityService's static phoneNumber and messageContent, then sent through the multi-SIM or
 * single-SIM sender; without a network, a message goes to the service's handler instead. The
 * thread writes simcard, trafficPolicy, correctionConfig and resultCodes on the shared service,
 * and TrafficCorrectionThread reads simcard and overwrites correctionConfig.
 */
package com.lenovo.safecenter.services;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.safecenter.net.traffic.OperatorPrefs;
import com.lenovo.safecenter.utils.SelfNetController;
import com.lenovo.safecenter.sim.AntiThiefSimCardUtil;
import com.tencent.tmsecure.module.network.CorrectionDataInfo;
import com.tencent.tmsecure.module.network.TrafficCorrectionConfig;

import zenderen.modulelib.netmonitor.sms.AutoCorrectSettings;
import zenderen.modulelib.netmonitor.task.NetworkUtil;
import com.lenovo.safecenter.R;

final class AutoCorrectThread extends Thread
{

	AutoCorrectThread(SecurityService securityService2, boolean isAutoCorrect2)
	{
	       super();
	       securityService =  securityService2;
	       autoCorrect =  isAutoCorrect2;
	}

	
	 public final void run()
	  {
	    Log.i("TrafficCorrectPlugin", "isAutoCorrect = " + autoCorrect);
	    // When the net should be disabled, the whole run is skipped and onAutoCorrectDone is not
	    // called.
	    if (!SelfNetController.getInstance().shouldDisableNet(securityService.getApplicationContext()))
	    {
	    	   // The SIM and its traffic policy are stored on the service rather than locally, so
	    	   // later work such as TrafficCorrectionThread builds operator prefs from this same
	    	   // simcard.
	    	   securityService.simcard =securityService.netMonitor.getSimcardInSlot(securityService.getApplicationContext(),
			          securityService.simSlot, true);
			        securityService.trafficPolicy = securityService.netMonitor.getTrafficSetting(securityService.simcard);
			        AutoCorrectSettings localAutoCorrectSettings = securityService.trafficPolicy.getAutoCorrectSettings(securityService.getApplicationContext());
			        String smsAddress = localAutoCorrectSettings.getSmsAddress();
			        String smsMessage = localAutoCorrectSettings.getSmsMessage();
			        // A stored, non-empty address and message are reused as they are; the engine
			        // is consulted only when one of them is missing.
			        if (TextUtils.isEmpty(smsAddress) || (TextUtils.isEmpty(smsMessage)))
			        {
			          OperatorPrefs localOperatorPrefs = OperatorPrefs.create(securityService.getApplicationContext() , securityService.simcard);
			          securityService.correctionConfig = new TrafficCorrectionConfig(
			            localOperatorPrefs.getProvince(),
			            localOperatorPrefs.getCity(), 
			            localOperatorPrefs.getCarry(),    
			            localOperatorPrefs.getBrand()); 
			          int i = securityService.trafficCorrector.setConfig(securityService.correctionConfig);
			          Log.i("TrafficCorrectPlugin", "setConfigCode =" + i);
			          // Both engine return codes are appended in order, the config code first and
			          // then the correction code.
			          securityService.resultCodes.add(Integer.valueOf(i));
			          int j = securityService.trafficCorrector.startCorrection(securityService.infoList);
			          securityService.resultCodes.add(Integer.valueOf(j));
			          Log.i("TrafficCorrectPlugin", "info list size =" + securityService.infoList.size() + "err =" + j);
			          // If the engine returns no entries, the settings stay unchanged, so the
			          // address or message published below can still be empty.
			          if (securityService.infoList.size() > 0)
			          {
			            CorrectionDataInfo localCorrectionDataInfo = securityService.infoList.get(0);
			            localAutoCorrectSettings.setSmsAddress(localCorrectionDataInfo.getAddress());
			            localAutoCorrectSettings.setSmsMessage(localCorrectionDataInfo.getMessage());
			            securityService.trafficPolicy.saveAutoCorrectSettings(securityService.getApplicationContext(), localAutoCorrectSettings);
			          }
			        }     
			        // Kept in statics so TrafficCorrectionThread can later compare the reply
			        // number against known service numbers.
			        SecurityService.messageContent = localAutoCorrectSettings.getSmsMessage();
				    SecurityService.phoneNumber = localAutoCorrectSettings.getSmsAddress();
			        Message localMessage = new Message();
			        
			        		// Without a network, what 2 with a string resource in arg1 is posted
			        		// for the handler, and onAutoCorrectDone is not called on this path.
			        		if (!NetworkUtil.isAnyNetworkConnected(securityService.getApplicationContext())) {
				              localMessage.what = 2;
				              localMessage.arg1 = R.string.networkUnavailable ;
				              securityService.handler.sendMessage(localMessage);
			        } else {
				        try
					        {
						    		// Only the multi-SIM sender takes simSlot, so the message
						    		// leaves from the slot chosen for this correction.
						    		if (new AntiThiefSimCardUtil(securityService.getApplicationContext()).isMultiSim() == true) {
						    			securityService.multiSimSms.sendTextMessage(SecurityService.phoneNumber, null, SecurityService.messageContent, null, null, securityService.simSlot);
						    			Log.i("TrafficCorrectPlugin", "in muti  di.getAddress() = " + SecurityService.phoneNumber + "card pos =" + securityService.simSlot + ",di.getMessage() =" + SecurityService.messageContent);
						    		} else {
						    			securityService.singleSimSms.sendTextMessage(SecurityService.phoneNumber, null, SecurityService.messageContent, null, null);
						    			Log.i("TrafficCorrectPlugin", "in single  di.getAddress() = " + SecurityService.phoneNumber + "di.getMessage() =" + SecurityService.messageContent);
						    		}
					        }
					        catch (Exception localException)
					        {
					          localException.printStackTrace();
					        }
					        // Runs even when sending threw, since that exception is only printed.
					        SecurityService.onAutoCorrectDone(autoCorrect);
			        }
	    }
	      
	  }
	
  

	  final SecurityService securityService;
	  /**
	   * Used only for logging and to pass through to onAutoCorrectDone.
	   */
	  final boolean autoCorrect;
}
