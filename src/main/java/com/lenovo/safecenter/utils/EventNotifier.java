/*
 * Broadcasts change codes to observers through java.util.Observable. Each public method posts one
 * fixed Integer code through the single shared instance, so observers must register on
 * getInstance() to hear any of them.
 */
package com.lenovo.safecenter.utils;

import java.util.Observable;

/**
 * Tells the second-generation screens what changed, as an Integer code: 3 SMS count or limit,
 * 7 tariff event, 8 privacy event, 10 settings, 14 calls/SMS blocked, 18 virus found,
 * 53 blocked-call log cleared, 54 blocked-SMS log cleared.
 */
public final class EventNotifier extends Observable {
    private static final EventNotifier instance = new EventNotifier();

    private EventNotifier() {
    }

    public static EventNotifier getInstance() {
        return instance;
    }

    /**
     * setChanged must come first: Observable.notifyObservers does nothing unless the changed flag
     * is set, and it clears the flag afterwards, so each post reaches every registered observer
     * once.
     */
    private void post(int code) {
        setChanged();
        notifyObservers(Integer.valueOf(code));
    }

    public void onBlockedEvent() {
        post(14);
    }

    public void onTariffEvent() {
        post(7);
    }

    public void onPrivacyEvent() {
        post(8);
    }

    public void onSettingChanged() {
        post(10);
    }

    public void onVirusFound() {
        post(18);
    }

    public void notifySmsLimitChanged() {
        post(3);
    }

    public void notifyLogsCleared() {
        post(53);
    }

    public void notifyChanged() {
        post(54);
    }

    void notifyCallDurationChanged() {
        post(4);
    }
}
