/*
 * Checks that removing a package makes UninstallReceiver post one notification about a leftover
 * folder on the SD card, and that the notification's button deletes the folder and clears the
 * notification. The test first creates a folder holding one file. It then calls the receiver
 * directly and idles the main looper, so that posted work has run before the notifications are
 * read.
 */
package com.lenovo.cleanmanager.receiver;

import static com.lenovo.cleanmanager.CleanMainActivityTest.sdcard;
import static com.lenovo.cleanmanager.CleanMainActivityTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.lenovo.safecenter.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Right after an app is removed, a notification offers to delete what it left on the card, and its button does. */
@RunWith(RobolectricTestRunner.class)
public class UninstallReceiverTest {

  @Test
  public void offersToDeleteTheLeftoversOfARemovedAppAndDeletesThem() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    File left = new File(sdcard(), "Telegram");
    write(new File(left, "cache4.db"), 300);

    // (Robolectric registers manifest receivers without their data schemes, so this one is handed over directly)
    new UninstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.telegram.messenger")));
    // Idling runs whatever the receiver posted to the main thread; without it the notification
    // list can still be empty when it is read.
    ShadowLooper.idleMainLooper();

    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    assertEquals(1, shadowOf(manager).getAllNotifications().size());
    Notification offer = shadowOf(manager).getAllNotifications().get(0);
    assertEquals(app.getString(R.string.remnant_ticker, "Telegram"), offer.tickerText.toString());

    // The content view is inflated into a throwaway FrameLayout so that its button can be found
    // and clicked the way the real notification's would be.
    View shown = offer.contentView.apply(app, new FrameLayout(app));
    shown.findViewById(R.id.notification_button).performClick();
    // The deletion is waited for rather than expected on the click: up to 200 rounds of 10 ms,
    // about two seconds, idling the looper each round so the follow-up cancel also runs.
    for (int i = 0; i < 200 && left.exists(); i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    assertFalse(left.exists());
    // An empty list shows the notification was cancelled once the folder was gone.
    assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
  }
}
