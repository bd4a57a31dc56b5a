/*
 * Checks that the package manager obtained through getSystemService("galdevio_package") works only
 * once the vendor binder service is registered. First the application is not rooted, the root
 * transport is null and setComponentEnabled throws RootException. After the binder is added, the
 * same objects report rooted, change the component state in the platform package manager, and send
 * a command chain to the host, which records it. GaldevioServiceBase keeps the bound service in a
 * static field, so it is cleared after the test.
 */
package galdevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import galdevio.root.CommandChain;
import galdevio.root.RootException;
import galdevio.root.RootManager;
import galdevio.services.GaldevioSystemService;
import galdevio.services.IGaldevioService;

@RunWith(RobolectricTestRunner.class)
public class GaldevioApplicationTest {

    @After
    public void forgetBoundService() {
        // The bound service is cached statically and would make the next test start already
        // rooted.
        ReflectionHelpers.setStaticField(GaldevioServiceBase.class, "service", null);
    }

    @Test
    public void packageManagerNeedsTheSystemServiceAndUsesItOncePresent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The application itself is cast to GaldevioContext, so the test's application class must
        // implement it.
        GaldevioContext galdevio = (GaldevioContext) app;
        GaldevioPackageManager packages = (GaldevioPackageManager) app.getSystemService("galdevio_package");
        ComponentName component = new ComponentName(app, "com.example.Receiver");

        assertFalse(galdevio.isRooted());
        assertEquals(null, ((RootManager) app.getSystemService("galdevio_root")).getRootTransport());
        try {
            packages.setComponentEnabled(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
            fail("no root, no system service");
        } catch (RootException expected) {
        }

        GaldevioSystemService host = new GaldevioSystemService(app);
        // The objects fetched above are not recreated, so isRooted and setComponentEnabled must
        // look the service up again after this registration.
        ShadowServiceManager.addBinderService("lenovo", IGaldevioService.class, host);
        assertTrue(galdevio.isRooted());
        packages.setComponentEnabled(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        // The change has to reach the platform PackageManager, which reports the disabled state.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(component));

        // The chain runs over the transport obtained after registration, and the host records one
        // entry for it.
        new CommandChain(galdevio.getRootManager().getRootTransport()).append("exit", "3").execute();
        assertEquals(1, host.records().size());
    }
}
