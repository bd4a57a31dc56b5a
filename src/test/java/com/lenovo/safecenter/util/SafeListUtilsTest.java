/*
 * Checks the list queries of SafeListUtils and the incoming-call path of SystemHookService against
 * rows inserted through the content resolver. Each test fills the local-black, net-black and
 * white-person providers by URI, then reads them back or rings the hook. The second test also
 * idles the main looper before checking the log, the harassment count and the started activity. A
 * static counter in AppUtils is reset after each test.
 */
package com.lenovo.safecenter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import com.lenovo.safecenter.permission.AppDbHelper;
import com.lenovo.safecenter.systemhook.SystemHookService;
import com.lenovo.safecenter.utils.AppUtils;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The black, white and harassment lists as SafeListUtils reads and writes them through the app's providers, for the hook's calls. */
@RunWith(RobolectricTestRunner.class)
public class SafeListUtilsTest {
    /**
     * Authorities and paths the rows are written to; they must resolve to the app's own providers
     * in the test manifest, or the inserts reach nothing.
     */
    private static final Uri LOCAL = Uri.parse("content://com.lenovo.safecenter.LocalBlackProvider/localblack");
    private static final Uri NET = Uri.parse("content://com.lenovo.safecenter.netBlackProvider/netblack");
    private static final Uri WHITE = Uri.parse("content://com.lenovo.safecenter.WhitePersonProvider/whiteperson");

    /**
     * Inserts one row. A null type or intercept leaves that column out of the row entirely, which
     * is how the net-black and white rows are written.
     */
    private static void add(ContentResolver resolver, Uri uri, String column, String number, Integer type, Integer intercept) {
        ContentValues values = new ContentValues();
        values.put(column, number);
        if (type != null) {
            values.put("type", type);
        }
        if (intercept != null) {
            values.put("intercepttype", intercept);
        }
        resolver.insert(uri, values);
    }

    /**
     * AppUtils.blockedCallCount is a static field and outlives a single test, so it is reset here
     * to keep one test's blocked calls out of the next.
     */
    @After
    public void clearCounts() {
        AppUtils.blockedCallCount = 0;
    }

    @Test
    public void listsComeFromTheBlackAndWhiteListProviders() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // Three local rows with types 1, 2 and 3. The assertions below expect type 1 to read as
        // not intercepted, type 2 as intercepted, and all three to appear in the full list.
        add(resolver, LOCAL, "realnumber", "13800000001", 1, 0);
        add(resolver, LOCAL, "realnumber", "13800000002", 2, 8);
        add(resolver, LOCAL, "realnumber", "13800000003", 3, 0);
        // Net rows use the column "number" rather than "realnumber". Only the type 1 row is
        // expected from getNetBlackByType, and both rows come back in insertion order from
        // getAllNetBlack.
        add(resolver, NET, "number", "95000000001", 1, null);
        add(resolver, NET, "number", "95000000002", 2, null);
        add(resolver, WHITE, "realnumber", "13900000009", null, null);

        assertEquals(Collections.singletonList("13800000001"), SafeListUtils.getLocalBlackNotIntercepted(app));
        assertEquals(Collections.singletonList("13800000002"), SafeListUtils.getLocalBlackIntercepted(app));
        assertEquals(3, SafeListUtils.getAllLocalBlack(app).size());
        assertEquals(Collections.singletonList("95000000001"), SafeListUtils.getNetBlackByType(app));
        assertEquals(Arrays.asList("95000000001", "95000000002"), SafeListUtils.getAllNetBlack(app));
        assertEquals(Collections.singletonList("13900000009"), SafeListUtils.getWhitePersons(app));
    }

    @Test
    public void callFromTheBlackListIsEndedLoggedCountedAndTheFirstOneAnnounced() {
        Application app = RuntimeEnvironment.getApplication();
        add(app.getContentResolver(), LOCAL, "realnumber", "13700000007", 1, 0);
        SystemHookService hook = new SystemHookService(app);
        // A number one digit off the listed one is not treated as blocked, so the hook returns
        // false.
        assertFalse(hook.onIncomingCall("13700000008"));
        // The listed number arrives with a +86 prefix and is still matched, so the comparison
        // looks past the prefix.
        assertTrue(hook.onIncomingCall("+8613700000007"));
        // Idling the main looper runs work the hook posted there; without it, the log, count and
        // activity checks below can run before that work.
        shadowOf(Looper.getMainLooper()).idle();

        // The ended call keeps the number exactly as it arrived, prefix included.
        assertEquals(Collections.singletonList("+8613700000007"), hook.endedCalls);
        // Logs are read back by type "1"; the first one is the call just blocked, stored with
        // fromType 6.
        AntiTapLog log = new AppDbHelper(app).queryLogs("1").get(0);
        assertEquals("+8613700000007", log.number);
        assertEquals(6, log.fromType);
        assertEquals(1, SafeListUtils.getHarassCount(app, 1));
        assertEquals("com.lenovo.safecenter.lenovoAntiSpam.newview.FirstHarssActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
