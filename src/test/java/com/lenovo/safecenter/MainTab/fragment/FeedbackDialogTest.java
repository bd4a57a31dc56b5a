/*
 * Tests the main menu's feedback row against a local FeedbackServer. Setup points
 * HomepageSettingListFragment's static feedbackUrl at the server and grants READ_PHONE_STATE. The
 * test fills the dialog and is turned back on a bad mail address. It then checks that the accepted
 * address reaches the server and that the success toast appears.
 */
package com.lenovo.safecenter.MainTab.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.MainTab.ZendeRenMainActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import feedbackserver.FeedbackServer;

/** The menu's feedback row: its dialog checks the text and the mail, then posts them. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogTest {
    private FeedbackServer server;

    @Before
    public void startServer() throws Exception {
        server = new FeedbackServer();
        server.start();
        // feedbackUrl is static, so it stays pointed at this test's server until another setup
        // overwrites it.
        HomepageSettingListFragment.feedbackUrl = server.getUrl();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void feedbackWithAValidMailIsPosted() throws Exception {
        ZendeRenMainActivity main = Robolectric.buildActivity(ZendeRenMainActivity.class).setup().get();
        main.findViewById(R.id.menu_button).performClick();
        ListView rows = (ListView) main.findViewById(android.R.id.list);
        // Row 2 of the menu list opens the feedback dialog, which is read back as the latest
        // dialog shown.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.feedback_content)).setText("Please add a dark theme");
        ((EditText) dialog.findViewById(R.id.feedback_mail)).setText("user@");
        dialog.findViewById(R.id.positive_button).performClick();
        // An address with nothing after the @ is refused with a toast.
        assertEquals(main.getString(R.string.feedback_mail_invalid), ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.feedback_mail)).setText("user@mail.example");
        dialog.findViewById(R.id.positive_button).performClick();
        // The first idea taken must be the valid one, which also shows the refused attempt posted
        // nothing; a null result fails the next assertion.
        Map<String, String> idea = server.takeIdea(20000);
        assertNotNull("no feedback reached the server", idea);
        assertEquals("Please add a dark theme", idea.get("content"));
        assertEquals("user@mail.example", idea.get("email"));
        // The success toast follows the post asynchronously, so the main looper is idled for up to
        // 100 × 50 ms.
        for (int i = 0; i < 100 && !main.getString(R.string.feedback_success).equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(main.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
    }
}
