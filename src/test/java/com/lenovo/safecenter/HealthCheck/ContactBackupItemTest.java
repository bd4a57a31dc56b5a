/*
 * Checks the contact backup health item end to end. A sync app is installed with a version code, a
 * fixed contacts provider answers every query, and the sync app's remote task service binder is
 * handed to bindService. A first scan on a HealthManager holding a ContactBackupItem must score
 * 95, and a second scan on the same engine must score 100. Once the service reports no running
 * task, a fresh engine and item must also score 100. Scores and completion reach the test thread
 * through the Recorder callback.
 */
package com.lenovo.safecenter.HealthCheck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import com.lenovo.leos.cloud.sync.remote.RemoteTaskService;
import com.lenovo.leos.cloud.sync.remote.aidl.IRemoteTaskService;
import com.lenovo.safecenter.HealthCheck.engine.HealthCallback;
import com.lenovo.safecenter.HealthCheck.engine.HealthManager;
import com.lenovo.safecenter.HealthCheck.item.ContactBackupItem;
import com.lenovo.safecenter.HealthCheck.model.CheckResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ContactBackupItemTest {
  private static final String SYNC_APP = "com.lenovo.leos.cloud.sync";

  /** The phone's contacts: two raw contacts, (_id, version). */
  public static class Contacts extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    /**
     * Ignores the uri and selection and always returns the same two rows: _id 1 at version 3 and
     * _id 2 at version 1.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "version"});
      cursor.addRow(new Object[] {1, 3});
      cursor.addRow(new Object[] {2, 1});
      return cursor;
    }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
  }

  /**
   * Keeps only the last score and each finished status; the blocking queue lets the test thread
   * wait for onFinished, and volatile makes a score written on another thread visible to it.
   */
  private static final class Recorder implements HealthCallback {
    final LinkedBlockingQueue<Integer> finished = new LinkedBlockingQueue<Integer>();
    volatile int score = -1;

    public void onStarted(int maxProgress, int action) {}
    public void onProgress(int pct) {}
    public void onScoreChanged(int score) { this.score = score; }
    public void onResult(CheckResult message) {}
    public void onOperationTip(CheckResult title) {}
    public void onStatusChanged(int status) {}
    public void onItemUpdated(CheckResult title) {}
    public void onIndeterminate() {}
    public void onFinished(int status) { finished.add(status); }
  }

  /** Scans with a new ContactBackupItem in the engine; returns the callback that heard it. */
  private static Recorder scan(Application app, HealthManager engine) throws Exception {
    engine.addItem(2, new ContactBackupItem(app, engine));
    // Runs work already posted to the main looper before the scan starts.
    shadowOf(Looper.getMainLooper()).idle();
    Recorder recorder = new Recorder();
    engine.scan(recorder);
    // Waits up to ten seconds; on timeout poll returns null, which is ignored, and the score
    // asserted is whatever was last reported.
    recorder.finished.poll(10, TimeUnit.SECONDS);
    return recorder;
  }

  @Test
  public void contactsNotBackedUpCostPointsUntilTheFixBacksThemUp() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    PackageInfo syncApp = new PackageInfo();
    syncApp.packageName = SYNC_APP;
    syncApp.versionCode = 3940460;
    shadowOf(app.getPackageManager()).installPackage(syncApp);
    Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    // The created service's binder is registered for an intent with the sync service action
    // limited to the sync package, so binding with that intent reaches this instance.
    IBinder service = Robolectric.buildService(RemoteTaskService.class).create().get().onBind(null);
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        new Intent("com.lenovo.leos.cloud.sync.remoteTaskService").setPackage(SYNC_APP),
        new ComponentName(SYNC_APP, RemoteTaskService.class.getName()), service);

    HealthManager engine = new HealthManager(app);
    Recorder recorder = scan(app, engine);
    assertEquals(95, recorder.score);

    engine.scan(recorder);
    recorder.finished.poll(10, TimeUnit.SECONDS);
    assertEquals(100, recorder.score);

    // Polls every 20 ms, with no time limit, until the service says no task is running, and only
    // then starts the last scan.
    while (IRemoteTaskService.Stub.asInterface(service).isTaskRunning()) {
      Thread.sleep(20);
    }
    assertEquals(100, scan(app, new HealthManager(app)).score);
  }
}
