/*
 * Robolectric tests of NotificationTabActivity's two digit-image counters and of its no-root
 * message. The counter test seeds ad-app and permission records and stores the last-visit values
 * in default preferences. It then checks that the counters start at the stored values, run to the
 * current ones, and store those for the next visit. number() turns each counter's three digit
 * images back into an integer by matching their resource ids against DIGITS.
 */
package com.lenovo.safecenter.notificationintercept;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.notificationintercept.data.AdapkBean;
import com.lenovo.safecenter.notificationintercept.data.InterceptPermission;
import com.lenovo.safecenter.notificationintercept.data.dao.AdApkManager;
import com.lenovo.safecenter.notificationintercept.data.dao.InterceptPermissionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The ad counters run from the values of the last visit to the current ones, which are kept for the next. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTabActivityTest {
    /**
     * The index of each drawable is the digit it shows; digit() searches this array by resource
     * id.
     */
    private static final int[] DIGITS = {R.drawable.num_0, R.drawable.num_1, R.drawable.num_2, R.drawable.num_3,
            R.drawable.num_4, R.drawable.num_5, R.drawable.num_6, R.drawable.num_7, R.drawable.num_8, R.drawable.num_9};

    @Before
    public void setUp() {
        AdScreens.reset();
        AdScreens.rootHost();
    }

    @After
    public void tearDown() {
        AdScreens.reset();
    }

    @Test
    public void countersRunFromTheLastValuesToTheCurrentOnes() throws Exception {
        AdApkManager apps = new AdApkManager(RuntimeEnvironment.getApplication());
        // Three ad apps: push has only the notification flag, banner only the inline flag, both
        // has both.
        apps.saveAll(Arrays.asList(adApp("com.example.push", 0, 1), adApp("com.example.banner", 1, 0),
                adApp("com.example.both", 1, 1)));
        apps.clearAll();
        InterceptPermissionManager permissions = new InterceptPermissionManager(RuntimeEnvironment.getApplication());
        permissions.save(permission("com.example.push", 2));
        permissions.save(permission("com.example.both", 1));
        permissions.clear();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Last-visit values: 0 for apps and 3 for plugins. These are the counters' starting
        // numbers.
        prefs.edit().putInt("prefs_last_ad_apps", 0).putInt("prefs_last_ad_plugins", 3).commit();

        ActivityController<NotificationTabActivity> controller = Robolectric.buildActivity(NotificationTabActivity.class).setup();
        final View blocked = controller.get().findViewById(R.id.firstNumLayout);
        final View inline = controller.get().findViewById(R.id.secondNumLayout);
        // The blocked counter starts from prefs_last_ad_plugins (3) and the inline counter from
        // prefs_last_ad_apps (0).
        assertEquals(3, number(blocked));
        assertEquals(0, number(inline));

        // The counters run over time, so this polls until blocked reaches 1 and inline reaches 2,
        // the two apps with the inline flag.
        AdScreens.waitUntil(() -> number(blocked) == 1 && number(inline) == 2);
        // The current values are stored for the next visit: inline 2 under the apps key and
        // blocked 1 under the plugins key.
        assertEquals(2, prefs.getInt("prefs_last_ad_apps", -1));
        assertEquals(1, prefs.getInt("prefs_last_ad_plugins", -1));
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutRootTheScreenSaysInterceptionNeedsIt() {
        // Resetting again drops the root host that setUp installed, so the screen shows the
        // no-root message.
        AdScreens.reset();
        ActivityController<NotificationTabActivity> controller = Robolectric.buildActivity(NotificationTabActivity.class).setup();
        TextView empty = (TextView) controller.get().findViewById(R.id.empty_text);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(controller.get().getString(R.string.un_noti_not_work_without_root), empty.getText().toString());
        controller.pause().stop().destroy();
    }

    private static AdapkBean adApp(String pkg, int inline, int noti) {
        AdapkBean bean = new AdapkBean();
        bean.setPackageName(pkg);
        bean.setAdPlantName("Example");
        bean.setAdInline(inline);
        bean.setNotiAd(noti);
        return bean;
    }

    private static InterceptPermission permission(String pkg, int value) {
        InterceptPermission permission = new InterceptPermission();
        permission.setPkgname(pkg);
        permission.setPermission(value);
        return permission;
    }

    /** The number the counter's digit images show; blank digits count as 0. */
    private static int number(View counter) {
        // Reads hundreds, tens and units in turn. For example, images 0, 1 and 2 give
        // ((0*10+0)*10+1)*10+2 = 12.
        int number = 0;
        for (int id : new int[]{R.id.num_hundreds, R.id.num_tens, R.id.num_units}) {
            int res = shadowOf(((ImageView) counter.findViewById(id)).getDrawable()).getCreatedFromResId();
            number = number * 10 + digit(res);
        }
        return number;
    }

    private static int digit(int res) {
        for (int i = 0; i < DIGITS.length; i++) {
            if (DIGITS[i] == res) {
                return i;
            }
        }
        // Any drawable not among DIGITS counts as 0.
        return 0;
    }
}
