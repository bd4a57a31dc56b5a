/*
 * Inflates its layout into itself, keeps a running total of freed kilobytes and rewrites the label
 * on each addition; the static instance lets the process grid reach the panel it reports to.
 */
package com.lenovo.safecenter.floatwindow.view;

import android.content.Context;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.safecenter.R;

/**
 * The float window's running-process panel: the grid of running apps (ProcessRunningView) under the
 * memory freed so far by stopping them.
 */
public class ProcessClearView extends LinearLayout {
    /** Holds the most recently constructed panel, which the process grid reports to. */
    public static ProcessClearView instance;
    private final TextView clearedText;
    private long clearedKb;

    public ProcessClearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.process_clear_view, this);
        clearedText = (TextView) findViewById(R.id.cleared_text);
        // Shows the zero total before any process is stopped.
        addClearedMemory(0);
        // Each new panel replaces the previous one here.
        instance = this;
    }

    /** Adds memory freed by a stopped process, in kB. */
    public final void addClearedMemory(int kb) {
        // A long total, turned into bytes for formatFileSize; e.g. 2048 kB becomes 2097152 bytes,
        // shown as about 2 MB.
        clearedKb += kb;
        clearedText.setText(getContext().getString(R.string.float_memory_cleared,
                Formatter.formatFileSize(getContext(), clearedKb * 1024)));
    }
}
