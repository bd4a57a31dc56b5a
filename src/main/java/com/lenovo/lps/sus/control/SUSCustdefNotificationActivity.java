/*
 * An activity laid out with sus_custdef_notification whose views are found by resource name
 * through SUSUtils at run time, so the app's resources must define the three ids used. onCreate
 * fills in the message from the "message" extra, wires the close button and schedules the
 * countdown runnable.
 */
package com.lenovo.lps.sus.control;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.lenovo.lps.sus.utils.SUSUtils;

/**
 * The same short notice in the app's own layout (sus_custdef_notification, for the custom
 * notification type): it counts down from 3 and closes, or closes on its close button.
 */
public class SUSCustdefNotificationActivity extends Activity {
	/**
	 * Static, so all instances read and show the same value.
	 */
	static Integer autoHideCountdown = 3;
	static Context appContext;
	static String packageName;
	Handler countdownHandler;
	Runnable countdownRunnable;
	View closeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		packageName = getPackageName();
		setContentView(SUSUtils.getResID(this, "layout", "sus_custdef_notification"));
		((TextView) findViewById(SUSUtils.getResourceId(this, packageName, "SUS_NOTIFICATION_MESSAGE")))
				.setText(getIntent().getStringExtra("message"));
		((TextView) findViewById(SUSUtils.getResourceId(this, packageName,
				"SUS_NOTIFICATION_AUTOHIDPROMPTINFOTEXTVIEW_TIME"))).setText(autoHideCountdown.toString());
		closeButton = findViewById(SUSUtils.getResourceId(this, packageName, "SUS_NOTIFICATION_CLOSE"));
		closeButton.setOnClickListener(new CustdefCloseClickListener(this));
		countdownHandler = new Handler();
		countdownRunnable = new CustdefCountdownRunnable(this);
		// The runnable first runs 1500 ms after creation, on the thread that created the Handler.
		countdownHandler.postDelayed(countdownRunnable, 1500);
	}
}
