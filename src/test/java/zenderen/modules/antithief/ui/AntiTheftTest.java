/*
 * Drives the anti-theft screens the way a user does, by clicking real views, and checks what each
 * action leaves in preferences, Settings.System, toasts, dialogs and the SMS recorded by
 * Robolectric's SmsManager shadow. Before each test the manager singleton is dropped and telephony
 * is set up with a ready SIM, a subscriber id, an SMS service and a stored password, so protection
 * can be turned on. Individual tests undo one of these to reach another branch. Screens opened
 * through open() are recorded, so closeScreens can take them down.
 */
package zenderen.modules.antithief.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.lenovo.safecenter.MainTab.FirstUsePasswordSettingActivity;
import com.lenovo.safecenter.MainTab.ShareActivity;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.antitheft.AntiTheftManager;
import com.lenovo.safecenter.platform.AgainstTheftSafeMailSetActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Anti-theft: protection, safe number and mail, the SIM alarm, and the SMS it sends. */
@RunWith(RobolectricTestRunner.class)
public class AntiTheftTest {
    private Application app;
    /** The screens a test opened: they leave the process-wide event bus when it ends. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void readySimAndPassword() throws Exception {
        // the manager is a process-wide singleton: each test starts it on its own application
        Field instance = AntiTheftManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A static field takes a null target; once it is cleared, the next getInstance builds a
        // manager on this test's application.
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Turning protection on needs a ready SIM; protectionNeedsAReadySim sets the SIM absent to
        // get the refusal.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // This id becomes ORG_SIM_NUMBER when protection turns on, and the boot test treats a
        // different stored id as a changed SIM.
        shadowOf(telephony).setSubscriberId("460001234567890");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        // the platform's SMS service, which SmsManager asks for the subscription before it sends
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                // ISms.Default answers asBinder with null, so a binder is supplied here for the
                // registration.
                return new Binder();
            }
        });
        // With a stored password, protection turns on directly;
        // protectionWithoutAPasswordOpensThePasswordSetting removes it to reach the other branch.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("password", "246810").commit();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) {
            // Taken down in lifecycle order from the resumed state that setup() left them in.
            screen.pause().stop().destroy();
        }
    }

    private <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        // setup() creates, starts, resumes and shows the screen, so its views can be found and
        // clicked at once.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private AntithiefMainActivity startHome() {
        Intent intent = new Intent("com.lenovo.safecenter.AgainstTheftSet").setPackage(app.getPackageName());
        // Resolving the action first checks that the manifest maps it to the home screen, not only
        // that the class can be built.
        assertEquals(AntithiefMainActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return open(AntithiefMainActivity.class, intent);
    }

    /** Taps the action icon of a settings row, as a user does. */
    private static void tapSwitch(AntithiefSettingsActivity settings, int position) {
        ListView list = (ListView) settings.findViewById(R.id.wizard_phishing_addweb);
        // The adapter builds the row with no recycled view, instead of the test using the list's
        // laid-out children, so the click reaches the listener the adapter sets on that row. In
        // these tests, position 1 switches protection and position 3 the SIM alarm.
        list.getAdapter().getView(position, null, list).findViewById(R.id.fq).performClick();
        // Runs what the click posted to the main looper before the test reads the result.
        ShadowLooper.idleMainLooper();
    }

