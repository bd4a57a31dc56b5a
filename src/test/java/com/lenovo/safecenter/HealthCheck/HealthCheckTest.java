package com.lenovo.safecenter.HealthCheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.lenovo.safecenter.HealthCheck.engine.HealthCallback;
import com.lenovo.safecenter.HealthCheck.engine.HealthManager;
import com.lenovo.safecenter.HealthCheck.item.NoticeItem;
import com.lenovo.safecenter.HealthCheck.item.ScanItemForKey8;
import com.lenovo.safecenter.HealthCheck.item.ScanItemForKey9;
import com.lenovo.safecenter.HealthCheck.model.CheckResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HealthCheckTest {

  /** Hands each finished action and the last score to the test thread. */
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

  @Test
  public void openDeviceLosesPointsAndTheOneKeyFixGivesThemBack() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    ContentResolver resolver = context.getContentResolver();
    Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 1);
    Settings.Secure.putInt(resolver, Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
    HealthManager engine = new HealthManager(context);
    engine.addItem(8, new ScanItemForKey8(context, engine));
    engine.addItem(9, new ScanItemForKey9(context, engine));
    engine.addItem(15, new NoticeItem(context, engine));
    Recorder recorder = new Recorder();

    engine.scan(recorder);
    assertEquals(Integer.valueOf(HealthManager.ACTION_SCAN), recorder.finished.poll(5, TimeUnit.SECONDS));
    assertEquals(95, recorder.score);
    assertEquals(1, engine.getCount(1));
    assertEquals(2, engine.getCount(9));

    engine.scan(recorder);
    assertEquals(Integer.valueOf(HealthManager.ACTION_FIX), recorder.finished.poll(5, TimeUnit.SECONDS));
    assertEquals(100, recorder.score);
    assertEquals(0, Settings.Global.getInt(resolver, Settings.Global.ADB_ENABLED, 1));
    assertTrue(engine.getItemsOfType(7).get(0).getCode() == 9);
  }
}
