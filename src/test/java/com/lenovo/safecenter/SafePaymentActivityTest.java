package com.lenovo.safecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IActivityManager;
import android.app.IProcessObserver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.Laboratory.MyProcessObserver;
import com.lenovo.safecenter.Laboratory.SafePaymentDialogActivity;
import com.lenovo.safecenter.MainTab.SplashActivity;
import com.lenovo.safecenter.MainTab.ZendeRenMainActivity;
import com.lenovo.safecenter.services.SecurityService;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Safe payment, from the tools page's payment item: the listed payment apps' verdicts and the foreground watch behind its switch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SafePaymentActivityTest.ShadowProcessObservers.class)
public class SafePaymentActivityTest {

    /** The activity manager's part: it keeps the process observers registered with it (Robolectric drops them). */
    @Implements(ActivityManager.class)
    public static class ShadowProcessObservers extends ShadowActivityManager {
        static final Set<IProcessObserver> OBSERVERS = new LinkedHashSet<IProcessObserver>();

        @Implementation
        protected static IActivityManager getService() {
            final IActivityManager none = ReflectionHelpers.createNullProxy(IActivityManager.class);
            return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                    new Class<?>[] {IActivityManager.class}, (proxy, method, args) -> {
                        if (method.getName().equals("registerProcessObserver")) {
                            OBSERVERS.add((IProcessObserver) args[0]);
                        }
                        return method.invoke(none, args);
                    });
        }
    }

    private static void install(String packageName, int uid, String certificate) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.signatures = new Signature[] {new Signature(certificate.getBytes())};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void toolsPaymentItemListsThePaymentAppsVerdictsAndTheWatchChecksOneBroughtToTheFrontWhileOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowProcessObservers.OBSERVERS.clear();
        ReflectionHelpers.setStaticField(MyProcessObserver.class, "instance", null);
        install("com.example.bank", 10088, "a"); // the certificate the bundled list gives
        install("com.example.pay", 10089, "c");  // not the listed one: counterfeit

        Robolectric.buildActivity(SplashActivity.class).setup();
        Robolectric.buildService(SecurityService.class, shadowOf(app).getNextStartedService()).create();
        for (int i = 0; i < 400 && shadowOf(app).getBroadcastIntents().stream()
                .noneMatch(b -> "com.safecenter.boot.safeinput".equals(b.getAction())); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ZendeRenMainActivity main = Robolectric.buildActivity(ZendeRenMainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(1, ShadowProcessObservers.OBSERVERS.size());
        IProcessObserver watch = ShadowProcessObservers.OBSERVERS.iterator().next();

        GridView tools = (GridView) main.findViewById(R.id.gv_main);
        View payment = tools.getAdapter().getView(2, null, tools);
        assertEquals(app.getString(R.string.title_payment), ((TextView) payment.findViewById(R.id.tv_item)).getText().toString());
        payment.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SafePaymentActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        SafePaymentActivity screen = Robolectric.buildActivity(SafePaymentActivity.class, open).setup().get();
        ListView apps = screen.findViewById(R.id.safepayment_list);
        assertEquals(Arrays.asList(app.getString(R.string.safepayment_genuine, "Example Bank"),
                app.getString(R.string.safepayment_counterfeit, "Example Pay")),
                Arrays.asList(apps.getAdapter().getItem(0), apps.getAdapter().getItem(1)));
        assertEquals(2, apps.getAdapter().getCount());

        CheckBox on = screen.findViewById(R.id.safepayment_switch);
        assertTrue(on.isChecked());
        on.performClick();
        watch.onForegroundActivitiesChanged(4321, 10089, true);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());

        on.performClick();
        watch.onForegroundActivitiesChanged(4321, 10089, true);
        ShadowLooper.idleMainLooper();
        Intent verdict = shadowOf(app).getNextStartedActivity();
        assertEquals(SafePaymentDialogActivity.class.getName(), verdict.getComponent().getClassName());
        assertEquals("Example Pay", verdict.getStringExtra("appname"));
        assertFalse(verdict.getBooleanExtra("safe", true));
    }
}
