/*
 * Posts an event that asks for the network prompt for one installed app and picks up the activity
 * started in response. The test answers it with remember checked and block. The decision keyed by
 * the event's valueName reaches SafeCenterService as 1 right after the click. The stored 3g value,
 * "2" before answering, is checked as "1" once the activity has been paused.
 */
package com.lenovo.safecenter.AppsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lenovo.safecenter.AppSafeFacade;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.alert.Event;
import com.lenovo.safecenter.database.AppDatabase;
import com.lenovo.safecenter.services.SafeCenterService;

import galdevio.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The prompt when an app turns on a radio: the answer goes to the service, and a remembered one to the table. */
@RunWith(RobolectricTestRunner.class)
public class NotiSMSActivityTest {

	@Test
	public void rememberedBlockOfMobileDataReachesTheServiceAndTheTable() {
		AppSafeFacade.instance = null; // the facade keeps the database of an earlier test
		Application app = RuntimeEnvironment.getApplication();
		PermissionControlTableTest.install(app, "com.example.radio", 10105, "android.permission.CHANGE_NETWORK_STATE");

		Event event = new Event(app, Event.EventType.SHOW_NOTIF_SMS_PAGE);
		event.putInt("pid", 17);
		event.putString("packageName", "com.example.radio");
		event.putString("valueName", "radio-1");
		EventBus.getDefault().post(event);
		// Idling the main looper lets the posted event be handled and the prompt activity be
		// started before the intent is read.
		ShadowLooper.idleMainLooper();
		// The prompt is read from the application's shadow, since no activity was running to start
		// it.
		Intent prompt = shadowOf(app).getNextStartedActivity();

		ActivityController<NotiSMSActivity> controller = Robolectric.buildActivity(NotiSMSActivity.class, prompt).setup();
		NotiSMSActivity screen = controller.get();
		assertEquals(app.getString(R.string.networkPrompt, "3G"),
				((TextView) screen.findViewById(R.id.promptText)).getText().toString());
		// Before the user answers, the stored value is 2, the ask state.
		assertEquals(2, Integer.parseInt(new AppDatabase(app).queryPerEnable("com.example.radio", "3g")));

		((CheckBox) screen.findViewById(R.id.rememberCheck)).setChecked(true);
		screen.findViewById(R.id.blockButton).performClick();
		// The decision is looked up by the event's valueName, "radio-1".
		assertEquals(1, SafeCenterService.getDecision("radio-1"));
		assertTrue(screen.isFinishing());

		// Pausing the controller runs onPause, and the table is read only after that.
		controller.pause();
		assertEquals("1", new AppDatabase(app).queryPerEnable("com.example.radio", "3g"));
	}
}
