/*
 * Checks which daily tool tiles appear and where each one leads, in the tools screen and in the
 * main screen's two grids. Device conditions are set before the screen opens: a resolver entry for
 * the guest mode intent, an installed browser package and a binder service registered as lenovo
 * give eight tiles, while without them only five common tools show. The private zone tests follow
 * the tile through the password dialog, or through first-time password setup, into the safe mode
 * screen. Helpers read tile titles and click tiles built fresh from each adapter.
 */
package com.lenovo.safecenter.MainTab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.safemode.SafeMainActivity;
import com.lenovo.safecenter.safemode.SofeModeMain;
import com.lenovo.safecenter.systeminfo.ui.activity.CommonNumberActivity;
import com.lenovo.safecenter.systeminfo.ui.activity.SystemExamActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import galdevio.services.GaldevioSystemService;
import galdevio.services.IGaldevioService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/** The daily tools, in the tools screen and in the main screen's grid: shown per condition, each opening its tool. */
@RunWith(RobolectricTestRunner.class)
public class DailyToolsTest {

    /**
     * The registered binder lives in a static map of ShadowServiceManager, so it is removed by
     * reflection after each test; otherwise later tests would still find the lenovo service.
     */
    @After
    public void forgetRoot() {
        Map<String, ?> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        services.remove("lenovo");
    }

    @Test
    public void guestChildAndSafePageToolsShowWithGuestModeRootAndTheBrowser() {
        ResolveInfo guest = new ResolveInfo();
        guest.activityInfo = new ActivityInfo();
        guest.activityInfo.packageName = "com.lenovo.guestmode";
        guest.activityInfo.name = "com.lenovo.guestmode.GuestModeSet";
        // Only a resolver entry for the guest mode intent is registered; no guest mode package is
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("com.lenovo.safecenter.view.GuestModeSet"), guest);
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.android.browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(browser);
        // Registers a GaldevioSystemService under the name lenovo, the name forgetRoot removes.
        ShadowServiceManager.addBinderService("lenovo", IGaldevioService.class,
                new GaldevioSystemService(RuntimeEnvironment.getApplication()));

        DailyToolsActivity tools = Robolectric.setupActivity(DailyToolsActivity.class);
        GridView grid = (GridView) tools.findViewById(R.id.tools_grid);
        assertEquals(texts(tools, R.string.guest_mode, R.string.kid_mode, R.string.private_zone, R.string.system_info,
                R.string.common_numbers, R.string.number_area, R.string.ip_call, R.string.safe_page), titles(grid, R.id.item_name));

