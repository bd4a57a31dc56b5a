package com.lenovo.safecenter.amg.ui;

import android.view.View;

/**
 * Title-bar back button; it just finishes the activity.
 */
final class BackClickListener implements View.OnClickListener {
    final AppsManagerMainActivity activity;

    BackClickListener(final AppsManagerMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
