/*
 * Checks that events posted on the default EventBus make the application's handler start the
 * matching page, passing the event's values on as extras. Each test posts an Event and runs the
 * main looper so the handler's work runs. It then reads the next started activity from the shadow
 * of the context the event carries.
 */
package com.lenovo.safecenter.navigation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lenovo.safecenter.MainTab.AboutActivity;
import com.lenovo.safecenter.MainTab.AppDownloadActivity;
import com.lenovo.safecenter.alert.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import galdevio.event.EventBus;

/** Events posted on the bus open their pages through the handler the application registers. */
@RunWith(RobolectricTestRunner.class)
public class PageNavigateHandlerTest {

    @Test
    public void appDownloadEventOpensTheDownloadPageOfItsApp() {
        Application app = RuntimeEnvironment.getApplication();
        Event event = new Event(app, Event.EventType.SHOW_APP_DOWNLOAD);
        event.putInt("type", 1);
        EventBus.getDefault().post(event);
        // Without idling the main looper, the start would not be recorded yet.
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppDownloadActivity.class.getName(), started.getComponent().getClassName());
        // The value was put as an int but is read back as a byte extra, so the handler passes it
        // on as a byte.
        assertEquals(1, started.getByteExtra("type", (byte) 0));
    }

    @Test
    public void trafficPageEventFromAScreenOpensTheTrafficScreenByName() {
        Activity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Event event = new Event(screen, Event.EventType.SHOW_NET_MAIN_PAGE);
        event.putInt("sim_slot", 1);
        EventBus.getDefault().post(event);
        ShadowLooper.idleMainLooper();

        // A screen context was passed, so the start is recorded on that activity's shadow rather
        // than the application's; the target class is named by a string.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.lenovo.safecenter.net.ui.TrafficMainUi", started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("sim_slot", 0));
    }
}
