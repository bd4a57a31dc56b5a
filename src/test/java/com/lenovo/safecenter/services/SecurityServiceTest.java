package com.lenovo.safecenter.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.AppsManager.AntiTappingActivity;
import com.lenovo.safecenter.MainTab.SplashActivity;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.adapter.AppRecordStore;
import com.lenovo.safecenter.adapter.ContextHolder;
import com.lenovo.safecenter.systemhook.SystemHookService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SecurityServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper until the condition holds (the service works on threads of its own). */
    private static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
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
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SecurityService.class.getName(), started.getComponent().getClassName());
        assertEquals(SafeCenterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        SecurityService service = Robolectric.buildService(SecurityService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(256, shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(notification.contentIntent);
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
        recorder.applicationInfo.nonLocalizedLabel = "Sound Recorder";
        shadowOf(app.getPackageManager()).installPackage(recorder);
        SystemHookService hook = SystemHookService.start(app);
        Robolectric.buildService(SecurityService.class).create();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(TelephonyManager.class);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550100");
        hook.onDeviceUsed("com.example.recorder", SystemHookService.MICROPHONE, 1);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);

        final Intent[] page = new Intent[1];
        await(() -> (page[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(AntiTappingActivity.class.getName(), page[0].getComponent().getClassName());
        AntiTappingActivity activity = Robolectric.buildActivity(AntiTappingActivity.class, page[0]).setup().get();
        assertEquals(activity.getString(R.string.anti_tapping_message, activity.getString(R.string.recordPermission)),
                ((TextView) activity.findViewById(R.id.anti_tapping_message)).getText().toString());
        ListView list = activity.findViewById(R.id.anti_tapping_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Sound Recorder (blocked)", list.getAdapter().getItem(0));
    }

    @Test
    public void theServiceSeedsThePaymentSafetyTableFromTheBundledList() throws Exception {
        Robolectric.buildService(SecurityService.class).create();
        await(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.safecenter.boot.safeinput".equals(i.getAction())));
        AppRecordStore store = new AppRecordStore(new ContextHolder(app));
        assertEquals(2, store.countSafeApps());
        assertEquals("0cc175b9c0f1b6a831c399e269772661", store.findSafeApp("com.example.bank").getMd5());
    }
}
