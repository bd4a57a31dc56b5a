/*
 * Sets up a rooted host with eight installed apps through the Phone helper, each with a
 * BOOT_COMPLETED receiver. It then sends the boot broadcast and drains the main looper. Among the
 * activities started from the application, it looks for the prompt and checks that the one-time
 * preference was turned off. Finally it opens the prompt with that intent and expects the message
 * to count 8 apps and the OK button to open BootSpeedActivity. Phone.reset in tearDown undoes the
 * helper's setup.
 */
package com.lenovo.performancecenter.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lenovo.safecenter.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** At boot, a rooted phone with many apps starting at boot is offered the autorun screen. */
@RunWith(RobolectricTestRunner.class)
public class AutoRunDialogActivityTest {

    @After
    public void tearDown() throws Exception {
        Phone.reset();
    }

    @Test
    public void bootPromptCountsTheStartupAppsAndOpensTheAutorunScreen() throws Exception {
        Phone.rootHost();
        for (int i = 0; i < 8; i++) {
            Phone.install("com.example.app" + i, "App " + i, false);
            Phone.addReceiver("com.example.app" + i, "Boot", Intent.ACTION_BOOT_COMPLETED);
        }
        Context app = Phone.app();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Intent prompt = null;
        // Takes every queued start off the application and keeps the last one aimed at the prompt,
        // so other starts do not matter.
        for (Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); started != null;
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            if (AutoRunDialogActivity.class.getName().equals(started.getComponent().getClassName())) {
                prompt = started;
            }
        }
        assertNotNull(prompt);
        // The flag must read false after the boot; its default of true makes a flag that was never
        // written fail the check.
        assertFalse(app.getSharedPreferences("autorun_dialog", Context.MODE_PRIVATE).getBoolean("autorun_should_dialog", true));

        AutoRunDialogActivity dialog = Robolectric.buildActivity(AutoRunDialogActivity.class, prompt).setup().get();
        // The message is formatted with the number of apps that start at boot, 8 here.
        assertEquals(dialog.getString(R.string.autorun_dialog_message, 8),
                ((TextView) dialog.findViewById(R.id.message_text)).getText().toString());
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals(BootSpeedActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
    }
}
