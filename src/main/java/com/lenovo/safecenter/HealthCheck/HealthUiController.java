/*
 * Builds a HealthManager from a list of item keys, runs the scan, and relays the engine's
 * callbacks to subscribers as CheckEvent posts on the default event bus. The constructor registers
 * the caller's subscriber and exit unregisters it, so events reach the UI only between those
 * calls. The engine exists only after setupItems, so that call must come before startScan and
 * before every other method that reaches the engine. The group count getters pass odd result types
 * (1, 3, 5, 7, 9) to the engine, the same types the result adapter asks for when it lists
 * children.
 */
package com.lenovo.safecenter.HealthCheck;

import android.content.Context;
import android.util.Log;

import com.lenovo.safecenter.HealthCheck.engine.HealthCallback;
import com.lenovo.safecenter.HealthCheck.engine.HealthManager;
import com.lenovo.safecenter.HealthCheck.model.CheckEvent;
import com.lenovo.safecenter.HealthCheck.model.CheckItem;
import com.lenovo.safecenter.HealthCheck.model.CheckResult;
import com.lenovo.safecenter.HealthCheck.item.AutoUpdateItem;
import com.lenovo.safecenter.HealthCheck.item.ContactBackupItem;
import com.lenovo.safecenter.HealthCheck.item.DataUsageItem;
import com.lenovo.safecenter.HealthCheck.item.FeatureToggleItem;
import com.lenovo.safecenter.HealthCheck.item.LaboratoryItem;
import com.lenovo.safecenter.HealthCheck.item.NoTrafficLimitItem;
import com.lenovo.safecenter.HealthCheck.item.NoticeItem;
import com.lenovo.safecenter.HealthCheck.item.PasswordCheckItem;
import com.lenovo.safecenter.HealthCheck.item.PrivacyAppItem;
import com.lenovo.safecenter.HealthCheck.item.SafeInputMethodItem;
import com.lenovo.safecenter.HealthCheck.item.ScanItemForKey1;
import com.lenovo.safecenter.HealthCheck.item.ScanItemForKey14;
import com.lenovo.safecenter.HealthCheck.item.ScanItemForKey21;
import com.lenovo.safecenter.HealthCheck.item.ScanItemForKey7;
import com.lenovo.safecenter.HealthCheck.item.ScanItemForKey8;
import com.lenovo.safecenter.HealthCheck.item.ScanItemForKey9;
import com.lenovo.safecenter.HealthCheck.item.SimAndPhoneProtectItem;
import com.lenovo.safecenter.HealthCheck.item.SmsBackupItem;

import java.util.ArrayList;
import java.util.List;

import galdevio.event.EventBus;

public final class HealthUiController {
  private static final String TAG = "HealthForUIControler";
  private Context context;
  private HealthManager engine = null;
  private Object subscriber = null;

