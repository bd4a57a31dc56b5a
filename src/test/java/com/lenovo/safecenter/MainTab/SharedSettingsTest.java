/*
 * Saves settings through one screen, then reads them back through the other readers in the app. A
 * password set on the first-use screen must match in PasswordUtils, Const and AppDatabase. An SMS
 * month limit saved through SmsLimitPrefs must reach Const and SmsStatistics. Each reader is
 * initialised with a context before its getters are called.
 */
package com.lenovo.safecenter.MainTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.database.AppDatabase;
import com.lenovo.safecenter.utils.Const;
import com.lenovo.safecenter.utils.PasswordUtils;
import com.lenovo.safecenter.utils.SmsLimitPrefs;
import com.lenovo.safecenter.utils.SmsStatistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings stored on one screen and read back where other screens look for them. */
@RunWith(RobolectricTestRunner.class)
public class SharedSettingsTest {

    @Test
    public void passwordSetOnFirstUseIsTheOneEveryCheckReads() {
        FirstUsePasswordSettingActivity activity = Robolectric.setupActivity(FirstUsePasswordSettingActivity.class);
        ((EditText) activity.findViewById(R.id.password_new)).setText("246810");
        ((EditText) activity.findViewById(R.id.password_confirm)).setText("246810");
        ((EditText) activity.findViewById(R.id.password_question)).setText("pet");
        ((EditText) activity.findViewById(R.id.password_answer)).setText("cat");
        // Saving with matching new and confirm fields plus a question and answer stores the
        // password and finishes the screen.
        activity.findViewById(R.id.password_save).performClick();

        assertTrue(activity.isFinishing());
        assertTrue(PasswordUtils.checkPassword(activity, "246810"));
        // A different password is rejected.
        assertFalse(PasswordUtils.checkPassword(activity, "135790"));
        // Const reads its state when init is called, so init has to come before hasPassword and
        // getPassword.
        Const.init(activity);
        assertTrue(Const.hasPassword());
        assertEquals("246810", Const.getPassword());
        assertEquals("246810", new AppDatabase(activity).queryPwd());
    }

    @Test
    public void smsLimitSavedFromItsSettingsIsWhatTheChargeScreensRead() {
        // The activity serves only as a Context.
        FirstUsePasswordSettingActivity context = Robolectric.setupActivity(FirstUsePasswordSettingActivity.class);
        // The order is init, then the setters, then save. Until save runs, the limit and warning
        // are not stored where the other readers look.
        SmsLimitPrefs.init(context);
        SmsLimitPrefs.setMonthLimit(30);
        SmsLimitPrefs.setMonthWarnEnabled(true);
        SmsLimitPrefs.save(context);

        assertEquals(30, Const.getMonthLimitSMS());
        assertTrue(Const.isOutMonthLimitSMSWarn());
        // getInstance is called before the static getMonthLimit, which depends on it being called
        // first.
        SmsStatistics.getInstance(context);
        assertEquals(30, SmsStatistics.getMonthLimit());
    }
}