    private static void answer(String text) {
        // Acts only on the newest dialog, so it must follow directly the click that shows one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.alert_dialog_edit)).setText(text);
        dialog.findViewById(R.id.positive_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void protectionTurnsOnWithPasswordAndSimAndOffAfterConfirming() throws Exception {
        AntithiefMainActivity home = startHome();
        home.findViewById(R.id.open_protection).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, home.findViewById(R.id.protection_on_text).getVisibility());
        SharedPreferences prefs = app.getSharedPreferences("antitheft", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("theft_preference", false));
        // ORG_SIM_NUMBER is written after the click returns, so the test polls every 20 ms for up
        // to about 2 s.
        for (int i = 0; i < 100 && !prefs.contains("ORG_SIM_NUMBER"); i++) {
            Thread.sleep(20);
        }
        assertEquals("460001234567890", prefs.getString("ORG_SIM_NUMBER", null));

        AntithiefSettingsActivity settings = open(AntithiefSettingsActivity.class, null);
        tapSwitch(settings, 1);
        // Turning protection off asks for confirmation; the positive button gives it.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertFalse(prefs.getBoolean("theft_preference", true));
    }

    @Test
    public void protectionWithoutAPasswordOpensThePasswordSetting() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("password").commit();
        AntithiefMainActivity home = startHome();
        home.findViewById(R.id.open_protection).performClick();
        ShadowLooper.idleMainLooper();
        // Without a password, the click starts the password-setting screen by its action, with the
        // first-use password activity as the component.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("com.lenovo.safecenter.safemode.SettingPassword", next.getAction());
        assertEquals(FirstUsePasswordSettingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anotherSimAtBootSendsTheSimChangedSmsToTheSafeNumber() throws Exception {
        AntiTheftManager manager = AntiTheftManager.getInstance(app);
        manager.setSafeNumber("13800138000");
        manager.setFlag(1, true);
        // The stored original SIM differs from the subscriber id set in readySimAndPassword, so at
        // boot the SIM counts as changed.
        app.getSharedPreferences("antitheft", Context.MODE_PRIVATE).edit().putBoolean("theft_preference", true)
                .putString("ORG_SIM_NUMBER", "460009999999999").commit();

        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        ShadowSmsManager.TextMultipartParams sms = null;
        // The SMS may be recorded only after the looper is idle, so the test polls for up to about
        // 2 s.
        for (int i = 0; i < 100 && sms == null; i++) {
            Thread.sleep(20);
            sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        }
        assertEquals("13800138000", sms.getDestinationAddress());
        // The parts are joined because the text may be split across several SMS parts; the body is
        // the SIM-changed text followed by the common suffix.
        assertEquals(app.getString(R.string.anti_theft_sim_changed) + app.getString(R.string.anti_theft_sms_suffix),
                String.join("", sms.getParts()));
    }

    @Test
    public void protectionNeedsAReadySim() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        AntithiefMainActivity home = startHome();
        home.findViewById(R.id.open_protection).performClick();
        ShadowLooper.idleMainLooper();
        // With no SIM, the click only shows the not-ready toast, and protection stays off.
        assertEquals(app.getString(R.string.sim_card_not_ready), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, home.findViewById(R.id.protection_off_text).getVisibility());
    }

    @Test
    public void safeNumberIsValidatedAndStoredEncoded() {
        AntithiefMainActivity home = startHome();
        home.findViewById(R.id.mid_rl_number).performClick();
        // Letters make the number invalid: a toast appears, and the dialog stays open for another
        // try.
        answer("12ab");
        assertEquals(app.getString(R.string.number_format_error), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        answer("13800138000");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("13800138000", ((TextView) home.findViewById(R.id.mid_num)).getText().toString());
        String stored = Settings.System.getString(app.getContentResolver(), "safe_number_preference");
        // Settings.System holds the number in another form, while the manager reads it back as
        // typed.
        assertNotEquals("13800138000", stored);
        assertEquals("13800138000", AntiTheftManager.getInstance(app).getSafeNumber());
    }

    @Test
    public void safeMailSetOnItsOwnScreenIsTheOneTheHomeShows() {
        AgainstTheftSafeMailSetActivity mailScreen = open(AgainstTheftSafeMailSetActivity.class, null);
        ((EditText) mailScreen.findViewById(R.id.set_safemail_edittext)).setText("owner@example.com");
        mailScreen.findViewById(R.id.okbtn).performClick();
        // A valid mail closes its screen; the home screen reads the same mail back, while
        // Settings.System holds another form of it.
        assertTrue(mailScreen.isFinishing());

        AntithiefMainActivity home = startHome();
        assertEquals("owner@example.com", ((TextView) home.findViewById(R.id.mid_mailadress_text)).getText().toString());
        assertNotEquals("owner@example.com", Settings.System.getString(app.getContentResolver(), "safe_mail_preference"));
    }

    @Test
    public void safeMailWithHyphensIsAccepted() {
        AgainstTheftSafeMailSetActivity mailScreen = open(AgainstTheftSafeMailSetActivity.class, null);
        ((EditText) mailScreen.findViewById(R.id.set_safemail_edittext)).setText("first-last@my-mail.example.com");
        mailScreen.findViewById(R.id.okbtn).performClick();
        // Hyphens in both the local part and the domain pass the check.
        assertEquals("first-last@my-mail.example.com", AntiTheftManager.getInstance(app).getSafeMail());
        assertTrue(mailScreen.isFinishing());
    }

    @Test
    public void simAlarmSwitchNeedsTheSafeNumberAndTogglesOff() {
        AntithiefSettingsActivity settings = open(AntithiefSettingsActivity.class, null);
        SharedPreferences prefs = app.getSharedPreferences("antitheft", Context.MODE_PRIVATE);
        tapSwitch(settings, 3);
        // Without a safe number, the SIM alarm refuses with a toast and stays off.
        assertEquals(app.getString(R.string.safe_number_not_set), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("sim_alarm_sms", false));

        ListView list = (ListView) settings.findViewById(R.id.wizard_phishing_addweb);
        // Row 4 opens the safe-number dialog through an item click rather than the row's icon;
        // position and id are both 4.
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        answer("13800138000");
        // With a number set, each tap flips sim_alarm_sms: on, then off.
        tapSwitch(settings, 3);
        assertTrue(prefs.getBoolean("sim_alarm_sms", false));
        tapSwitch(settings, 3);
        assertFalse(prefs.getBoolean("sim_alarm_sms", true));
    }

    @Test
    public void smsNoticeGoesToTheFriendsNumber() {
        AntithiefPromptActivity prompt = open(AntithiefPromptActivity.class, null);
        prompt.findViewById(R.id.prompt_send).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_number_edit)).setText("13900139000");
        dialog.findViewById(R.id.positive_button).performClick();
        // Unlike the boot path, the notice is already recorded once the looper is idle, so there
        // is no polling.
        ShadowLooper.idleMainLooper();

        ShadowSmsManager.TextMultipartParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("13900139000", sms.getDestinationAddress());
        assertEquals(app.getString(R.string.anti_theft_sms_notice) + app.getString(R.string.anti_theft_sms_suffix),
                String.join("", sms.getParts()));
        assertEquals(app.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remoteCommandIsPasswordHashCode() {
        AntithiefHelpActivity help = open(AntithiefHelpActivity.class, null);
        ((EditText) help.findViewById(R.id.help_number_input)).setText("13900139000");
        ((EditText) help.findViewById(R.id.help_mail_input)).setText("12345");
        help.findViewById(R.id.help_submit).performClick();
        ShadowLooper.idleMainLooper();
        // Five digits fail the password format check, which shows an error toast.
        assertEquals(app.getString(R.string.password_format_error), ShadowToast.getTextOfLatestToast());

        ((EditText) help.findViewById(R.id.help_mail_input)).setText("135790");
        ((Spinner) help.findViewById(R.id.help_spinner)).setSelection(1);
        // Spinner position 1 chooses the command code that follows '#' after the six-digit
        // password.
        help.findViewById(R.id.help_submit).performClick();
        ShadowLooper.idleMainLooper();
        ShadowSmsManager.TextMultipartParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("13900139000", sms.getDestinationAddress());
        // The whole body is the typed password, a '#', and the code of the chosen command.
        assertEquals("135790#bj", String.join("", sms.getParts()));
        assertEquals(app.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpSharesTheAppThroughTheShareScreen() {
        AntithiefHelpActivity help = open(AntithiefHelpActivity.class, null);
        help.findViewById(R.id.help_share).performClick();
        Intent share = shadowOf(help).getNextStartedActivity();
        // The share click's intent must resolve to ShareActivity through the manifest, and the
        // screen opened with that intent must list at least one share target.
        assertEquals(ShareActivity.class.getName(), app.getPackageManager().resolveActivity(share, 0).activityInfo.name);
        ShareActivity screen = open(ShareActivity.class, share);
        assertTrue(((GridView) screen.findViewById(R.id.share_grid)).getAdapter().getCount() > 0);
    }
}