  /**
   * Each engine callback becomes one CheckEvent whose type names the callback, with its numbers
   * stored under string keys or its result attached. Events are posted to the default bus, where
   * the subscriber registered in the constructor receives them.
   */
  private HealthCallback callback = new HealthCallback() {

    @Override
    public final void onStatusChanged(int statusId) {
      // Once the engine reports it is exiting, status changes are logged and dropped rather than
      // posted.
      if (isExiting()) {
        Log.i(HealthUiController.TAG, "onStatusChanged=isExit");
        return;
      }
      CheckEvent event = new CheckEvent(CheckEvent.CheckEventType.ON_STATUS_CHANGED);
      event.putInt("statusId", statusId);
      EventBus.getDefault().post(event);
      Log.i(HealthUiController.TAG, "onStatusChanged=" + statusId);

    }

    @Override
    public final void onItemUpdated(CheckResult item) {
      // Unlike the other callbacks, this one does not check isExiting, so item updates are still
      // posted while the engine is exiting.
      CheckEvent event = new CheckEvent(CheckEvent.CheckEventType.ON_PACKAGE_SCAN_UPDATED);
      event.setResult(item);
      EventBus.getDefault().post(event);
    }

    @Override
    public final void onFinished(int action) {
      if (isExiting()) {
        return;
      }
      CheckEvent event = new CheckEvent(CheckEvent.CheckEventType.ON_FINISHED);
      event.putInt("action", action);
      EventBus.getDefault().post(event);
    }

    @Override
    public final void onResult(CheckResult item) {
      if (isExiting()) {
        return;
      }
      CheckEvent event = new CheckEvent(CheckEvent.CheckEventType.ON_RESULT);
      event.setResult(item);
      EventBus.getDefault().post(event);
    }

    @Override
    public final void onOperationTip(CheckResult item) {
      if (isExiting()) {
        return;
      }
      CheckEvent event = new CheckEvent(CheckEvent.CheckEventType.ON_OPERATION_TIPS_UPDATED);
      event.setResult(item);
      EventBus.getDefault().post(event);
    }

    @Override
    public final void onStarted(int maxProgress, int action) {
      if (isExiting()) {
        return;
      }
      // Both the progress maximum and the action go in one event, so the UI can size its progress
      // bar before progress events arrive.
      CheckEvent event = new CheckEvent(CheckEvent.CheckEventType.ON_STARTED);
      event.putInt("maxProgress", maxProgress);
      event.putInt("action", action);
      EventBus.getDefault().post(event);
    }

    @Override
    public final void onProgress(int progress) {
      if (isExiting()) {
        return;
      }
      CheckEvent event = new CheckEvent(CheckEvent.CheckEventType.ON_PROGRESS_CHANGED);
      event.putInt("progress", progress);
      EventBus.getDefault().post(event);
    }

    @Override
    public final void onScoreChanged(int score) {
      if (isExiting()) {
        return;
      }
      CheckEvent event = new CheckEvent(CheckEvent.CheckEventType.ON_SCORE_CHANGED);
      event.putInt("score", score);
      EventBus.getDefault().post(event);
    }

    @Override
    public final void onIndeterminate() {
      if (isExiting()) {
        return;
      }
      CheckEvent event = new CheckEvent(CheckEvent.CheckEventType.SET_PROGRESSBAR_INDETERMINATE);
      // A flag with no value is enough here; the event type alone tells the receiver to switch the
      // bar to indeterminate mode.
      event.putFlag("isIndeterminate");
      EventBus.getDefault().post(event);
    }

  };

  /**
   * The subscriber is registered on the default bus here and stays registered until exit. Because
   * the constructor reads subscriber.getClass() for its log line, the subscriber must not be null.
   */
  public HealthUiController(Context context, Object subscriber) {
    Log.d(TAG, "HealthForUIControler EventBus.getDefault().register(subscriber)="
        + subscriber.getClass());
    this.context = context;
    this.subscriber = subscriber;
    EventBus.getDefault().register(this.subscriber);
  }

