/*
 * Tests the receiver for the SMS sent-result broadcast. sentResult sends the "SENT_SMS_ACTION"
 * broadcast ordered, limited to this app's package and carrying the given initial result code,
 * then idles the main looper so the receiver runs. The test checks Const's monthly sent count
 * after one success and after one failure.
 */
package com.lenovo.safecenter.broadcast;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lenovo.safecenter.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The platform's sent-result of an SMS the app sent: a sent one is counted for this month, a failed one not. */
@RunWith(RobolectricTestRunner.class)
public class SmsBroadcastTest {

	private static void sentResult(Application app, int code) {
		// In sendOrderedBroadcast the sixth argument is the initial result code, which the
		// receiver reads as the sending outcome; setPackage keeps the broadcast within this app.
		app.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION").setPackage(app.getPackageName()), null, null, null,
				code, null, null);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void sentSmsIsCountedForThisMonth() {
		Application app = RuntimeEnvironment.getApplication();
		// Const.init must run before the broadcasts so the count has a context to read and write.
		Const.init(app);
		sentResult(app, Activity.RESULT_OK);
		// One RESULT_OK result raises the month's count from 0 to 1.
		assertEquals(1, Const.getSmsSendNumCurrMonth());

		sentResult(app, 1); // generic failure
		assertEquals(1, Const.getSmsSendNumCurrMonth());
	}
}
