package com.lenovo.safecenter.amg.ui;

import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.lenovo.safecenter.amg.utils.AppStorageUtils;

/**
 * Positions the internal usage indicator once the top bar has a measured height, then posts its
 * level as message 0.
 */
final class TopIconLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AppsManagerMainActivity activity;

    TopIconLayoutListener(final AppsManagerMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        // The listener is removed first, so the placement runs only once per registration.
        activity.topIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        int top = AppStorageUtils.getIndicatorTop(activity.topIcon.getHeight(), 0);
        ((RelativeLayout.LayoutParams) activity.internalStatusIcon.getLayoutParams()).topMargin = top;
        Log.i("StorageBar", "top/" + ((float) top / (float) activity.topIcon.getHeight()));
        // The ratio of margin to bar height picks the level: up to 0.1 is 0, up to 0.2 is 1, above
        // is 2. For example, 30 px on a 200 px bar gives 0.15, which is level 1.
        if ((float) top / (float) activity.topIcon.getHeight() <= 0.1) {
            // The 80 ms delay makes the handler set the icon after this layout callback has
            // returned.
            activity.handler.sendMessageDelayed(activity.handler.obtainMessage(0, Integer.valueOf(0)), 80);
        } else if ((float) top / activity.topIcon.getHeight() <= 0.2) {
            activity.handler.sendMessageDelayed(activity.handler.obtainMessage(0, Integer.valueOf(1)), 80);
        } else {
            activity.handler.sendMessageDelayed(activity.handler.obtainMessage(0, Integer.valueOf(2)), 80);
        }
    }
}