  /**
   * Creates a new engine on each call, so items added by an earlier call are dropped. Each key
   * maps to one item class. Keys with no branch, such as 3, 4, 18 or 19, add nothing.
   */
  public final void setupItems(Context context, List<Integer> itemKeyList) {

    engine = new HealthManager(context);
    for (Integer itemKey : itemKeyList) {
      if (itemKey.intValue() == 0) {
        engine.addItem(itemKey, new FeatureToggleItem(context, engine));
      } else if (itemKey.intValue() == 1) {
        engine.addItem(itemKey, new ScanItemForKey1(context, engine));
      } else if (itemKey.intValue() == 2) {
        engine.addItem(itemKey, new ContactBackupItem(context, engine));
      } else if (itemKey.intValue() == 5) {
        engine.addItem(itemKey, new SimAndPhoneProtectItem(context, engine));
      } else if (itemKey.intValue() == 6) {
        engine.addItem(itemKey, new NoTrafficLimitItem(context, engine));
      } else if (itemKey.intValue() == 7) {
        engine.addItem(itemKey, new ScanItemForKey7(context, engine));
      } else if (itemKey.intValue() == 8) {
        engine.addItem(itemKey, new ScanItemForKey8(context, engine));
      } else if (itemKey.intValue() == 9) {
        engine.addItem(itemKey, new ScanItemForKey9(context, engine));
      } else if (itemKey.intValue() == 10) {
        engine.addItem(itemKey, new PasswordCheckItem(context, engine));
      } else if (itemKey.intValue() == 11) {
        engine.addItem(itemKey, new SmsBackupItem(context, engine));
      } else if (itemKey.intValue() == 12) {
        engine.addItem(itemKey, new DataUsageItem(context, engine));
      } else if (itemKey.intValue() == 13) {
        engine.addItem(itemKey, new PrivacyAppItem(context, engine));
      } else if (itemKey.intValue() == 14) {
        engine.addItem(itemKey, new ScanItemForKey14(context, engine));
      } else if (itemKey.intValue() == 15) {
        engine.addItem(itemKey, new NoticeItem(context, engine));
      } else if (itemKey.intValue() == 16) {
        engine.addItem(itemKey, new LaboratoryItem(context, engine));
      } else if (itemKey.intValue() == 17) {
        engine.addItem(itemKey, new SafeInputMethodItem(context, engine));
      } else if (itemKey.intValue() == 20) {
        engine.addItem(itemKey, new AutoUpdateItem(context, engine));
      }

      else if (itemKey.intValue() == 21) {
        engine.addItem(itemKey, new ScanItemForKey21(context, engine));
      }

    }

    // The progress scale depends on whether the key 21 item is supported on this device.
    if (ScanItemForKey21.isSupported(context)) {
      engine.setMaxProgress(100);
      // Integer division comes first, then the subtraction. For example, with 5 items the step is
      // 100 / 5 - 1 = 19.
      engine.setProgressStep(100 / engine.getItemCount() - 1);
    } else {
      // For example, with 10 items the maximum is 100 + 10 * 4 = 140 and each item advances the
      // bar by 4.
      engine.setMaxProgress(100 + (engine.getItemCount() * 4));
      engine.setProgressStep(4);
    }
  }

  public final void startScan() {
    engine.scan(callback);
  }

  public final void clearItems() {
    // Clearing items means stopping the engine with a null callback.
    engine.stop(null);
  }

  /**
   * Unregistering first stops any further events from reaching the subscriber before the engine
   * shuts down.
   */
  public final void exit() {
    Log.i(TAG, "exit");
    if (subscriber != null) {
      EventBus.getDefault().unregister(subscriber);
    }
    engine.exit();
  }

  public final void pause() {
    engine.pause();
  }

  public final void resume() {
    engine.resume();
  }

  /**
   * The callbacks above use this to drop events after exit has begun.
   */
  public final boolean isExiting() {
    return engine.isExiting();
  }

  public final int getScanState() {
    return engine.getScanState();
  }

  /**
   * Each group getter asks the engine to count results of one odd type: zero maps to 1, two to 3,
   * four to 5, six to 7 and eight to 9.
   */
  public final int getGroupZeroCount() {
    return engine.getCount(1);
  }

  public final int getGroupFourCount() {
    return engine.getCount(5);
  }

  public final int getGroupEightCount() {
    return engine.getCount(9);
  }

  public final int getGroupTwoCount() {
    return engine.getCount(3);
  }

  public final int getGroupSixCount() {
    return engine.getCount(7);
  }

  public final CheckItem getItem(int key) {
    return engine.getItem(key);
  }

  /**
   * The adapter calls this with the child types derived from its group types.
   */
  public final ArrayList<CheckResult> getItemsOfType(int action) {
    return engine.getItemsOfType(action);
  }

}
