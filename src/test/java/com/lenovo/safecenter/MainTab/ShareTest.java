/*
 * Opens menu rows of the main screen and follows what they start. The recommend row leads to
 * sharing by SMS, by QR code page and by Bluetooth. The Bluetooth path first asks to enable the
 * adapter, and once that result is fed back it sends the app's own APK. The help row shows the
 * alternative answers and hides the seventh. menuRow builds a fresh main screen for each call, and
 * tap finds grid tiles by label rather than by position.
 */
package com.lenovo.safecenter.MainTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Sharing the app from the main menu (SMS, QR code page, Bluetooth with the app's own APK), and the help page. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Each call builds a new main activity and clicks the row at the given index. The row view is
     * inflated with no recycled view, and the position and id passed are both the row index. It
     * returns the intent the click started.
     */
    private static Intent menuRow(int row) {
        ZendeRenMainActivity main = Robolectric.setupActivity(ZendeRenMainActivity.class);
        ListView rows = (ListView) main.findViewById(android.R.id.list);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Tiles are matched by their label text, so the order of the grid does not matter. A missing
     * label fails the test with AssertionError.
     */
    private static void tap(ShareActivity share, String label) {
        GridView grid = (GridView) share.findViewById(R.id.share_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (label.equals(((TextView) tile.findViewById(R.id.item_label)).getText().toString())) {
                grid.performItemClick(tile, i, i);
                return;
            }
        }
        throw new AssertionError("no tile " + label);
    }

    @Test
    public void recommendRowSharesBySmsQrCodeAndBluetooth() {
        Intent next = menuRow(5);
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        ShadowActivity shadow = shadowOf(share);

        tap(share, share.getString(R.string.share_sms));
        Intent sms = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // smsto: with no recipient leaves the choice of recipient to the messaging app, and only
        // the body is filled in.
        assertEquals(Uri.parse("smsto:"), sms.getData());
        assertEquals(share.getString(R.string.share_message), sms.getStringExtra("sms_body"));

        tap(share, share.getString(R.string.share_qrcode));
        Intent qr = shadow.getNextStartedActivity();
        assertEquals(ShareByQRCodeActivity.class.getName(), qr.getComponent().getClassName());
        Activity qrPage = Robolectric.buildActivity(ShareByQRCodeActivity.class, qr).setup().get();
        assertEquals(share.getString(R.string.share_qrcode_title), ((TextView) qrPage.findViewById(R.id.title_text)).getText().toString());

        ResolveInfo bluetooth = new ResolveInfo();
        bluetooth.activityInfo = new ActivityInfo();
        bluetooth.activityInfo.packageName = "com.android.bluetooth";
        bluetooth.activityInfo.name = "com.android.bluetooth.opp.BluetoothOppLauncherActivity";
        bluetooth.activityInfo.applicationInfo = new ApplicationInfo();
        bluetooth.activityInfo.applicationInfo.processName = "com.android.bluetooth";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), bluetooth);
        tap(share, share.getString(R.string.share_bluetooth));
        // The share first asks for confirmation in a dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        ShadowActivity.IntentForResult enable = shadow.getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        // Feeding RESULT_OK back for the enable request is what lets the screen go on to start the
        // send.
        shadow.receiveResult(enable.intent, Activity.RESULT_OK, null);
        Intent send = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.bluetooth.opp.BluetoothOppLauncherActivity", send.getComponent().getClassName());
        // The stream is a file URI to the installed APK at sourceDir, so the app shares itself.
        assertEquals(Uri.fromFile(new File(share.getApplicationInfo().sourceDir)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void helpRowShowsTheAnswersForAnAppOutsideTheSystemImage() {
        Intent next = menuRow(3);
        assertEquals(QuestionAndAnswer.class.getName(), next.getComponent().getClassName());
        QuestionAndAnswer help = Robolectric.buildActivity(QuestionAndAnswer.class, next).setup().get();
        // The alternative first answer and the hidden seventh answer are the form shown for an app
        // outside the system image.
        assertEquals(help.getString(R.string.answerOneAlt), ((TextView) help.findViewById(R.id.answerOne)).getText().toString());
        assertEquals(View.GONE, help.findViewById(R.id.answerSeven).getVisibility());
        // The back icon in the title finishes the help screen.
        help.findViewById(R.id.titleBackIcon).performClick();
        assertTrue(help.isFinishing());
    }
}
