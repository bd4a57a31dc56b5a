/*
 * Hands Integer change codes from utility code to observing screens through one process-wide
 * java.util.Observable. get() creates the instance on first use, after Const.init so the constants
 * the screens read are loaded. close() drops the observers and the instance so the next get()
 * builds a fresh one. notice() always delivers on the main thread, reposting itself when called
 * elsewhere.
 */
package com.lenovo.safecenter.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Observable;

/**
 * Tells the first-generation screens what changed, as an Integer code: 0 lab updated, 1 lab query
 * done, 2 traffic, 3 SMS sent this month, 4 call durations, 10 password changed, 11 lab updating,
 * 12 traffic protection row, 13 privacy protection row.
 */
public final class ZendeRenObservable extends Observable {
    /**
     * Read and written under the class lock in both get() and close().
     */
    private static ZendeRenObservable instance;

    private ZendeRenObservable() {
    }

    public static synchronized ZendeRenObservable get(Context context) {
        if (instance == null) {
            Const.init(context);
            instance = new ZendeRenObservable();
        }
        return instance;
    }

    /** Ends this notifier; the next get() starts a new one. */
    public void close() {
        deleteObservers();
        synchronized (ZendeRenObservable.class) {
            // An older instance closed after a newer one was created must not clear the newer one.
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** The observers are screens: they hear the code on the main thread. */
    void notice(final int code) {
        // Off the main thread the same code is reposted and delivered later, so the caller returns
        // before observers run.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notice(code);
                }
            });
            return;
        }
        // Observable notifies only after setChanged() and clears the flag again, so every notice
        // needs its own call.
        setChanged();
        notifyObservers(Integer.valueOf(code));
    }

    public void noticeRefreshTrafficInfo() {
        notice(2);
    }

    public void noticeRefreshSmsSentNumCurrMonth() {
        notice(3);
    }

    public void noticeRefreshProtectTrafficDetail() {
        notice(12);
    }

    public void noticeRefreshProtectPeepDetail() {
        notice(13);
    }
}
