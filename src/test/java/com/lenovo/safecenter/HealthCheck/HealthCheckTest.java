package com.lenovo.safecenter.HealthCheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.MainTab.ZendeRenMainActivity;
import com.lenovo.safecenter.antitheft.AntiTheftManager;
import com.lenovo.safecenter.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The main screen's one-key health check scores the device, and its fix raises the score. */
@RunWith(RobolectricTestRunner.class)
public class HealthCheckTest {

  private static int awaitScore(ZendeRenMainActivity main) throws InterruptedException {
    // the action button is enabled again when a check or fix has finished
    View action = main.findViewById(R.id.health_action);
    for (int i = 0; i < 200 && !action.isEnabled(); i++) {
      Thread.sleep(25);
      ShadowLooper.idleMainLooper();
    }
    assertEquals(main.getString(R.string.health_done), ((TextView) main.findViewById(R.id.health_tip)).getText().toString());
    return Integer.parseInt(((TextView) main.findViewById(R.id.health_score)).getText().toString());
  }

  @Test
  public void usbDebuggingCostsPointsAndTheOneKeyFixTurnsItOff() throws Exception {
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 0);
    int cleanScore = awaitScore(Robolectric.buildActivity(ZendeRenMainActivity.class).setup().get());

    Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 1);
    ZendeRenMainActivity main = Robolectric.buildActivity(ZendeRenMainActivity.class).setup().get();
    int openScore = awaitScore(main);
    assertEquals(cleanScore - 5, openScore);

    main.findViewById(R.id.health_action).performClick();
    assertTrue(awaitScore(main) > openScore);
    assertEquals(0, Settings.Global.getInt(resolver, Settings.Global.ADB_ENABLED, 1));
  }

  @Test
  public void unknownSourcesCostPointsAndTheOneKeyFixTurnsThemOff() throws Exception {
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 0);
    Settings.Secure.putInt(resolver, Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
    int cleanScore = awaitScore(Robolectric.buildActivity(ZendeRenMainActivity.class).setup().get());

    Settings.Secure.putInt(resolver, Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
    ZendeRenMainActivity main = Robolectric.buildActivity(ZendeRenMainActivity.class).setup().get();
    int openScore = awaitScore(main);
    assertEquals(cleanScore - 5, openScore);

    main.findViewById(R.id.health_action).performClick();
    assertTrue(awaitScore(main) > openScore);
    assertEquals(0, Settings.Secure.getInt(resolver, Settings.Secure.INSTALL_NON_MARKET_APPS, 1));
  }

  @Test
  public void phoneProtectionLeftOffIsTurnedOnByTheOneKeyFix() throws Exception {
    ReflectionHelpers.setStaticField(AntiTheftManager.class, "instance", null); // it keeps an earlier test's context
    Application app = RuntimeEnvironment.getApplication();
    shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
    PreferenceManager.getDefaultSharedPreferences(app).edit().putString("password", "246810").commit();
    Settings.System.putString(app.getContentResolver(), "safe_number_preference", "13912345678");
    ZendeRenMainActivity main = Robolectric.buildActivity(ZendeRenMainActivity.class).setup().get();
    int offScore = awaitScore(main);
    assertFalse(Const.isPhoneProtectOn());

    main.findViewById(R.id.health_action).performClick();
    assertTrue(awaitScore(main) > offScore);
    assertTrue(Const.isPhoneProtectOn());
    assertTrue(AntiTheftManager.getInstance(app).isFlagSet(0));
  }

  @Test
  public void eachResultRowShowsItsItemsTitle() throws Exception {
    ZendeRenMainActivity main = Robolectric.buildActivity(ZendeRenMainActivity.class).setup().get();
    awaitScore(main);
    ShadowLooper.idleMainLooper();
    ExpandableListView list = (ExpandableListView) main.findViewById(R.id.health_result_list);
    ExpandableListAdapter rows = list.getExpandableListAdapter();
    List<String> titles = new ArrayList<String>();
    for (int group = 0; group < rows.getGroupCount(); group++) {
      for (int child = 0; child < rows.getChildrenCount(group); child++) {
        View row = rows.getChildView(group, child, false, null, list);
        titles.add(((TextView) row.findViewById(R.id.item_title)).getText().toString());
      }
    }
    assertTrue(titles.contains(main.getString(R.string.usb_debug_title)));
    assertFalse(titles.contains(main.getString(R.string.healthcheck_group_system)));
    assertFalse(titles.contains(""));
  }
}
