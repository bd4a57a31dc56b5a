package com.lenovo.safecenter.amg.ui;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.lenovo.safecenter.amg.utils.AppStorageUtils;

/**
 * Positions the external usage indicator using storage code 1, then posts its level as message 1.
 */
final class BottomIconLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AppsManagerMainActivity activity;

    BottomIconLayoutListener(final AppsManagerMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        activity.bottomIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        int top = AppStorageUtils.getIndicatorTop(activity.bottomIcon.getHeight(), 1);
        ((RelativeLayout.LayoutParams) activity.externalStatusIcon.getLayoutParams()).topMargin = top;
        // The divisor here is topIcon's height, and the thresholds of 0.1 and 0.2 match the
        // internal bar. For example, 50 px over 200 px gives 0.25, which is level 2.
        if ((float) top / activity.topIcon.getHeight() <= 0.1) {
            activity.handler.sendMessageDelayed(activity.handler.obtainMessage(1, Integer.valueOf(0)), 80);
        } else if ((float) top / activity.topIcon.getHeight() <= 0.2) {
            activity.handler.sendMessageDelayed(activity.handler.obtainMessage(1, Integer.valueOf(1)), 80);
        } else {
            activity.handler.sendMessageDelayed(activity.handler.obtainMessage(1, Integer.valueOf(2)), 80);
        }
    }
}
