/*
 * Drives the old password screens end to end in Robolectric. The settings screen opens the
 * password screen, and the first-use screen sets a password. A dialog changes it only when the old
 * password is right, and retrieval sends it by SMS to the safe number stored in system settings.
 * Each started intent is replayed into a real activity through open, so the screens run in the
 * order a user would reach them. The @After method closes the shared observable, tears down every
 * opened screen and removes the stub SMS binder from the shadow service registry.
 */
package com.lenovo.safecenter.MainTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.utils.ZendeRenObservable;
import com.lenovo.safecenter.utils.PasswordUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The password of the older settings: set the first time, changed with the old one, sent by SMS to the safe number. */
@RunWith(RobolectricTestRunner.class)
public class PasswordSettingTest {
    /**
     * Every controller created by open is kept here so that close can pause, stop and destroy each
     * screen after the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @After
    public void close() {
        // The observable is closed first, then the screens are torn down in the order they were
        // opened.
        ZendeRenObservable.get(RuntimeEnvironment.getApplication()).close();
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
        // ShadowServiceManager keeps its binders in a private static map, which is reached by
        // reflection. Removing "isms" stops the stub registered in the test from carrying over
        // into later tests.
        Map<String, ?> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        services.remove("isms");
    }

    /**
     * setup takes the activity through create, start and resume before it is returned, so its
     * views are ready to click.
     */
    private <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Walks the view tree depth first and appends EditTexts in layout order. The test relies on
     * that order when it reads fields 0, 1 and 2 as old, new and confirm.
     */
    private static void editTexts(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                editTexts(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void passwordIsSetChangedAndSentToTheSafeNumber() {
        Application app = RuntimeEnvironment.getApplication();
        // The messaging feature and a stub isms service give the SMS path a platform to run on, so
        // the shadow SmsManager can record what is sent.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
        // The destination that the final assertion expects to receive the retrieved password.
        Settings.System.putString(app.getContentResolver(), "safe_number_preference", "13912345678");

        UpdateAndPasswordActivity settings = open(UpdateAndPasswordActivity.class, new Intent());
        settings.findViewById(R.id.setting_password_parent).performClick();
        // The click only records an intent, and the real password screen is built from that
        // intent.
        SettingPasswordActivity password = open(SettingPasswordActivity.class, shadowOf(settings).getNextStartedActivity());
        TextView modify = (TextView) password.findViewById(R.id.modify_password);
        // While no password exists, the label invites the user to set one rather than change it.
        assertEquals(password.getString(R.string.setting_password_text), modify.getText().toString());

        modify.performClick();
        Intent first = shadowOf(password).getNextStartedActivity();
        // resolveActivity proves the intent reaches the first-use screen whether it names the
        // class or not.
        assertEquals(FirstUsePasswordSettingActivity.class.getName(),
                app.getPackageManager().resolveActivity(first, 0).activityInfo.name);
        FirstUsePasswordSettingActivity set = open(FirstUsePasswordSettingActivity.class, first);
        ((EditText) set.findViewById(R.id.password_new)).setText("135790");
        ((EditText) set.findViewById(R.id.password_confirm)).setText("135790");
        ((EditText) set.findViewById(R.id.password_question)).setText("pet");
        ((EditText) set.findViewById(R.id.password_answer)).setText("cat");
        set.findViewById(R.id.password_save).performClick();
        // Running the queued main-thread work lets the password screen refresh its label to the
        // modify text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(password.getString(R.string.modify_password), modify.getText().toString());

        modify.performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<EditText>();
        editTexts(change.getWindow().getDecorView(), fields);
        // The old password 135791 is wrong by one digit, while new and confirm match.
        fields.get(0).setText("135791");
        fields.get(1).setText("246802");
        fields.get(2).setText("246802");
        change.findViewById(R.id.positive_button).performClick();
        assertEquals(app.getString(R.string.password_wrong), ShadowToast.getTextOfLatestToast());
        // A rejected change shows the wrong-password toast and leaves 135790 stored.
        assertTrue(PasswordUtils.checkPassword(app, "135790"));
        fields.get(0).setText("135790");
        change.findViewById(R.id.positive_button).performClick();
        // With the correct old password the same dialog replaces 135790 with 246802.
        assertTrue(PasswordUtils.checkPassword(app, "246802"));

        password.findViewById(R.id.retrieve_password).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        SmsManager sms = SmsManager.getDefault();
        assertEquals("13912345678", shadowOf(sms).getLastSentMultipartTextMessageParams().getDestinationAddress());
        // A multipart message may be split, so the parts are joined before comparison. The
        // expected text is the formatted message holding 246802, followed by the from_lesecurity
        // suffix.
        String text = String.join("", shadowOf(sms).getLastSentMultipartTextMessageParams().getParts());
        assertEquals(app.getString(R.string.send_sms_password_to_safephonenumber_text, "246802")
                + app.getString(R.string.from_lesecurity), text);
    }
}
