/*
 * Sends permission requests through the system hook into SafeCenterService and checks the answer
 * it records under each request name. request turns one hook call into a service start: askUser
 * produces a start intent, and SafeCenterService is built with it and given a start command. The
 * first test follows an "ask" request to the prompt screen, presses allow, then checks the log
 * screen. The second sets each app's choice in the permission table through AppSafeFacade and
 * expects answers with no prompt, plus four log entries newest first.
 */
package com.lenovo.safecenter.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.AppSafeFacade;
import com.lenovo.safecenter.AppsManager.DisplayLog;
import com.lenovo.safecenter.AppsManager.NotiSMSActivity;
import com.lenovo.safecenter.AppsManager.PermissionControlTableTest;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.systemhook.SystemHookService;
import com.lenovo.safecenter.util.AntiTapLog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The system hook's requests: answered from the permission table, or put to the user for "ask"; each answer logged. */
@RunWith(RobolectricTestRunner.class)
public class SafeCenterServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void request(int pid, String packageName, String valueName) {
        // askUser gets the request code in its pid parameter, with the same uid and payload for
        // every request; only the code, package and request name vary.
        new SystemHookService(app).askUser(pid, 10050, packageName, "5550100,Hello", valueName);
        // getNextStartedService removes the intent that askUser started, so each request consumes
        // its own.
        Intent request = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SafeCenterService.class, request).create().startCommand(0, 1);
        // Lets the work the service posted to the main looper finish before the answer is read.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aRequestSetToAskIsPutToTheUserAndTheAnswerLogged() throws Exception {
        AppSafeFacade.instance = null; // the facade keeps the database of an earlier test
        PermissionControlTableTest.install(app, "com.example.sender", 10050, "android.permission.SEND_SMS");
        // This stale value under the same name must be replaced: the pending request is expected
        // to read -1 until it is answered.
        SafeCenterService.setDecision("sms-1", 1); // an earlier request under the same name
        request(SystemHookService.SEND_SMS, "com.example.sender", "sms-1");

        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(NotiSMSActivity.class.getName(), page.getComponent().getClassName());
        // -1 while the prompt is open, 0 once allow is pressed.
        assertEquals(-1, SafeCenterService.getDecision("sms-1"));

        NotiSMSActivity screen = Robolectric.buildActivity(NotiSMSActivity.class, page).setup().get();
        screen.findViewById(R.id.allowButton).performClick();
        assertEquals(0, SafeCenterService.getDecision("sms-1"));

        DisplayLog log = Robolectric.buildActivity(DisplayLog.class).setup().get();
        final ListView list = (ListView) log.findViewById(R.id.log_list);
        // The log screen fills its list on a worker thread, so the test waits for the adapter.
        PermissionControlTableTest.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The single row is expected to read the normal-result text followed by the facade's log
        // text for request content "11".
        assertEquals(app.getString(R.string.log_result_normal) + AppSafeFacade.getLogText("11"),
                ((TextView) row.findViewById(R.id.log_item_content)).getText().toString());
    }

    @Test
    public void requestsOfAppsSetToAllowOrDenyOrTrustedAreAnsweredFromTheTableAndLogged() {
        AppSafeFacade.instance = null;
        PermissionControlTableTest.install(app, "com.example.texter", 10051, "android.permission.SEND_SMS");
        PermissionControlTableTest.install(app, "com.example.chat", 10052, "android.permission.SEND_SMS");
        PermissionControlTableTest.install(app, "com.example.data", 10053, "android.permission.CHANGE_NETWORK_STATE");
        PermissionControlTableTest.install(app, "com.example.friend", 10054, "android.permission.SEND_SMS");
        // Creates the facade's instance before the updateSelected and setTrust calls use it.
        AppSafeFacade.getInstance(app);
        AppSafeFacade.updateSelected(1, "com.example.texter", "sendmessage");
        AppSafeFacade.updateSelected(0, "com.example.chat", "sendmessage");
        AppSafeFacade.updateSelected(1, "com.example.data", "3g");
        // Although its SMS choice is "ask", a trusted app is answered 0 with no prompt, the same
        // answer the allow button gives in the other test.
        AppSafeFacade.setTrust("com.example.friend", 1); // its SMS setting stays "ask"

        request(SystemHookService.SEND_SMS, "com.example.texter", "sms-texter");
        request(SystemHookService.SEND_SMS, "com.example.chat", "sms-chat");
        request(17, "com.example.data", "radio-data");
        request(SystemHookService.SEND_SMS, "com.example.friend", "sms-friend");

        // No prompt screen was started for any of the four requests.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, SafeCenterService.getDecision("sms-texter"));
        assertEquals(0, SafeCenterService.getDecision("sms-chat"));
        // The request made with code 17 is answered from com.example.data's "3g" choice of 1.
        assertEquals(1, SafeCenterService.getDecision("radio-data"));
        assertEquals(0, SafeCenterService.getDecision("sms-friend"));
        List<AntiTapLog> logs = AppSafeFacade.getLogs(); // newest first
        assertEquals(4, logs.size());
        // The entries come in reverse request order, each as package, request content and result;
        // the SMS requests are logged as 11 and the code-17 request as 17.
        String[] expected = {"com.example.friend 11 0", "com.example.data 17 1", "com.example.chat 11 0",
                "com.example.texter 11 1"};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], logs.get(i).packageName + " " + logs.get(i).content + " " + logs.get(i).result);
            assertTrue(logs.get(i).time.length() > 0);
        }
    }
}
