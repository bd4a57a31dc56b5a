/*
 * Runs one scan or fix at a time on a new thread while the UI thread reads results. For that
 * reason the results map has its own lock, and pausing and stopping go through this object's
 * monitor. During run(), each item calls back into onResult, addResult, addScore and
 * notifyFinished, and each call is passed on to the HealthCallback given to the latest scan().
 * scanState tells scan() which pass to run. stop() returns everything to the unscanned state, and
 * resume() lets items that sent the user away check again.
 */
package com.lenovo.safecenter.HealthCheck.engine;

import android.content.Context;

import com.lenovo.safecenter.HealthCheck.model.CheckItem;
import com.lenovo.safecenter.HealthCheck.model.CheckResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Runs the check items on a worker thread and keeps the score (100 less the items' deductions) and
 * the latest result of each item. The first scan() checks every item (action 0); a scan() after
 * that is the one-key fix (action 1): it runs cancel() of each item whose result is an issue
 * (view type 2). Results that ask the user to act (view type 3) are fixed through the item's
 * finish(), which calls updateStatus; on resume() those items re-check themselves in reset().
 */
public final class HealthManager {
  public static final int ACTION_SCAN = 0;
  public static final int ACTION_FIX = 1;

  /**
   * Iteration order is insertion order, which is the order the items run; adding a key again
   * replaces its item but keeps its place.
   */
  private final LinkedHashMap<Integer, CheckItem> items = new LinkedHashMap<Integer, CheckItem>();
  /**
   * Keyed by result code, so each item has at most one result; getItemsOfType reads it from other
   * threads.
   */
  private final LinkedHashMap<Integer, CheckResult> results = new LinkedHashMap<Integer, CheckResult>();
  /**
   * Keys passed to updateStatus; a key leaves only through notifyReset or stop.
   */
  private final LinkedHashSet<Integer> waitingForUser = new LinkedHashSet<Integer>();
  private HealthCallback callback;
  private int maxProgress = 100;
  private int progressStep = 4;
  private int progress;
  private int score = 100;
  /** 0 before the scan has finished, 1 when results are ready, 2 while the fix runs. */
  private volatile int scanState = 0;
  private volatile boolean stopped;
  private volatile boolean exiting;
  private boolean paused;
  /**
   * Key of the item that reset() is running for, so notifyReset knows which key to drop; null
   * outside resume().
   */
  private Integer resetting;
  public HealthManager(Context context) {
  }

  public void addItem(Integer key, CheckItem item) {
    items.put(key, item);
  }

  public int getItemCount() {
    return items.size();
  }

  public void setMaxProgress(int maxProgress) {
    this.maxProgress = maxProgress;
  }

  public void setProgressStep(int progressStep) {
    this.progressStep = progressStep;
  }

  public void scan(HealthCallback callback) {
    this.callback = callback;
    stopped = false;
    // Chosen when scan() is called: only a finished scan (state 1) makes the next call a fix.
    final boolean fix = scanState == 1;
    new Thread("HealthManager") {
      @Override
      public void run() {
        if (fix) {
          runFix();
        } else {
          runScan();
        }
      }
    }.start();
  }

  private void runScan() {
    score = 100;
    progress = 0;
    synchronized (results) {
      results.clear();
    }
    callback.onStarted(maxProgress, ACTION_SCAN);
    callback.onScoreChanged(score);
    // Runs over a copy, so an addItem during the scan can't break the loop.
    for (CheckItem item : new ArrayList<CheckItem>(items.values())) {
      if (!waitWhilePaused()) {
        // A stop or an interrupt ends the run without onFinished; stop() reports it when given a
        // callback.
        return;
      }
      item.run();
    }
    // The bar is filled even when the steps didn't reach it.
    progress = maxProgress;
    callback.onProgress(progress);
    scanState = 1;
    callback.onFinished(ACTION_SCAN);
  }

  private void runFix() {
    scanState = 2;
    callback.onStarted(maxProgress, ACTION_FIX);
    callback.onIndeterminate();
    // List type 1 holds the results of view type 2 (see typeOf).
    ArrayList<CheckResult> issues = getItemsOfType(1);
    for (CheckResult result : issues) {
      CheckItem item = items.get(result.getCode());
      if (item != null && waitWhilePaused()) {
        item.cancel();
      }
    }
    // A stop during the fix skips onFinished and leaves scanState as stop() set it.
    if (stopped) {
      return;
    }
    scanState = 1;
    callback.onFinished(ACTION_FIX);
  }

  /**
   * Synchronized because wait() needs this monitor, the one that pause, resume and stop use. A
   * pause only takes effect between items, never inside one.
   */
  private synchronized boolean waitWhilePaused() {
    while (paused && !stopped) {
      try {
        wait();
      } catch (InterruptedException e) {
        return false;
      }
    }
    return !stopped;
  }

  /**
   * Ends a running scan or fix and clears the items' results; the callback, when given, hears
   * onFinished with the action that was running.
   */
  public void stop(HealthCallback callback) {
    // Read before scanState is reset to 0 below.
    int action = scanState == 2 ? ACTION_FIX : ACTION_SCAN;
    synchronized (this) {
      stopped = true;
      // Wakes a worker waiting in waitWhilePaused so it sees stopped and ends.
      notifyAll();
    }
    for (CheckItem item : items.values()) {
      // Each item drops its result, so a later reset() on it finds nothing to update.
      item.init();
    }
    synchronized (results) {
      results.clear();
    }
    waitingForUser.clear();
    scanState = 0;
    if (callback != null) {
      callback.onFinished(action);
    }
  }

  public void exit() {
    exiting = true;
    stop(null);
  }

  public synchronized void pause() {
    paused = true;
  }

  /**
   * Lets a paused scan go on, and has each item that sent the user to a page check again.
   */
  public void resume() {
    synchronized (this) {
      paused = false;
      notifyAll();
    }
    // Loops over a copy because a reset that calls notifyReset removes its key from the set during
    // the loop. An item still failing its check stays in the set for the next resume.
    for (Integer key : new ArrayList<Integer>(waitingForUser)) {
      CheckItem item = items.get(key);
      if (item != null) {
        resetting = key;
        item.reset();
      }
    }
    resetting = null;
  }

  public boolean isExiting() {
    return exiting;
  }

  public int getScanState() {
    return scanState;
  }

  /** Number of results of the given list type (see typeOf). */
  public int getCount(int type) {
    return getItemsOfType(type).size();
  }

  public CheckItem getItem(int key) {
    return items.get(key);
  }

  public ArrayList<CheckResult> getItemsOfType(int type) {
    ArrayList<CheckResult> list = new ArrayList<CheckResult>();
    synchronized (results) {
      for (CheckResult result : results.values()) {
        if (result.getType() == type) {
          list.add(result);
        }
      }
    }
    return list;
  }

  /**
   * The list type the result adapter groups by: 1 issue, 5 needs the user (the row gets the
   * item's action), 7 fixed, 9 passed.
   */
  private static int typeOf(CheckResult result) {
    switch (result.getViewType()) {
      case 2:
        return 1;
      case 3:
        return 5;
      case 4:
        return 7;
      default:
        return 9;
    }
  }

  /** The "now checking" line of an item (its title and detail), shown as the operation tip. */
  public void onResult(CheckResult tip) {
    if (callback != null) {
      callback.onOperationTip(tip);
    }
  }

  /**
   * Stores the result of the item whose key is the result's code; a result that replaces one
   * already listed (a fix, a re-check) is reported as an update.
   */
  public void addResult(CheckResult result) {
    if (result == null) {
      return;
    }
    // The list type is set before storing, so getItemsOfType sees it at once.
    result.setType(typeOf(result));
    boolean update;
    synchronized (results) {
      update = results.put(result.getCode(), result) != null;
    }
    if (callback == null) {
      return;
    }
    if (update) {
      callback.onItemUpdated(result);
    } else {
      callback.onResult(result);
    }
  }

  public void addScore(int delta) {
    // Not clamped: three viruses at -10 each take 100 to 70, and their reset adds 30 back.
    score += delta;
    if (callback != null) {
      callback.onScoreChanged(score);
    }
  }

  /** An item's run() is done: the progress moves one step. */
  public void notifyFinished() {
    // The step is skipped when it would reach the cap. At 96 with step 4, 100 is not below 100, so
    // progress stays at 96 until runScan sets it to maxProgress.
    if (progress + progressStep < maxProgress) {
      progress += progressStep;
    }
    if (callback != null) {
      callback.onProgress(progress);
    }
  }

  /** The item being re-checked in resume() (or fixed in finish()) is no longer waiting. */
  public void notifyReset() {
    if (resetting != null) {
      waitingForUser.remove(resetting);
    }
    if (callback != null) {
      callback.onScoreChanged(score);
    }
  }

  /** The item with this key sent the user somewhere to fix it; resume() will re-check it. */
  public void updateStatus(int key) {
    waitingForUser.add(key);
    if (callback != null) {
      callback.onStatusChanged(key);
    }
  }

  /** Passed to the app tables as "only the selected apps": the check looks at every app. */
  public boolean getScanType() {
    return false;
  }
}
