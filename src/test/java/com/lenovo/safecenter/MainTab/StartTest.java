package com.lenovo.safecenter.MainTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.antivirus.db.AntivirusDb;
import com.lenovo.safecenter.antivirus.mode.AppScanInfo;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The start: the launcher opens the main screen, whose tiles and menu open their screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static ZendeRenMainActivity startFromLauncher() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ZendeRenMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(ZendeRenMainActivity.class, next).setup().get();
    }

    @Test
    public void launcherOpensTheMainScreenWithItsTiles() {
        ZendeRenMainActivity main = startFromLauncher();
        assertEquals(13, ((ViewGroup) main.findViewById(R.id.home_tiles)).getChildCount());
    }

    @Test
    public void virusTileCountsFoundVirusesAndOpensTheScannerOnThem() {
        AntivirusDb.getInstance(RuntimeEnvironment.getApplication());
        AppScanInfo virus = new AppScanInfo();
        virus.packageName = "com.example.bad";
        virus.virusName = "Trojan.Example";
        AntivirusDb.insertOrUpdateVirusApp(virus);

        ZendeRenMainActivity main = startFromLauncher();
        View tile = ((ViewGroup) main.findViewById(R.id.home_tiles)).getChildAt(3);
        assertEquals(main.getString(R.string.virus_found), ((TextView) tile.findViewById(R.id.item_name)).getText().toString());
        assertEquals("1", ((TextView) tile.findViewById(R.id.item_summary)).getText().toString());

        ((View) tile.findViewById(R.id.item_name).getParent()).performClick();
        Intent scanner = shadowOf(main).getNextStartedActivity();
        assertEquals("com.lenovo.safecenter.antivirus.MainActivity", scanner.getComponent().getClassName());
        assertEquals(1, scanner.getIntExtra("operate", 0));
    }

    @Test
    public void menuButtonShowsTheMenuWhoseRowsOpenTheirScreens() {
        ZendeRenMainActivity main = startFromLauncher();
        main.findViewById(R.id.menu_button).performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());

        ListView rows = (ListView) main.findViewById(android.R.id.list);
        rows.performItemClick(rows.getAdapter().getView(4, null, rows), 4, 4);
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toolsTileOpensTheDailyToolsGridWithItsTitles() {
        ZendeRenMainActivity main = startFromLauncher();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.home_tiles)).getChildAt(12)).getChildAt(0).performClick();
        Intent tools = shadowOf(main).getNextStartedActivity();
        assertEquals(DailyToolsActivity.class.getName(), tools.getComponent().getClassName());

        GridView grid = (GridView) Robolectric.buildActivity(DailyToolsActivity.class, tools).setup().get().findViewById(R.id.tools_grid);
        View first = grid.getAdapter().getView(0, null, grid);
        assertTrue(((TextView) first.findViewById(R.id.item_name)).getText().length() > 0);
    }

    @Test
    public void batteryTileOpensThePowerCenter() {
        ZendeRenMainActivity main = startFromLauncher();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.home_tiles)).getChildAt(11)).getChildAt(0).performClick();
        Intent power = shadowOf(main).getNextStartedActivity();
        assertEquals(new ComponentName("com.lenovo.powercenter", "com.lenovo.powercenter.ui.SplashActivity"), power.getComponent());
    }

    @Test
    public void phoneAccelerateTileShowsTheShareOfMemoryInUse() {
        View tile = ((ViewGroup) startFromLauncher().findViewById(R.id.home_tiles)).getChildAt(5);
        int percent = Integer.parseInt(((TextView) tile.findViewById(R.id.ram_percent_text)).getText().toString());
        assertTrue("memory in use: " + percent, percent > 0 && percent <= 100);
    }
}
