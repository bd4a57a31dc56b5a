/*
 * Checks the older tabbed main screen, with an update server started before each test and named in
 * the app's own manifest meta-data. One test follows the payment protection path: a bank package
 * with a uid is installed, the screen fills the payment store after it opens, and a foreground
 * change for that uid must start the payment verdict dialog. The other checks the three tabs'
 * targets, the home tab's protection rows built from saved state, and what its rows and buttons
 * open. Shared static state is reset after each test.
 */
package com.lenovo.safecenter.MainTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.lenovo.safecenter.Laboratory.LaboratoryActivity;
import com.lenovo.safecenter.Laboratory.MyProcessObserver;
import com.lenovo.safecenter.Laboratory.SafePaymentDialogActivity;
import com.lenovo.safecenter.adapter.AppRecordStore;
import com.lenovo.safecenter.adapter.ContextHolder;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.utils.ZendeRenObservable;
import com.lenovo.safecenter.AppsManager.ChargeSafe;
import com.lenovo.safecenter.amg.ui.AppsManagerMainActivity;
import com.lenovo.safecenter.antivirus.db.AntivirusDb;
import com.lenovo.safecenter.antivirus.mode.AppScanInfo;
import com.lenovo.safecenter.antivirus.views.ShowVirusActivity;
import com.lenovo.safecenter.support.SafeCenterService;
import com.lenovo.safecenter.utils.Const;
import com.lenovo.safecenter.utils.WflUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import updateserver.UpdateServer;

/** The older tabbed main screen: its tabs, and the home tab's protection rows, virus card and anti-theft entry. */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest {

    /**
     * Started before and stopped after every test; its URL is the value written into the manifest
     * meta-data.
     */
    private UpdateServer server;

    /** The screen checks for a new version of the app as it opens: the update server stand-in answers. */
    @Before
    public void startUpdateServer() throws Exception {
        server = new UpdateServer();
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // Edits the package info the shadow package manager keeps for this app, so later lookups
        // of this app's meta-data see the server URL.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("lenovo:updateServer", server.getUrl());
    }

    @After
    public void reset() {
        server.stop();
        ZendeRenObservable.get(RuntimeEnvironment.getApplication()).close();
        // charge_count is static and one test sets it to 2, so it is reset here for the next test.
        SafeCenterService.charge_count = 0;
    }

    @Test
    public void bundledPaymentListIsInstalledAndAPaymentAppBroughtToTheFrontIsChecked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the observer singleton so that getDefault below builds a new one for this test's
        // application.
        ReflectionHelpers.setStaticField(MyProcessObserver.class, "instance", null);
        PackageInfo bank = new PackageInfo();
        bank.packageName = "com.example.bank";
        bank.applicationInfo = new ApplicationInfo();
        bank.applicationInfo.packageName = bank.packageName;
        // The uid is what ties the foreground change below to this package.
        bank.applicationInfo.uid = 10088;
        bank.signatures = new Signature[] {new Signature("a".getBytes())};
        shadowOf(app.getPackageManager()).installPackage(bank);

        Robolectric.setupActivity(MainTabActivity.class);
        AppRecordStore payments = new AppRecordStore(new ContextHolder(app));
        // The store is filled after the screen opens, so this polls every 20 ms, for up to ten
        // seconds, until the bank's record is found.
        long deadline = System.currentTimeMillis() + 10000;
        while (payments.findSafeApp("com.example.bank") == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // Reports pid 4321 with the bank's uid 10088 coming to the foreground; idling the main
        // looper then runs the check this triggers.
        MyProcessObserver.getDefault(app).onForegroundActivitiesChanged(4321, 10088, true);
        shadowOf(Looper.getMainLooper()).idle();
        Intent verdict = shadowOf(app).getNextStartedActivity();
        assertEquals(SafePaymentDialogActivity.class.getName(), verdict.getComponent().getClassName());
        // Building the verdict activity shows its dialog, whose message must name the bank as
        // genuine.
        Robolectric.buildActivity(SafePaymentDialogActivity.class, verdict).setup();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertEquals(app.getString(R.string.safepayment_genuine, "Example Bank"), message.getText().toString());
    }

    /**
     * Reads the content intent of the tab registered under the tag, through the shadows of TabHost
     * and its TabSpec.
     */
    private static Intent tab(TabHost host, String tag) {
        return shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
    }

    private static String detail(Activity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void homeTabShowsTheProtectionRowsAndOpensWhatTheyGuard() {
        // Sets the state the home rows read: a password for the anti-theft entry, the peep switch
        // off, a charge count of 2, and one stored virus app.
        WflUtils.savePassword(RuntimeEnvironment.getApplication(), null, "135790");
        Const.init(RuntimeEnvironment.getApplication());
        Const.setProtecPeepSwitchState(false);
        SafeCenterService.charge_count = 2;
        // The database is created with a context first, because the static insert below takes
        // none.
        AntivirusDb.getInstance(RuntimeEnvironment.getApplication());
        AppScanInfo virus = new AppScanInfo();
        virus.packageName = "com.example.bad";
        virus.virusName = "Trojan.Example";
        AntivirusDb.insertOrUpdateVirusApp(virus);

        MainTabActivity main = Robolectric.setupActivity(MainTabActivity.class);
        TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
        assertEquals(SafeProtectActivity.class.getName(), tab(host, "home").getComponent().getClassName());
        assertEquals(AppsManagerMainActivity.class.getName(), tab(host, "appmanager").getComponent().getClassName());
        assertEquals(LaboratoryActivity.class.getName(), tab(host, "laboratory").getComponent().getClassName());

        // The tab's content runs inside the tab screen, as TabHost puts it there (Robolectric fakes TabHost).
        Activity home = Robolectric.buildActivity(SafeProtectActivity.class, tab(host, "home")).setup().get();
        // With main as its parent, the back key on home must finish main itself.
        shadowOf(home).setParent(main);
        assertEquals(home.getString(R.string.safe_log_charge, 2), detail(home, R.id.detail_protect_traffic));
        assertEquals(home.getString(R.string.has_closed), detail(home, R.id.detail_protect_peep));
        // The harass row must show the third entry of the manage_behavior array.
        assertEquals(home.getResources().getStringArray(R.array.manage_behavior)[2], detail(home, R.id.detail_protect_harass));
        assertEquals(home.getString(R.string.has_closed), detail(home, R.id.detail_protect_thief));
        assertEquals(home.getString(R.string.detail3_has_virus_home_page, 1), detail(home, R.id.detail_virus_home_page));

        home.findViewById(R.id.button_virus_home_page).performClick();
        assertEquals(ShowVirusActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.protect_traffic_parent).performClick();
        assertEquals(ChargeSafe.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.protect_thief_parent).performClick();
        // The anti-theft row asks for the saved password in a dialog before starting the
        // anti-theft settings action.
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.edt_input_pwd)).setText("135790");
        password.findViewById(R.id.positive_button).performClick();
        assertEquals("com.lenovo.safecenter.AgainstTheftSet", shadowOf(home).getNextStartedActivity().getAction());

        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
