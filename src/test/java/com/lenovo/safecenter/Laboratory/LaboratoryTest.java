/*
 * Checks the laboratory grid with a saved password, an installed cloud sync package, and a plug-in
 * package marked in the laboratory_otherakp preferences. The grid must list six built-in features
 * and then the plug-in by its label. The third tile starts the private zone only after the
 * password dialog gets the saved password, and the fourth starts safe payment. The plug-in tile
 * shows the message from the plug-in's own preferences, and its button writes true to their
 * switch.
 */
package com.lenovo.safecenter.Laboratory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.utils.WflUtils;
import com.lenovo.safecenter.utils.ZendeRenObservable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The laboratory grid of the older main screen: its features, the password before the private ones, plug-in APKs. */
@RunWith(RobolectricTestRunner.class)
public class LaboratoryTest {

    /**
     * Installs a package with an application label and a data directory created inside this app's
     * private storage; the plug-in's preferences below are opened under that package through
     * createPackageContext.
     */
    private static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.dataDir = RuntimeEnvironment.getApplication().getDir(packageName, Context.MODE_PRIVATE).getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Closes the app's ZendeRenObservable after every test.
     */
    @After
    public void forgetScreens() {
        ZendeRenObservable.get(RuntimeEnvironment.getApplication()).close();
    }

    /**
     * Builds a new tile view for the position on each call, so clicks go to the listeners the
     * adapter set on that view.
     */
    private static View tile(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void gridOpensItsFeaturesThePrivateOnesAfterThePassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WflUtils.savePassword(app, null, "135790");
        install("com.lenovo.leos.cloud.sync", "Cloud sync");
        install("com.example.plugin", "Plug-in");
        app.getSharedPreferences("laboratory_otherakp", Context.MODE_PRIVATE).edit().putBoolean("com.example.plugin", true).commit();
        SharedPreferences pluginPrefs = app.createPackageContext("com.example.plugin", 0)
                .getSharedPreferences("com.example.pluginappinfo", Context.MODE_PRIVATE);
        pluginPrefs.edit()
                .putString("message", "Plug-in message").putBoolean("switch", false).commit();

        LaboratoryActivity lab = Robolectric.setupActivity(LaboratoryActivity.class);
        GridView grid = (GridView) lab.findViewById(R.id.gridView1);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((TextView) tile(grid, i).findViewById(R.id.item_appName)).getText().toString());
        }
        assertEquals(Arrays.asList(lab.getString(R.string.child_mode), lab.getString(R.string.guest_mode),
                lab.getString(R.string.changedes_title), lab.getString(R.string.safepayment), lab.getString(R.string.safe_sync),
                lab.getString(R.string.update_and_pwd), "Plug-in"), titles);

        tile(grid, 2).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.edt_input_pwd)).setText("135790");
        // Entering the saved password and confirming starts the private zone, with the password
        // passed in the pwd extra.
        password.findViewById(R.id.positive_button).performClick();
        Intent privateZone = shadowOf(lab).getNextStartedActivity();
        assertEquals("com.lenovo.safecenter.safemode.SofeModeMain", privateZone.getAction());
        assertEquals("135790", privateZone.getStringExtra("pwd"));

        tile(grid, 3).performClick();
        assertEquals("com.lenovo.safecenter.SafePaymentActivity", shadowOf(lab).getNextStartedActivity().getAction());

        View plugin = tile(grid, 6);
        assertEquals("Plug-in message", ((TextView) plugin.findViewById(R.id.item_appMessage)).getText().toString());
        plugin.findViewById(R.id.item_btn).performClick();
        // The default is false, so this passes only if the button stored true in the plug-in's
        // preferences.
        assertTrue(pluginPrefs.getBoolean("switch", false));
    }
}
