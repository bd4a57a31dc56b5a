/*
 * Checks that an ad-app row saved through AdApkManager stays stored and readable across calls to
 * clearAll. The row is saved, clearAll is called, the row is read back by package, clearAll is
 * called again, and the full package list is read.
 */
package galdevio.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lenovo.safecenter.notificationintercept.data.AdapkBean;
import com.lenovo.safecenter.notificationintercept.data.dao.AdApkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GaldevioDatabaseTest {

    @Test
    public void adAppRowSurvivesTheReleaseAfterARead() {
        AdApkManager manager = new AdApkManager(RuntimeEnvironment.getApplication());
        AdapkBean bean = new AdapkBean();
        bean.setPackageName("com.example.ads");
        bean.setLabel("Ads");
        bean.setAdInline(1);
        manager.saveAll(Collections.singletonList(bean));
        // clearAll between save and read does not lose the row, since findByPackage still returns
        // it below.
        manager.clearAll();

        AdapkBean read = manager.findByPackage("com.example.ads");
        manager.clearAll();
        assertNotNull(read);
        assertEquals("Ads", read.getLabel());
        assertEquals(1, read.getAdInline());
        // After a second clearAll the row is still listed, so clearAll leaves stored rows in
        // place.
        assertEquals(Collections.singletonList("com.example.ads"), manager.getAllPackages());
        manager.clearAll();
    }
}
