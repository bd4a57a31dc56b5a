package com.lenovo.lps.reaper.sdk.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.lenovo.lps.reaper.sdk.monitor.Connectivity;
import com.lenovo.lps.reaper.sdk.monitor.Constants.LevelConfig.Level;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The server-pushed policy: event levels, events not to send, dispatch numbers. */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigStorageTest {
    private final ServerConfigStorage storage = ServerConfigStorage.getInstance();

    @Before
    public void setUp() {
        storage.init(RuntimeEnvironment.getApplication());
        storage.clearConfig();
    }

    private void push(String key, String value) throws Exception {
        storage.saveServerConfig(new JSONArray().put(new org.json.JSONObject().put(key, value)));
    }

    @Test
    public void eventPriorityGivesTheLevelOfThatEventOnly() throws Exception {
        push("EventPriority", "1:Traffic:openData");

        assertEquals(Level.LV1, storage.getEventPriority("Traffic", "openData"));
        assertEquals(Level.LV0, storage.getEventPriority("Traffic", "closeData"));
    }

    @Test
    public void eventNotSendDropsOnlyThatEvent() throws Exception {
        push("EventNotSend", "Traffic:openData:#Ignore#");

        assertFalse(storage.shouldReport("Traffic", "openData", 0));
        assertTrue(storage.shouldReport("Traffic", "closeData", 0));
    }

    private static void onMobileData() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true,
                NetworkInfo.State.CONNECTED));
        Connectivity.NetworkState.update(app);
    }

    @Test
    public void clearedPolicyRestoresTheDefaultDispatchNumber() throws Exception {
        onMobileData();

        push("Dispatch3G4G", "1:5");
        assertEquals(5, storage.getDispatchNum(Level.LV1));

        storage.clearConfig();
        assertEquals(20, storage.getDispatchNum(Level.LV1));
    }

    @Test
    public void negativeDispatchNumberSwitchesDispatchOffForThatLevel() throws Exception {
        onMobileData();

        push("Dispatch3G4G", "1:-1");

        assertFalse("LV1 is still dispatched", storage.isDispatchEnabled(Level.LV1));
        assertTrue(storage.isDispatchEnabled(Level.LV0));
    }
}
