/*
 * Static helpers shared by the app manager screen tests. installApp and packageService put fake
 * installed apps and a fake package service in place, and rootHost registers the privileged
 * service. reset removes these and clears the static instances, so each test calls it both before
 * and after its work. waitUntil and the list helpers read and drive the screens while their worker
 * threads finish.
 */
package com.lenovo.safecenter.amg.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import galdevio.services.GaldevioSystemService;
import galdevio.services.IGaldevioService;
import zenderen.modulelibs.appmgr.AppManager;

/** What the app manager tests share: installed apps, the root host, waiting for the screens' workers. */
final class AmgScreens {
    private AmgScreens() {
    }

    /** Installs a user app whose APK file has the given size. */
    static ApplicationInfo installApp(String packageName, String label, int apkSize) throws IOException {
        // The APK is a real file of apkSize zero bytes in the cache directory, so size lookups on
        // sourceDir find it; an existing file of the same name is overwritten.
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), packageName + ".apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write(new byte[apkSize]);
        out.close();
        // Only the label, both source paths and the enabled flag are set; flags stay 0, so
        // FLAG_SYSTEM is unset and the app is a user app.
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        app.sourceDir = apk.getPath();
        app.publicSourceDir = apk.getPath();
        app.enabled = true;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return app;
    }

    /** Puts the privileged system service in place, so the app counts as rooted. */
    static GaldevioSystemService rootHost() {
        GaldevioSystemService host = new GaldevioSystemService(RuntimeEnvironment.getApplication());
        // Registered in ShadowServiceManager under the name the app looks it up by, and kept there
        // until reset removes it.
        ShadowServiceManager.addBinderService("lenovo", IGaldevioService.class, host);
        return host;
    }

    /** The platform's package service as far as the app manager asks it: the default install location. */
    static void packageService(final int installLocation) {
        // Only getInstallLocation is answered, with the given value; every other method returns
        // null.
        IPackageManager service = (IPackageManager) Proxy.newProxyInstance(IPackageManager.class.getClassLoader(),
                new Class<?>[] {IPackageManager.class},
                (proxy, method, args) -> "getInstallLocation".equals(method.getName()) ? Integer.valueOf(installLocation) : null);
        ShadowServiceManager.addBinderService("package", IPackageManager.class, service);
    }

    /**
     * Forgets what outlives a test in its sandbox: the services put in place, the bound service and
     * AppManager's context.
     */
    static void reset() throws ClassNotFoundException {
        // binderServices is a private static map, so both entries are removed through reflection;
        // otherwise the next test would still see root or the old install location.
        Map<String, ?> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        services.remove("lenovo");
        services.remove("package");
        // Dropping the cached service binding and the AppManager singleton makes the next test
        // bind and build them again with its own context.
        ReflectionHelpers.setStaticField(Class.forName("galdevio.app.GaldevioServiceBase"), "service", null);
        ReflectionHelpers.setStaticField(AppManager.class, "instance", null);
    }

    /** Runs the main looper until the condition holds, while the screens' worker threads run. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 10 s deadline; each round idles the main looper before checking so results the workers
        // posted are applied, then sleeps 10 ms to let the workers run.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The labels that the list's rows show. */
    static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<String>();
        // An empty list comes back while no adapter is set yet, so waitUntil can poll before the
        // screen has loaded.
        if (list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // A new row is built for each position with no convert view, and its app_name text
                // is read.
                View row = list.getAdapter().getView(i, null, list);
                labels.add(((TextView) row.findViewById(R.id.app_name)).getText().toString());
            }
        }
        return labels;
    }

    /** Ticks the row's check box as a user does. */
    static void check(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (label.equals(((TextView) row.findViewById(R.id.app_name)).getText().toString())) {
                // Only the first row with that label is clicked; no matching row fails the test.
                row.findViewById(R.id.app_checkbox).performClick();
                return;
            }
        }
        fail("no row " + label);
    }
}
