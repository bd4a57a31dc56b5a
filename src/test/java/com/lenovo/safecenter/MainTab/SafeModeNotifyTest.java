/*
 * Checks the call and SMS safe-mode notices, which ask for the saved password before opening
 * SafeMainActivity. A wrong entry only shows a toast and starts nothing. A right one starts safe
 * mode with the page type and the typed password, then finishes the notice. With no password
 * saved, the call notice shows only its message and a cancel button.
 */
package com.lenovo.safecenter.MainTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.safemode.SafeMainActivity;
import com.lenovo.safecenter.utils.WflUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A safe-mode call or SMS notice opens safe mode on its page once the password is given. */
@RunWith(RobolectricTestRunner.class)
public class SafeModeNotifyTest {

    @Test
    public void rightPasswordOpensSafeModeOnTheCallOrSmsPage() {
        // Saves 135790 as the password, which makes the notice show its password panel.
        WflUtils.savePassword(RuntimeEnvironment.getApplication(), null, "135790");

        // The style extra values 500 and 505 are taken as the tests give them.
        CallNotifyActivity call = Robolectric.buildActivity(CallNotifyActivity.class,
                new Intent().putExtra("style", 500)).setup().get();
        assertEquals(View.VISIBLE, call.findViewById(R.id.password_panel).getVisibility());
        ((EditText) call.findViewById(R.id.password_input)).setText("111111");
        call.findViewById(R.id.password_ok_button).performClick();
        assertEquals(call.getString(R.string.password_wrong), ShadowToast.getTextOfLatestToast());
        // Nothing is started after a wrong password, so the user stays on the notice.
        assertNull(shadowOf(call).getNextStartedActivity());
        ((EditText) call.findViewById(R.id.password_input)).setText("135790");
        call.findViewById(R.id.password_ok_button).performClick();
        Intent safeMode = shadowOf(call).getNextStartedActivity();
        assertEquals(SafeMainActivity.class.getName(), safeMode.getComponent().getClassName());
        // Type tells SafeMainActivity which page to open, "call" here and "sms" below, and pwd
        // passes on the password that was typed.
        assertEquals("call", safeMode.getStringExtra("Type"));
        assertEquals("135790", safeMode.getStringExtra("pwd"));
        // The notice finishes itself once safe mode has been started.
        assertTrue(call.isFinishing());

        // The SMS notice runs the same flow, but through its own input and confirm view ids.
        SMSNotifyActivity sms = Robolectric.buildActivity(SMSNotifyActivity.class,
                new Intent().putExtra("style", 505)).setup().get();
        ((EditText) sms.findViewById(R.id.passwordInput)).setText("135790");
        sms.findViewById(R.id.confirmButton).performClick();
        safeMode = shadowOf(sms).getNextStartedActivity();
        assertEquals(SafeMainActivity.class.getName(), safeMode.getComponent().getClassName());
        assertEquals("sms", safeMode.getStringExtra("Type"));
    }

    @Test
    public void withoutAPasswordTheNoticeOnlyTellsAndCloses() {
        // No password is saved in this test, so the notice takes its message-only form.
        CallNotifyActivity call = Robolectric.buildActivity(CallNotifyActivity.class,
                new Intent().putExtra("style", 500)).setup().get();
        // The message is the first child of the notice root.
        TextView message = (TextView) ((android.view.ViewGroup) call.findViewById(R.id.call_notify_root)).getChildAt(0);
        assertEquals(call.getString(R.string.notify_call_message), message.getText().toString());
        call.findViewById(R.id.cancel_button).performClick();
        assertTrue(call.isFinishing());
    }
}
