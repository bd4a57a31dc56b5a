/*
 * Drives the update settings screen end to end under Robolectric. Before each test a local
 * UpdateServer is started, and its URL is written into the app's package meta-data so the app's
 * update requests reach it. The test reaches UpdateAndPasswordActivity through the laboratory grid
 * and changes the auto-update rate and switch, with updateAlarm reading the shadow alarm manager.
 * It then runs a manual library update and a version check, and takes the activity through its
 * lifecycle to the end.
 */
package com.lenovo.safecenter.MainTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.Laboratory.LaboratoryActivity;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.utils.ZendeRenObservable;
import com.lenovo.safecenter.utils.Const;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

/** Library and app update settings of the older screens, opened from the laboratory's update and password tile. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndPasswordTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;

    @Before
    public void startServer() throws Exception {
        server = new UpdateServer();
        server.start();
        // The meta-data goes onto the package manager's own PackageInfo for this app, so it has to
        // be written before the activities under test are built.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("lenovo:updateServer", server.getUrl());
    }

    @After
    public void stopServer() {
        // Runs after every test, pass or fail, so the observable is closed and the server stopped
        // even when an assertion throws.
        ZendeRenObservable.get(RuntimeEnvironment.getApplication()).close();
        server.stop();
    }

    /** The period of the library update alarm, null when none is set. */
    private static Long updateAlarm(ShadowAlarmManager alarms) {
        // Only the alarm whose pending intent carries the library auto-update action counts; other
        // alarms are skipped, and the first match wins.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("com.lenovo.safecenter.action.AUTO_UPDATE_LAB".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                // The repeat interval in milliseconds, e.g. 604800000 for the weekly choice (7 ×
                // 86400000).
                return alarm.getIntervalMs();
            }
        }
        return null;
    }

    @Test
    public void autoUpdateRateSetsItsAlarmAndUpdatesRunByHand() throws Exception {
        // The only published build is version code 1, and the check at the end expects the
        // latest-version toast for it.
        server.publish(app.getPackageName(), 1, "1.0", "the installed build", "SafeCenter-1.0.apk", new byte[10]);
        // A connected Wi-Fi network is made active so the screen's network-dependent actions go
        // ahead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        LaboratoryActivity lab = Robolectric.setupActivity(LaboratoryActivity.class);
        GridView grid = (GridView) lab.findViewById(R.id.gridView1);
        // Position 4 of the laboratory grid is the update and password tile; getView with a null
        // convert view builds a fresh tile whose click starts the screen.
        grid.getAdapter().getView(4, null, grid).performClick();
        Intent open = shadowOf(lab).getNextStartedActivity();
        // Resolving through the package manager checks which activity the intent reaches, whether
        // it names a class or an action.
        ResolveInfo target = app.getPackageManager().resolveActivity(open, 0);
        assertEquals(UpdateAndPasswordActivity.class.getName(), target.activityInfo.name);

        ActivityController<UpdateAndPasswordActivity> controller =
                Robolectric.buildActivity(UpdateAndPasswordActivity.class, open).setup();
        UpdateAndPasswordActivity screen = controller.get();
        TextView rate = (TextView) screen.findViewById(R.id.detail_auto_update_rate);
        // Starting state: the auto-update box is ticked while the rate still reads Never.
        assertTrue(((CheckBox) screen.findViewById(R.id.checkBox_auto_update)).isChecked());
        assertEquals("Never", rate.getText().toString());

        screen.findViewById(R.id.auto_update_rate).performClick();
        // The rate dialog's ListView is the first child of its content container, and item 2 is
        // the weekly choice.
        ListView choices = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getChildAt(0);
        choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
        assertEquals("Weekly", rate.getText().toString());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Choosing Weekly both changes the label and schedules a repeating alarm of seven days in
        // milliseconds.
        assertEquals(Long.valueOf(7 * AlarmManager.INTERVAL_DAY), updateAlarm(alarms));
        ((CheckBox) screen.findViewById(R.id.checkBox_auto_update)).performClick();
        // Unticking the box clears the stored flag and cancels the alarm, so updateAlarm returns
        // null.
        assertFalse(Const.is_auto_update());
        assertEquals(null, updateAlarm(alarms));

        screen.findViewById(R.id.button_manual_update_lab).performClick();
        // The manual library update records a timestamp; any positive value passes, since the
        // clock is not fixed.
        assertTrue(Const.getLastUpdateLabTime() > 0);

        screen.findViewById(R.id.button_update_version).performClick();
        String latest = screen.getString(R.string.SUS_LATESTVERSION);
        // Up to 400 rounds of 25 ms, about 10 seconds, idling the main looper each round so the
        // check's posted result can show its toast.
        for (int i = 0; i < 400 && !latest.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(latest, ShadowToast.getTextOfLatestToast());
        // The lifecycle runs down to destroy, so the activity's teardown code also executes inside
        // the test.
        controller.pause().stop().destroy();
    }
}
