/*
 * Reports an app's notification ads from the report screen and checks the outcome in two cases.
 * When online, the cloud server receives one report whose body names the device family and the
 * app, and the stored report is marked reported. A full antivirus scan afterwards records the
 * reported app exactly once. When offline, the report is stored unreported and the server receives
 * nothing. Each test opens the screen through reportFirstApp, which sets the controller that
 * tearDown destroys.
 */
package com.lenovo.safecenter.notificationintercept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.antivirus.MainActivity;
import com.lenovo.safecenter.antivirus.db.AntivirusDb;
import com.lenovo.safecenter.antivirus.mode.AppScanInfo;
import com.lenovo.safecenter.antivirus.state.ScanState;
import com.lenovo.safecenter.notificationintercept.data.AppReportBean;
import com.lenovo.safecenter.notificationintercept.data.dao.AppReportManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sssserver.AdCloudServer;

/** An app's ads are reported to the server; offline the report stays stored as not sent. */
@RunWith(RobolectricTestRunner.class)
public class AdReportActivityTest {
    private AdCloudServer server;
    private ActivityController<AdReportActivity> controller;

    @Before
    public void setUp() throws Exception {
        AdScreens.reset();
        AdScreens.rootHost();
        // AdScreens.cloud points the app's base URL at this server; reset sets it back.
        server = AdScreens.cloud();
        // Push is installed with no plugin activity, so it reaches the server only through the
        // user's report.
        AdScreens.installApp("com.example.push", "Push", "com.example.push.Main");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
        AdScreens.reset();
    }

    @Test
    public void reportOfNotificationAdsReachesTheServer() throws Exception {
        // the app was there before the security app, and no full scan has run
        ListView list = reportFirstApp();
        // takeReport returns the path and the body of one request, or null if none arrives within
        // the given time.
        String[] report = server.takeReport(10000);
        assertNotNull(report);
        assertEquals("/1.0/reportad", report[0]);
        assertEquals("lephone", new JSONObject(report[1]).getString("devicefamily"));
        JSONObject ad = new JSONObject(report[1]).getJSONArray("ad").getJSONObject(0);
        assertEquals("com.example.push", ad.getString("packagename"));
        assertEquals("Push", ad.getString("appname"));
        // filesize is compared as the string "0".
        assertEquals("0", ad.getString("filesize"));
        // Checking report box a yields ad type 2, in the request and in the stored row.
        assertEquals(2, ad.getInt("adtype"));
        // The stored row is marked reported only after the send succeeds, so the test polls for
        // it.
        AdScreens.waitUntil(() -> stored().getReported() == 1);
        // stored() reads the rows again, so this check sees the latest state.
        assertEquals(2, stored().getAdtype());
        View row = row(list, "Push");
        assertEquals(list.getContext().getString(R.string.report_summary_a),
                ((TextView) row.findViewById(R.id.report_app_summary)).getText().toString());
        // a full scan later records the other apps, and the reported one not twice
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.av_scan_button).performClick();
        // ScanState.scanning is read as the flag for the scan having ended.
        AdScreens.waitUntil(() -> !ScanState.scanning);
        List<String> recorded = new ArrayList<String>();
        for (AppScanInfo info : AntivirusDb.getAppInfos()) {
            recorded.add(info.packageName);
        }
        // The report already recorded com.example.push, so the scan must not add it a second time.
        assertEquals(1, Collections.frequency(recorded, "com.example.push"));
        // The test app's own package must be among the apps the scan records.
        assertTrue(recorded.contains(list.getContext().getPackageName()));
    }

    @Test
    public void reportMadeOfflineIsStoredAsNotSent() throws Exception {
        // With no active network the report cannot be sent, so it is stored only.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        reportFirstApp();
        AdScreens.waitUntil(() -> stored() != null);
        assertEquals(0, stored().getReported());
        // The shorter wait is enough here because no request is expected.
        assertNull(server.takeReport(500));
    }

    /** Opens the report screen and reports the ads that app Push shows in the notification bar. */
    private ListView reportFirstApp() throws Exception {
        // The controller is stored in the field so tearDown can destroy it.
        controller = Robolectric.buildActivity(AdReportActivity.class).setup();
        final ListView list = (ListView) controller.get().findViewById(R.id.report_list);
        AdScreens.waitUntil(() -> list.getAdapter() != null);
        // The row's option button opens the report dialog, which ShadowDialog then returns as the
        // latest dialog.
        row(list, "Push").findViewById(R.id.report_opt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView submit = (TextView) dialog.findViewById(R.id.report_dialog_submit);
        // Submit stays disabled until a box is checked.
        assertTrue(!submit.isEnabled());
        ((CheckBox) dialog.findViewById(R.id.report_cb_a)).setChecked(true);
        submit.performClick();
        return list;
    }

    /**
     * Builds each row anew and returns the first one whose label matches; if none matches it
     * throws AssertionError and the test fails.
     */
    private static View row(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (label.equals(((TextView) row.findViewById(R.id.report_app_label)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * Calls clear on the manager after reading, and returns the first stored report, or null when
     * the list is null or empty.
     */
    private static AppReportBean stored() {
        AppReportManager reports = new AppReportManager(RuntimeEnvironment.getApplication());
        List<AppReportBean> all = reports.getAll();
        reports.clear();
        return all == null || all.isEmpty() ? null : all.get(0);
    }
}
