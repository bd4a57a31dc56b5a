/*
 * Checks the notification that NotificationHelper.updateTrafficNotification posts from AppUtils'
 * static blocked-message and blocked-call counts. The test sets the counts, posts the
 * notification, inflates its RemoteViews to read the text, and inspects the pending intent. The
 * counts are reset afterwards because they are static.
 */
package zenderen.baseui.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The status notification (id 256) shows what was blocked and leads to the interception log. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    @After
    public void clearCounts() {
        // Both counters are static and would carry into other tests.
        AppUtils.blockedSmsCount = 0;
        AppUtils.blockedCallCount = 0;
    }

    @Test
    public void blockedMessagesAndCallsAreShownWithTheLogOfBlockedMessages() {
        Application app = RuntimeEnvironment.getApplication();
        // Different values for messages (2) and calls (1), so a swap of the two shows up in the
        // assertions.
        AppUtils.blockedSmsCount = 2;
        AppUtils.blockedCallCount = 1;

        NotificationHelper.updateTrafficNotification(app);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(256);
        // RemoteViews are applied into a FrameLayout to get real views whose text can be read.
        View shown = notification.contentView.apply(app, new FrameLayout(app));
        // The format arguments go calls first, then messages: 1 and 2.
        assertEquals(app.getString(R.string.notify_blocked_info, 1, 2),
                ((TextView) shown.findViewById(R.id.notification_info)).getText().toString());
        // text1 holds the call count and text2 the message count.
        assertEquals("1", ((TextView) shown.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("2", ((TextView) shown.findViewById(android.R.id.text2)).getText().toString());

        // The saved intent of the PendingIntent opens the log screen with extra type 1.
        Intent target = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.lenovo.safecenter.lenovoAntiSpam.fragment.AntiSpamLogActivity", target.getComponent().getClassName());
        assertEquals(1, target.getIntExtra("type", -1));
    }
}
