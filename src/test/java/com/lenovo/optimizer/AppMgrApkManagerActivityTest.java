/*
 * Exercises the APK manager screen against a fake media store. setUp installs two packages, copies
 * three test archives and one unparsable file into the Download folder, and registers each file as
 * a media row. start opens the screen and waits for its progress bar to disappear. Tests then read
 * the not-installed list and the installed-version list through their adapters. They drive the
 * menu dialog, the delete and install buttons and their confirmation dialogs. Finally they check
 * files, media rows, a preference, toasts and started activities. The silent install path is faked
 * with a registered binder service and a shadow installer session that refuses the first commit.
 */
package com.lenovo.optimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.cleanmanager.FakeMediaStore;
import com.lenovo.safecenter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import galdevio.services.GaldevioSystemService;
import galdevio.services.IGaldevioService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

/** APK files: found through the media store, split by the installed versions, selected, deleted, installed. */
@RunWith(RobolectricTestRunner.class)
public class AppMgrApkManagerActivityTest {
    /**
     * The media store files collection that every file is added to and that the delete test
     * queries afterwards.
     */
    private static final Uri FILES = Uri.parse("content://media/external/file");
    private Application app;
    private FakeMediaStore media;
    private File dir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Installed before each test, so the screen's queries see only the four files added below.
        media = FakeMediaStore.install();
        dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        // Notes at version 1 and Maps at version 3. In the tests, maps.apk lands in the installed
        // list with "Version 3.0", while both notes archives stay with the others.
        installed("com.example.notes", 1, "Notes");
        installed("com.example.maps", 3, "Maps");
        apk("notes.apk", "notes.apk");
        // A second copy of the same archive under another name, which the duplicate menu option is
        // expected to pick up.
        apk("notes.apk", "notes_copy.apk");
        apk("maps.apk", "maps.apk");
        // Named like an APK but holding plain text. It is expected to show under the label
        // "broken" with the download status instead of the uninstalled one.
        File broken = new File(dir, "broken.apk");
        try (OutputStream out = new FileOutputStream(broken)) {
            out.write("not an archive".getBytes());
        }
        media.add(FILES, broken.getPath(), broken.length());
    }

    private void installed(String name, int versionCode, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        // The version name is derived from the code, so version 3 is shown as "3.0".
        info.versionName = versionCode + ".0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.enabled = true;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void apk(String resource, String name) throws Exception {
        File file = new File(dir, name);
        // Copies the archive from the test classpath under /apk and registers the copy's path and
        // byte length as a media row.
        try (InputStream in = getClass().getResourceAsStream("/apk/" + resource);
                OutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        media.add(FILES, file.getPath(), file.length());
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds in all. If the condition is still false at
        // the end, the test fails with an assertion error rather than returning.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); // the clock goes on as the thread sleeps
        }
        assertTrue(done.getAsBoolean());
    }

    private AppMgrApkManagerActivity_new start() throws InterruptedException {
        // Every test starts the screen with this extra set to false. Loading is taken as finished
        // once the progress bar is GONE.
        Intent intent = new Intent(app, AppMgrApkManagerActivity_new.class).putExtra("ApkInfoDataReady", false);
        AppMgrApkManagerActivity_new activity =
                Robolectric.buildActivity(AppMgrApkManagerActivity_new.class, intent).setup().get();
        View progress = activity.findViewById(R.id.progress_bar);
        waitUntil(() -> progress.getVisibility() == View.GONE);
        return activity;
    }

    /**
     * The list that holds the files not matching an installed version, including the broken one.
     */
    private static ListView notInstalled(Activity activity) {
        return (ListView) activity.findViewById(R.id.apkListView);
    }

    /**
     * The list that holds the files whose package and version are already installed.
     */
    private static ListView installedList(Activity activity) {
        return (ListView) activity.findViewById(R.id.apk_listview);
    }

    /**
     * Builds the row from the adapter instead of reading the list's children, so the check works
     * whether or not the row is on screen.
     */
    private static String row(ListView list, int position, int viewId) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    /**
     * Uses the first row whose name equals the label. A status view that is not visible counts as
     * the empty string, and a missing row fails the test.
     */
    private static String status(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row(list, i, R.id.apk_name).equals(label)) {
                View status = list.getAdapter().getView(i, null, list).findViewById(R.id.apk_status);
                return status.getVisibility() == View.VISIBLE ? ((TextView) status).getText().toString() : "";
            }
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * Runs the main looper after the click, so the work the click posts is done before the test
     * checks anything.
     */
    private static void click(Dialog dialog, int viewId) {
        dialog.findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void apkFilesAreSplitByTheInstalledVersionsWithTheirStatus() throws Exception {
        AppMgrApkManagerActivity_new activity = start();

        ListView others = notInstalled(activity);
        // Three rows: the two notes archives and the broken file, which the count title repeats as
        // "All 3 APK files".
        assertEquals(3, others.getAdapter().getCount());
        assertEquals("All 3 APK files", ((TextView) activity.findViewById(R.id.countTitle)).getText().toString());
        assertEquals(activity.getString(R.string.apk_status_uninstalled), status(others, "Notes"));
        assertEquals(activity.getString(R.string.apk_status_download), status(others, "broken"));

        ListView same = installedList(activity);
        assertEquals(1, same.getAdapter().getCount());
        assertEquals("Maps", row(same, 0, R.id.apk_name));
        assertEquals("Version 3.0", row(same, 0, R.id.apk_version));
    }

    @Test
    public void duplicatesSelectedFromTheMenuAreDeletedWithTheirMediaRows() throws Exception {
        AppMgrApkManagerActivity_new activity = start();
        // The sort button opens a menu dialog. btnOption2 is expected to select one of the two
        // identical notes archives, which gives "Delete (1)".
        activity.findViewById(R.id.sort_button).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.btnOption2);
        assertEquals("Delete (1)", ((TextView) activity.findViewById(R.id.deleteButton)).getText().toString());

        activity.findViewById(R.id.deleteButton).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.dialog_positive);

        // Exactly one of the two copies must be gone; which one was picked does not matter.
        assertFalse(new File(dir, "notes.apk").exists() && new File(dir, "notes_copy.apk").exists());
        assertTrue(new File(dir, "notes.apk").exists() || new File(dir, "notes_copy.apk").exists());
        Cursor rows = app.getContentResolver().query(FILES, null, null, null, null);
        // The media rows drop from four to three along with the deleted file.
        assertEquals(3, rows.getCount());
        rows.close();
        assertEquals(2, notInstalled(activity).getAdapter().getCount());
        // The bytes freed are expected under apk_size; 547 is the value expected for the single
        // archive removed.
        assertEquals(547L, app.getSharedPreferences("Delete_Apk_Size", 0).getLong("apk_size", 0));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Deleted 1 APK files"));
    }

    @Test
    public void installGoesToTheSystemInstallerAndTheInstalledRowMovesOver() throws Exception {
        ShadowServiceManager.setServiceAvailability("lenovo", false); // no root service
        AppMgrApkManagerActivity_new activity = start();
        activity.findViewById(R.id.sort_button).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.btnUpdate);
        // After the menu's btnUpdate option, the row at position 1 is clicked to select one
        // archive, giving "Install (1)".
        notInstalled(activity).performItemClick(null, 1, 1);
        assertEquals("Install (1)", ((TextView) activity.findViewById(R.id.okButton)).getText().toString());

        activity.findViewById(R.id.okButton).performClick();
        // Without the service, the install is expected as a started-for-result ACTION_VIEW
        // activity with the package-archive MIME type and an .apk path.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals("application/vnd.android.package-archive", started.intent.getType());
        assertTrue(started.intent.getData().getPath().endsWith(".apk"));

        // A RESULT_OK answer is expected to count as installed: the first list goes from 3 rows to
        // 2 and the second from 1 to 2.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(2, notInstalled(activity).getAdapter().getCount());
        assertEquals(2, installedList(activity).getAdapter().getCount());
    }

    /** The platform's installer session, which refuses the first package committed to it. */
    @Implements(PackageInstaller.Session.class)
    public static class RefusingOnceSession extends ShadowPackageInstaller.ShadowSession {
        /**
         * Static and so shared by every use of the shadow; the test using it resets it to false
         * first.
         */
        static boolean refused;

        @Implementation
        @Override
        protected void commit(IntentSender statusReceiver) {
            // Once the first refusal has happened, commits go to the stock shadow session.
            if (refused) {
                super.commit(statusReceiver);
                return;
            }
            // On the first commit, marks the most recently created session as failing and does not
            // pass the commit on.
            refused = true;
            PackageInstaller installer = RuntimeEnvironment.getApplication().getPackageManager().getPackageInstaller();
            List<PackageInstaller.SessionInfo> sessions = installer.getAllSessions();
            shadowOf(installer).setSessionFails(sessions.get(sessions.size() - 1).getSessionId());
        }
    }

    @Test
    @Config(shadows = RefusingOnceSession.class)
    public void withRootTheSelectedApkIsInstalledSilentlyAsThePlatformAnswers() throws Exception {
        RefusingOnceSession.refused = false;
        // Registers a binder service under the name the screen checks. The selected file is then
        // expected to install without any installer activity, as the last assertion checks.
        ShadowServiceManager.addBinderService("lenovo", IGaldevioService.class, new GaldevioSystemService(app));
        AppMgrApkManagerActivity_new activity = start();
        activity.findViewById(R.id.sort_button).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.btnUpdate);
        notInstalled(activity).performItemClick(null, 1, 1);

        // the platform refuses the first try: the file stays with those not installed
        activity.findViewById(R.id.okButton).performClick();
        // The refused commit is expected to end in a message dialog reading "1 not installed",
        // with both lists keeping their counts.
        waitUntil(() -> "1 not installed".equals(message(ShadowDialog.getLatestDialog())));
        assertEquals(3, notInstalled(activity).getAdapter().getCount());
        assertEquals(1, installedList(activity).getAdapter().getCount());

        // The same selection is installed again, and this time the session commits.
        activity.findViewById(R.id.okButton).performClick();
        // the copy of the same package and version moves over with it
        waitUntil(() -> installedList(activity).getAdapter().getCount() == 3);
        // Advances the main looper another 200 ms, so work posted with a delay after the lists
        // change has run before the dialog is read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        // Only the broken file is left, since both notes copies moved into the installed list next
        // to Maps.
        assertEquals(1, notInstalled(activity).getAdapter().getCount());
        assertEquals("1 installed", message(ShadowDialog.getLatestDialog()));
        // No activity was started, so the system installer screen was not used on this path.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The text of a message dialog (null for the progress dialog). */
    private static String message(Dialog dialog) {
        // Returns null when the latest dialog has no dialog_message view, as with the progress
        // dialog, so waitUntil keeps polling.
        TextView text = (TextView) dialog.findViewById(R.id.dialog_message);
        return text == null ? null : text.getText().toString();
    }
}
