package com.lenovo.safecenter.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lenovo.safecenter.AppsManager.NotiSMSActivity;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.systemhook.SystemHookService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SafeCenterServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theHooksRequestIsPutToTheUserAndTheAnswerHeldForTheHook() {
        SafeCenterService.setDecision("sms-1", 1); // an earlier request under the same name
        new SystemHookService(app).askUser(SystemHookService.SEND_SMS, 10050, "com.example.sender",
                "5550100,Hello", "sms-1");
        Intent request = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SafeCenterService.class, request).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();

        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(NotiSMSActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(-1, SafeCenterService.getDecision("sms-1"));

        NotiSMSActivity screen = Robolectric.buildActivity(NotiSMSActivity.class, page).setup().get();
        screen.findViewById(R.id.allowButton).performClick();
        assertEquals(0, SafeCenterService.getDecision("sms-1"));
    }
}
