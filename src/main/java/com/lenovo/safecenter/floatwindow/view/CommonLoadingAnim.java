/*
 * A ProgressBar set to indeterminate so it spins with no progress value; it has only the
 * constructor used by layout inflation.
 */
package com.lenovo.safecenter.floatwindow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning indicator that a float-window panel shows while it loads.
 */
public class CommonLoadingAnim extends ProgressBar {
    public CommonLoadingAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
