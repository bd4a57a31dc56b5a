/*
 * Exercises SecurityService in four ways. It is started from the splash screen and kept in the
 * foreground, and it shows which apps used the microphone during a call once the call ends. It
 * seeds the payment-safety table and runs a scheduled traffic correction by SMS. The service works
 * on threads of its own, so each test polls with await, which drains the main looper between
 * checks. FakeSms serves as the SMS content provider the correction watches, and tearDown undoes
 * the PlatformTraffic install made by the correction test.
 */
package com.lenovo.safecenter.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.AppsManager.AntiTappingActivity;
import com.lenovo.safecenter.MainTab.SplashActivity;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.adapter.AppRecordStore;
import com.lenovo.safecenter.adapter.ContextHolder;
import com.lenovo.safecenter.systemhook.SystemHookService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import zenderen.modulelib.netmonitor.NetMonitorManager;
import zenderen.modulelib.netmonitor.PlatformTraffic;
import zenderen.modulelib.netmonitor.sms.AutoCorrectSettings;
import zenderen.modulelib.sim.SimcardInfo;

@RunWith(RobolectricTestRunner.class)
public class SecurityServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The platform's SMS store: the inbox the service watches for the operator's reply. */
    public static class FakeSms extends ContentProvider {
        /**
         * Created in onCreate and kept for the provider's whole life.
         */
        private SQLiteDatabase db;

        @Override public boolean onCreate() {
            // A null path gives an in-memory database that disappears with the test.
            db = SQLiteDatabase.create(null);
            // Holds the columns the test writes for a reply; type 1 is an inbox message in the
            // platform's SMS schema.
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, body TEXT, date INTEGER, type INTEGER)");
            return true;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Passes the projection, selection and order straight through, with no grouping,
            // against the single table.
            return db.query("sms", projection, selection, args, null, null, order);
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // Appends the inserted row id to the caller's URI to form the new row's URI.
            Uri row = Uri.withAppendedPath(uri, String.valueOf(db.insert("sms", null, values)));
            // An observer registered on a parent URI with descendants enabled is told of each
            // insert through this call; the correction test inserts on the provider object, not
            // through the resolver, so this call is the only source of the notification.
            getContext().getContentResolver().notifyChange(row, null);
            return row;
        }
        /**
         * Deletes and updates change nothing and report zero rows.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    @After
    public void tearDown() {
        // Runs after every test, including those that never installed PlatformTraffic.
        PlatformTraffic.uninstall();
    }

    /** Runs the main looper until the condition holds (the service works on threads of its own). */
    private static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Checked once before any wait, then up to 200 more times 25 ms apart, about five seconds
        // in all; the assertion fails the test if the condition never holds.
        boolean met = condition.call();
        for (int i = 0; i < 200 && !met; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            met = condition.call();
        }
        assertTrue(met);
    }

    @Test
    public void startedAtStartUpAndKeptInTheForegroundWithANotificationThatOpensTheLauncher() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // getNextStartedService pops intents in start order, so the splash screen is expected to
        // start SecurityService first and SafeCenterService second.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SecurityService.class.getName(), started.getComponent().getClassName());
        assertEquals(SafeCenterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Started with the splash screen's own intent.
        SecurityService service = Robolectric.buildService(SecurityService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The id is compared as given.
        assertEquals(256, shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(notification.contentIntent);
        // The notification's pending intent is expected to open the splash screen as a launcher
        // start.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void afterACallTheAppsThatUsedTheMicrophoneAreShown() throws Exception {
        PackageInfo recorder = new PackageInfo();
        recorder.packageName = "com.example.recorder";
        recorder.applicationInfo = new ApplicationInfo();
        recorder.applicationInfo.packageName = recorder.packageName;
        // The label that the anti-tapping list is expected to show for the package.
        recorder.applicationInfo.nonLocalizedLabel = "Sound Recorder";
        shadowOf(app.getPackageManager()).installPackage(recorder);
        SystemHookService hook = new SystemHookService(app);
        // Created without a start command, so only its creation-time setup is in place when the
        // call state changes.
        Robolectric.buildService(SecurityService.class).create();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(TelephonyManager.class);

        // The order is off-hook with a number, then the microphone use, then idle, so the use
        // falls inside the call and the return to idle ends it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550100");
        hook.onDeviceUsed("com.example.recorder", SystemHookService.MICROPHONE, 1);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);

        // getNextStartedActivity removes the intent, so the lambda must keep the first one it
        // finds; a one-element array is used because locals captured by lambdas must be
        // effectively final.
        final Intent[] page = new Intent[1];
        await(() -> (page[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(AntiTappingActivity.class.getName(), page[0].getComponent().getClassName());
        AntiTappingActivity activity = Robolectric.buildActivity(AntiTappingActivity.class, page[0]).setup().get();
        assertEquals(activity.getString(R.string.anti_tapping_message, activity.getString(R.string.recordPermission)),
                ((TextView) activity.findViewById(R.id.anti_tapping_message)).getText().toString());
        ListView list = activity.findViewById(R.id.anti_tapping_list);
        assertEquals(1, list.getAdapter().getCount());
        // One row: the label with "(blocked)" appended.
        assertEquals("Sound Recorder (blocked)", list.getAdapter().getItem(0));
    }

    @Test
    public void theServiceSeedsThePaymentSafetyTableFromTheBundledList() throws Exception {
        Robolectric.buildService(SecurityService.class).create();
        // The test takes the broadcast with this action as the sign that seeding has finished.
        await(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.safecenter.boot.safeinput".equals(i.getAction())));
        AppRecordStore store = new AppRecordStore(new ContextHolder(app));
        // Two apps come from the bundled list, and the stored hash for com.example.bank is
        // compared as a literal string.
        assertEquals(2, store.countSafeApps());
        assertEquals("0cc175b9c0f1b6a831c399e269772661", store.findSafeApp("com.example.bank").getMd5());
    }

    /**
     * The operator's query SMS known from before is sent; reading the reply is the vendor SDK's
     * work, which stops at its licence check (no licence is held): the user is told the correction
     * failed.
     */
    @Test
    public void correctionSmsIsSentForTheSlotAndTheReplyStopsAtTheLicenceCheck() throws Exception {
        PlatformTraffic.install();
        FakeSms sms = Robolectric.setupContentProvider(FakeSms.class, "sms");
        NetMonitorManager monitor = NetMonitorManager.getInstance();
        SimcardInfo sim = monitor.getFirstSimcard(app);
        AutoCorrectSettings query = monitor.getTrafficSetting(sim).getAutoCorrectSettings(app);
        query.setSmsAddress("10086");
        query.setSmsMessage("CXLL");
        // The query address and text are saved for the first SIM before the service starts, so the
        // correction sends them as they stand.
        monitor.getTrafficSetting(sim).saveAutoCorrectSettings(app, query);

        // as the scheduled correction starts it
        Intent correct = new Intent().setClassName(app, "com.lenovo.safecenter.services.SecurityService")
                .putExtra("correct", true).putExtra("auto_correct_flag", true).putExtra("correct_slot", 0);
        // The extras mark this start as a scheduled correction for SIM slot 0.
        Robolectric.buildService(SecurityService.class, correct).create().startCommand(0, 1);
        ShadowSmsManager smsManager = shadowOf(android.telephony.SmsManager.getDefault());
        await(() -> smsManager.getLastSentTextMessageParams() != null);
        assertEquals("10086", smsManager.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("CXLL", smsManager.getLastSentTextMessageParams().getText());
        await(() -> !shadowOf(app.getContentResolver()).getContentObservers(Uri.parse("content://sms")).isEmpty());

        ContentValues reply = new ContentValues();
        reply.put("address", "10086");
        reply.put("body", "This month you have used 30MB, left 70MB.");
        // Dated one second ahead of the clock, so it is later than the query just sent.
        reply.put("date", System.currentTimeMillis() + 1000);
        reply.put("type", 1);
        // Inserted directly on the provider, whose insert raises the change notification itself.
        sms.insert(Uri.parse("content://sms/inbox"), reply);
        // The reply is handled off the main thread, so the test polls until the latest toast
        // equals the failure string exactly.
        await(() -> app.getString(R.string.traffic_correct_failed).equals(ShadowToast.getTextOfLatestToast()));
    }
}