        // The kid mode tile starts its activity through the application, so the started intent is
        // read from the application's shadow rather than the activity's.
        open(grid, 1);
        assertEquals("com.lenovo.intent.action.kidmode", shadowOf(tools.getApplication()).getNextStartedActivity().getAction());
        open(grid, 4);
        assertEquals(CommonNumberActivity.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
        open(grid, 7);
        assertEquals(SafePageSetting.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutGuestModeRootOrBrowserOnlyTheCommonToolsShowAndPrivateZoneOpensSafeMode() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("password", "123456").commit();
        DailyToolsActivity tools = Robolectric.setupActivity(DailyToolsActivity.class);
        GridView grid = (GridView) tools.findViewById(R.id.tools_grid);
        assertEquals(texts(tools, R.string.private_zone, R.string.system_info, R.string.common_numbers, R.string.number_area,
                R.string.ip_call), titles(grid, R.id.item_name));
        open(grid, 0);
        // With a stored password, the private zone tile first asks for it in a dialog.
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.password_input)).setText("123456");
        password.findViewById(R.id.positive_button).performClick();
        Intent zone = shadowOf(tools).getNextStartedActivity();
        assertEquals("com.lenovo.safecenter.privatezone", zone.getAction());
        // The private zone action must resolve in the manifest to SofeModeMain, which then
        // forwards to the safe mode screen.
        assertEquals(SofeModeMain.class.getName(), tools.getPackageManager().resolveActivity(zone, 0).activityInfo.name);
        SofeModeMain entrance = Robolectric.buildActivity(SofeModeMain.class, zone).setup().get();
        assertEquals(SafeMainActivity.class.getName(), shadowOf(entrance).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privateZoneWithoutAPasswordHasOneSetAndGoesOnIntoSafeMode() {
        DailyToolsActivity tools = Robolectric.setupActivity(DailyToolsActivity.class);
        open((GridView) tools.findViewById(R.id.tools_grid), 0);
        // Without a stored password, the tile starts the entrance directly with no dialog, and the
        // entrance starts a password setting screen for a result.
        SofeModeMain entrance = Robolectric.buildActivity(SofeModeMain.class, shadowOf(tools).getNextStartedActivity()).setup().get();
        Intent setting = shadowOf(entrance).getNextStartedActivityForResult().intent;
        assertEquals(FirstUsePasswordSettingActivity.class.getName(),
                tools.getPackageManager().resolveActivity(setting, 0).activityInfo.name);
        FirstUsePasswordSettingActivity set = Robolectric.buildActivity(FirstUsePasswordSettingActivity.class, setting).setup().get();
        ((EditText) set.findViewById(R.id.password_new)).setText("135790");
        ((EditText) set.findViewById(R.id.password_confirm)).setText("135790");
        ((EditText) set.findViewById(R.id.password_question)).setText("pet");
        ((EditText) set.findViewById(R.id.password_answer)).setText("cat");
        set.findViewById(R.id.password_save).performClick();
        // The result is delivered as cancelled with no data, so the pwd extra checked below must
        // come from what the setting screen saved, not from the result.
        shadowOf(entrance).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
        Intent safeMode = shadowOf(entrance).getNextStartedActivity();
        assertEquals(SafeMainActivity.class.getName(), safeMode.getComponent().getClassName());
        assertEquals("135790", safeMode.getStringExtra("pwd"));
    }

    @Test
    public void mainScreensToolsGridOpensAntiTheftAndTheNumberTools() {
        ZendeRenMainActivity main = Robolectric.setupActivity(ZendeRenMainActivity.class);
        GridView tools = (GridView) main.findViewById(R.id.gv_main);
        assertEquals(texts(main, R.string.lasf_anti, R.string.ls_auto_self_start, R.string.title_payment,
                R.string.ls_tasks_icon_name, R.string.ls_theft_phishing), titles(tools, R.id.tv_item));
        open(tools, 0);
        assertEquals("com.lenovo.safecenter.AgainstTheftSet", shadowOf(main).getNextStartedActivity().getAction());

        GridView more = (GridView) main.findViewById(R.id.gv_secondary);
        assertEquals(texts(main, R.string.lasf_tasks_send_app_lable, R.string.lasf_ip_phone2, R.string.systemInfoActivity_titleStr,
                R.string.lasf_number_area, R.string.Tasks_public_agency), titles(more, R.id.tv_item));
        // Positions 2 and 4 of the secondary grid are the system information and public agency
        // tiles, checked by the class each one starts.
        open(more, 2);
        assertEquals(SystemExamActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        open(more, 4);
        assertEquals(CommonNumberActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Resolves the string ids in order, giving the expected list to compare with the grid titles.
     */
    private static List<String> texts(Activity activity, int... ids) {
        List<String> texts = new ArrayList<String>();
        for (int id : ids) {
            texts.add(activity.getString(id));
        }
        return texts;
    }

    /**
     * Builds every tile fresh and reads the text of its titleId view, in adapter order.
     */
    private static List<String> titles(GridView grid, int titleId) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(titleId)).getText().toString());
        }
        return titles;
    }

    /**
     * Clicks the tile view itself, not the grid item, so only a listener the adapter set on the
     * tile reacts; the grid's item click listener is not called.
     */
    private static void open(GridView grid, int position) {
        View tile = grid.getAdapter().getView(position, null, grid);
        tile.performClick();
    }
}
