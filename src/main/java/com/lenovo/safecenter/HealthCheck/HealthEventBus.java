/*
 * Wraps the default event bus in a lazily created singleton that forwards register and unregister
 * calls and posts text as Tip events. The context passed to the first getInstance call is the one
 * stored; later contexts are ignored.
 */
package com.lenovo.safecenter.HealthCheck;

import android.content.Context;

import com.lenovo.safecenter.HealthCheck.model.Tip;

import galdevio.event.EventBus;

public final class HealthEventBus {
  private static HealthEventBus instance;
  private Context context;
  private EventBus eventBus;

  private HealthEventBus(Context context) {
    this.context = context;
    eventBus = EventBus.getDefault();
  }

  public static HealthEventBus getInstance(Context context) {
    if (instance == null) {
      instance = new HealthEventBus(context);
    }
    return instance;
  }

  public final void register(Object subscriber) {
    if (eventBus != null) {
      eventBus.register(subscriber);
    }
  }

  public final void unregister(Object subscriber) {
    if (eventBus != null) {
      eventBus.unregister(subscriber);
    }
  }

  /**
   * The string is wrapped in a Tip, so only subscribers to Tip events receive it.
   */
  public final void postMessage(String tip) {
    eventBus.post(new Tip(tip));
  }
}
