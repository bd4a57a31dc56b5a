/*
 * Drives the old tariff settings screen against fake platform traffic. Limits are typed into
 * dialogs through enter, and the test checks how Const stores them and how the labels show them.
 * Turning the warning on with 20 MB used against a 15 MB limit posts a notification. A manual
 * correction to 25 MB stores the difference and updates the used and free traffic. Some updates
 * land on other threads, so waitUntil polls while running main-looper tasks. The fake traffic and
 * the observable are removed after each test.
 */
package com.lenovo.safecenter.MainTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.utils.ZendeRenObservable;
import com.lenovo.safecenter.database.AppDatabase;
import com.lenovo.safecenter.utils.Const;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import zenderen.modulelib.netmonitor.PlatformTraffic;

/** The older tariff settings: month limits, the over-limit warning and the manual correction of the month's traffic. */
@RunWith(RobolectricTestRunner.class)
public class TariffSettingTest {

    @After
    public void uninstall() {
        // The fake traffic source is uninstalled so its records do not carry over into another
        // test.
        ZendeRenObservable.get(RuntimeEnvironment.getApplication()).close();
        PlatformTraffic.uninstall();
    }

    /**
     * Types the value into the first EditText of the newest dialog and presses its positive
     * button.
     */
    private static void enter(String value) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(value);
        dialog.findViewById(R.id.positive_button).performClick();
    }

    /**
     * Searches depth first and returns the first EditText found, or null when the tree has none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls the condition for up to 10 seconds of wall-clock time. Each round runs pending
     * main-looper tasks and sleeps 10 ms so that work on other threads can post back. It fails the
     * test once the deadline passes.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void limitsWarnOverTheLimitAndTheCorrectionSetsTheMonthsTraffic() throws Exception {
        // One record of 20 MB, dated a second ago, falls within the current month.
        PlatformTraffic.install().add(System.currentTimeMillis() - 1000, PlatformTraffic.IMSI, 10123, 20 * PlatformTraffic.MB);
        final TariffSettingActivity tariff = Robolectric.setupActivity(TariffSettingActivity.class);

        tariff.findViewById(R.id.monthLimitTrafficLayout).performClick();
        enter("15");
        // The traffic limit is kept as the string "15" and shown with an MB suffix.
        assertEquals("15", Const.getMonthLimitTraffic());
        assertEquals("15MB", ((TextView) tariff.findViewById(R.id.monthLimitTraffic)).getText().toString());
        tariff.findViewById(R.id.monthLimitSMSLayout).performClick();
        enter("40");
        assertEquals(40, Const.getMonthLimitSMS());
        // The SMS limit is kept as an int and shown as a count of messages.
        assertEquals("40 messages", ((TextView) tariff.findViewById(R.id.monthLimitSMS)).getText().toString());

        // With the warning on, the 20 MB used exceeds the 15 MB limit, which leads to notification
        // 273, whose tap opens this screen again.
        tariff.findViewById(R.id.monthWarmTrafficSwitch).performClick();
        assertTrue(Const.isOutMonthLimitTrafficWarn());
        final NotificationManager notifications = (NotificationManager) tariff.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(notifications).getNotification(273) != null);
        assertEquals(TariffSettingActivity.class.getName(), shadowOf(shadowOf(notifications).getNotification(273).contentIntent)
                .getSavedIntent().getComponent().getClassName());
        assertEquals(20 * PlatformTraffic.MB, Const.getMonthUsedTraffic());

        tariff.findViewById(R.id.monthUsedTrafficCheckLayout).performClick();
        enter("25");
        // The correction stores the typed total minus the measured traffic in column 2: 25 MB − 20
        // MB = 5 MB.
        assertEquals(String.valueOf(5 * PlatformTraffic.MB), new AppDatabase(tariff).queryTrafficCheck(PlatformTraffic.IMSI)[2]);
        final TextView used = (TextView) tariff.findViewById(R.id.monthUsedTraffic);
        final String expected = Formatter.formatFileSize(tariff, 25 * PlatformTraffic.MB);
        // The used label changes asynchronously, so the test waits for the formatted 25 MB.
        waitUntil(() -> expected.equals(used.getText().toString()));
        // Free traffic is the limit minus the corrected use: 15 MB − 25 MB = −10 MB.
        assertEquals(-10 * PlatformTraffic.MB, Const.getMonthFreeTraffic());
    }

    @Test
    public void aLimitBeyondTheNumberRangeCountsAsZeroInsteadOfCrashing() {
        TariffSettingActivity tariff = Robolectric.setupActivity(TariffSettingActivity.class);
        tariff.findViewById(R.id.monthLimitSMSLayout).performClick();
        enter("40");
        tariff.findViewById(R.id.monthLimitSMSLayout).performClick();
        // 99999999999 is beyond the int range, whose maximum is 2147483647.
        enter("99999999999");
        // The out-of-range entry becomes 0 rather than keeping the earlier 40.
        assertEquals(0, Const.getMonthLimitSMS());
        assertEquals("0 messages", ((TextView) tariff.findViewById(R.id.monthLimitSMS)).getText().toString());
    }
}
