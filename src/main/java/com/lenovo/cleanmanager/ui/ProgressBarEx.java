/*
 * Vertical, centered layout holding an inflated ProgressBar above an inflated TextView. The text
 * view starts out gone.
 */
package com.lenovo.cleanmanager.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.safecenter.R;

/**
 * progress view with message
 * */
public class ProgressBarEx extends LinearLayout {
    private ProgressBar progressBar;
    private TextView textView;

    private boolean isLoading = false;

    public ProgressBarEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the layout_ attributes in these XML roots are ignored
        // and addView gives default LinearLayout parameters.
        progressBar = (ProgressBar) inflater
                .inflate(R.layout.progress_bar_ex_bar, null);
        textView = (TextView) inflater.inflate(R.layout.progress_bar_ex_text, null);
        textView.setVisibility(View.GONE);

        addView(progressBar);
        addView(textView);
    }
}
