package com.lenovo.lps.reaper.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lenovo.desktoptoast.FloatWindowSettingActivity;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.message.MsgManager;
import com.lenovo.lps.reaper.sdk.monitor.Connectivity;
import com.lenovo.lps.reaper.sdk.monitor.Constants.LevelConfig.Level;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.MainTab.ZendeRenFeedBackActivity;

import reaperserver.CollectorServer;
import zenderen.modulelib.netstatus.NetStatusPrefs;
import zenderen.modules.antithief.ui.AntithiefHelpPageActivity;

/** Page views and events, tracked by the screens themselves, reach the collection server. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AnalyticsTrackerTest {
    // the tracker is a process-wide singleton that keeps the server of its first init
    private static CollectorServer server;

    private static final String IMEI = "861234567890123";

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CollectorServer();
        // the server's policy: out-of-memory crashes are not to be sent
        server.putPolicy("EventNotSend", "__THROWABLE__:java.lang.OutOfMemoryError:#Ignore#");
        server.start();
        // the tracker hands a crash on to the handler that was there before it
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The next event of that category and action (null: any) the server receives. */
    private static Map<String, String> next(String category, String action) throws Exception {
        Map<String, String> event;
        do {
            event = server.takeEvent(20000);
            assertNotNull("no " + category + " " + action + " event reached the server", event);
        } while (!category.equals(event.get("c")) || action != null && !action.equals(event.get("a")));
        return event;
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName());
        // the manifest's meta-data names the application and its channel; the test adds the server
        info.applicationInfo.metaData.putString("lenovo:customReaperServer", server.getUrl());
        // the device id is kept in the system settings and on the SD card
        info.requestedPermissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED, PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
    }

    @Test
    public void crashIsReportedWithItsRootCause() throws Exception {
        AnalyticsTracker.smartInit(RuntimeEnvironment.getApplication());

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new RuntimeException(new IllegalStateException("no database")));

        Map<String, String> event = next("__THROWABLE__", "java.lang.IllegalStateException");
        assertTrue(event.get("l"), event.get("l").startsWith("no database\n"));
    }

    @Test
    public void crashesThePushedPolicyExcludesAreNotSent() throws Exception {
        AnalyticsTracker.smartInit(RuntimeEnvironment.getApplication());
        ServerConfigStorage policy = ServerConfigStorage.getInstance();
        for (int i = 0; i < 200 && policy.shouldReport("__THROWABLE__", "java.lang.OutOfMemoryError", 0); i++) {
            Thread.sleep(100);
        }

        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        handler.uncaughtException(Thread.currentThread(), new OutOfMemoryError("heap"));
        handler.uncaughtException(Thread.currentThread(), new IllegalArgumentException("bad"));

        assertEquals("java.lang.IllegalArgumentException", next("__THROWABLE__", null).get("a"));
    }

    // first by name: the tracker syncs the device id when it starts, and Robolectric clears the
    // settings after each test
    @Test
    public void assignedDeviceIdIsKeptInTheSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AnalyticsTracker.smartInit(app);

        String kept = null;
        for (int i = 0; i < 200 && kept == null; i++) {
            Thread.sleep(100);
            kept = Settings.System.getString(app.getContentResolver(), "ReaperAssignedDeviceId");
        }
        assertNotNull("no device id was assigned", server.getAssignedDeviceId(IMEI));
        assertEquals(server.getAssignedDeviceId(IMEI) + "\u0001" + IMEI, kept);
    }

    @Test
    public void feedbackIsSentAndTheReplyShown() throws Exception {
        server.replyToApp("feedback", "AvatarMobile-FeedBack", "Thanks, fixed in the next version");
        ActivityController<ZendeRenFeedBackActivity> screen = Robolectric.buildActivity(ZendeRenFeedBackActivity.class).setup();
        ZendeRenFeedBackActivity activity = screen.get();

        ((EditText) activity.findViewById(R.id.feedbackInput)).setText("The traffic tile shows no numbers");
        activity.findViewById(R.id.feedbackSend).performClick();

        Map<String, String> sent = server.takeMessage(20000);
        assertNotNull("the feedback did not reach the server", sent);
        assertEquals("AvatarMobile-FeedBack", sent.get("head"));
        assertEquals("The traffic tile shows no numbers", sent.get("body"));
        assertEquals("safecenter", sent.get("appkey"));
        assertEquals("official", sent.get("channel"));
        ListView rows = (ListView) activity.findViewById(R.id.feedbackList);
        for (int i = 0; i < 200 && !shows(rows, "Thanks, fixed in the next version"); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("the reply is not shown", shows(rows, "Thanks, fixed in the next version"));
        screen.pause().stop().destroy();
    }

    @Test
    public void feedbackWelcomeIsShownAsAReplyAndTheUserTextAsSent() throws Exception {
        ActivityController<ZendeRenFeedBackActivity> screen = Robolectric.buildActivity(ZendeRenFeedBackActivity.class).setup();
        ZendeRenFeedBackActivity activity = screen.get();

        ((EditText) activity.findViewById(R.id.feedbackInput)).setText("The scan stops halfway");
        activity.findViewById(R.id.feedbackSend).performClick();

        ListView rows = (ListView) activity.findViewById(R.id.feedbackList);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            android.view.View row = rows.getAdapter().getView(i, null, rows);
            boolean sent = row.findViewById(R.id.sentLayout).getVisibility() == android.view.View.VISIBLE;
            TextView time = (TextView) row.findViewById(sent ? R.id.sentTime : R.id.replyTime);
            TextView content = (TextView) row.findViewById(sent ? R.id.sentContent : R.id.replyContent);
            shown.add(time.getText().toString().split(" ")[0] + ": " + content.getText());
        }
        assertTrue(shown.toString(), shown.contains("Replied: " + activity.getString(R.string.feedbackWelcomeOnline)));
        assertTrue(shown.toString(), shown.contains("Sent: The scan stops halfway"));
        screen.pause().stop().destroy();
    }

    private static boolean shows(ListView rows, String text) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            android.view.View row = rows.getAdapter().getView(i, null, rows);
            if (text.equals(((TextView) row.findViewById(R.id.sentContent)).getText().toString())
                    || text.equals(((TextView) row.findViewById(R.id.replyContent)).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void messageWithAnEmptyBodyIsLoadedWithTheOtherPendingMessages() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Msg", 0).edit().putString("1", "Crash note\u0001")
                .putString("2", "AvatarMobile-FeedBack\u0001The scan stops halfway").commit();

        // what the tracker's start-up does: load the messages not yet uploaded
        MsgManager.getInstance().init(app);

        assertEquals(2, MsgManager.getInstance().getPendingMessages().size());
        MsgManager.getInstance().getPendingMessages().clear(); // the manager is process-wide
    }

    @Test
    public void pageViewOfAScreenIsReported() throws Exception {
        AnalyticsTracker.smartInit(RuntimeEnvironment.getApplication());

        Robolectric.buildActivity(AntithiefHelpPageActivity.class).setup();

        assertEquals("2", next("__PAGEVIEW__", "AntithiefHelpPageActivity").get("t"));
    }

    @Test
    public void reportTaskOfALevelWithDispatchOffEndsOnWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AnalyticsTracker.smartInit(app);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        Connectivity.NetworkState.update(app);
        ServerConfigStorage policy = ServerConfigStorage.getInstance();
        policy.saveServerConfig(new JSONArray().put(new JSONObject().put("DispatchWifi", "1:-1")));

        // the SDK runs it on its report thread; a StackOverflowError there goes unseen
        AnalyticsTrackerBuilder.getInstance().getScheduler().createEventReportTask(Level.LV1).run();

        policy.saveServerConfig(new JSONArray().put(new JSONObject().put("DispatchWifi", "1:1"))); // the default
    }

    @Test
    public void switchingTheDataFlowWindowIsReported() throws Exception {
        AnalyticsTracker.smartInit(RuntimeEnvironment.getApplication());
        FloatWindowSettingActivity activity = Robolectric.buildActivity(FloatWindowSettingActivity.class)
                .setup().get();

        activity.findViewById(R.id.data_flow_switch).performClick();

        Map<String, String> event = next("FloatWindow", "dataFlow");
        assertEquals(String.valueOf(NetStatusPrefs.getNetStatus(activity)), event.get("l"));
    }
}
