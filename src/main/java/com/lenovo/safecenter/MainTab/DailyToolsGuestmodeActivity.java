/*
 * Has no screen of its own. It posts one navigation event and finishes inside onCreate(), so the
 * user only sees the page that the event leads to.
 */
package com.lenovo.safecenter.MainTab;

import android.app.Activity;
import android.os.Bundle;

import com.lenovo.safecenter.alert.Event;

import galdevio.event.EventBus;

/**
 * The guest-mode tool: hands over to the guest-mode settings through the navigation event, as an
 * entry from this app, and closes.
 */
public class DailyToolsGuestmodeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Event event = new Event(this, Event.EventType.SHOW_GUEST_MODE_MAIN);
		event.getExtras().putBoolean("entryFromZendeRen", true);
		EventBus.getDefault().post(event);
		// Finishing at once keeps this activity out of the back stack, so back from the guest-mode
		// page does not return here.
		finish();
	}
}
