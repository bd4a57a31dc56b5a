/*
 * Seeds the safe-app table from the raw paymentDatabase resource when the table holds fewer than
 * 60 apps. Afterwards it tells the service the payment database is ready and broadcasts
 * com.safecenter.boot.safeinput.
 */
package com.lenovo.safecenter.services;

import android.content.Intent;
import android.util.Log;


import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import com.lenovo.safecenter.R;

final class PaymentDatabaseLoader extends Thread
{
	
	PaymentDatabaseLoader(PaymentDatabaseStarter paymentDatabaseStarter)
	{
		super();
		this.starter = paymentDatabaseStarter;
	}


		public final void run()
		{
			// With 60 or more stored apps the resource is not read; below that, every line of the
			// file is saved again, including ones already stored.
			if (starter.securityService.recordStore.countSafeApps()<60){
				String buffer = null;
				
				Log.e("ydp", "create sayment database!!");
				InputStream is = starter.securityService.getResources().openRawResource(R.raw.paymentDatabase);
				BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(is));
				try {		
					while((buffer = localBufferedReader.readLine()) != null) {
						String[] temp = buffer.split(",");
						// A line needs at least four comma-separated fields: a,b,c,d,e stores a
						// through d with an empty fifth value, while a,b,c is skipped.
						if (!buffer.equals("")&&temp.length>3) {
							Log.i("ydp", "inster.." + temp[0]);
							starter.securityService.recordStore.saveSafeApp(temp[0],temp[1],temp[2],temp[3],"");
						}
					}
					localBufferedReader.close();
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Reached whether the load ran, was skipped or stopped on an IOException.
			starter.securityService.onPaymentDatabaseReady();
			starter.securityService.sendBroadcast(new Intent("com.safecenter.boot.safeinput"));
		}

	final PaymentDatabaseStarter starter;
}
