/*
 * Flips the activity's noTipChecked flag on each click and sets the toggle view's background to
 * the matching checked or unchecked drawable. NoTipDismissListener later persists this flag.
 */
package com.lenovo.install;

import android.view.View;
import android.widget.ImageView;

import com.lenovo.safecenter.R;

final class NoTipToggleListener implements View.OnClickListener {
    final InstallActivity outer;
    final ImageView toggleView;
    
    NoTipToggleListener(InstallActivity activity, ImageView image) {
        outer = activity;
        toggleView = image;
    }

    @Override
    public final void onClick(View v) {
        outer.noTipChecked = !outer.noTipChecked;
        // The drawable is chosen after the flip, so it always shows the new state.
        if (outer.noTipChecked)
            toggleView.setBackgroundResource(R.drawable.checkbox_checked);
        else
            toggleView.setBackgroundResource(R.drawable.checkbox_unchecked);
    }
}
