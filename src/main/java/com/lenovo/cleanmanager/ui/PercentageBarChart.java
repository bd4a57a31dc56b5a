/*
 * Horizontal bar split into colored segments, one per Entry, each sized as a fraction of the
 * padded width. Minimum segment width and empty color come from styled attributes. With several
 * entries, every segment is drawn at once. A single entry instead grows over about 50 redraws and
 * then has the rest of the bar filled with the empty color.
 */
package com.lenovo.cleanmanager.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.safecenter.R;

import java.util.Collection;
import java.util.Iterator;

/**
 * use to draw percentage bar chart
 * */
public class PercentageBarChart extends View {
    private final Paint emptyPaint = new Paint();
    private Collection<Entry> entries;
    private int minWidth = 1;
    private float animationStep;
    private float animatedOffset;

    public PercentageBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedarray = context.obtainStyledAttributes(attrs,
                R.styleable.PercentageBarChart);
        // Attribute index 1 is the minimum segment width in pixels (default 1); index 0 is the
        // empty color, falling back to percentage_bar_empty.
        minWidth = typedarray.getDimensionPixelSize(1, 1);
        int backgroundColor = typedarray.getColor(0,
                getResources().getColor(R.color.percentage_bar_empty));
        typedarray.recycle();
        emptyPaint.setColor(backgroundColor);
        emptyPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int startx = getPaddingLeft();
        int targetx = (getWidth() - getPaddingRight());
        int topy = getPaddingTop();
        int bottomy = (getHeight() - getPaddingBottom());
        float s = startx;
        int pixelwidth = targetx - startx;
        float targetpixelwidth;
        if (entries != null) {
            // Several entries: each non-zero segment is at least minWidth wide, while a zero entry
            // takes no space. For example, on a 200-pixel bar with minWidth 4, entries 0.5 and
            // 0.003 get 100 and 4 pixels.
            if (entries.size() != 1) {
                Entry entry;
                for (Iterator<Entry> entryiterator = entries.iterator(); entryiterator.hasNext(); s = targetpixelwidth) {
                    entry = (Entry) entryiterator.next();
                    targetpixelwidth = (entry.percentage == 0.0F ? 0.0F : Math.max(minWidth,
                            pixelwidth * entry.percentage)) + s;
                    // A segment running past the right edge is clipped there, and no later entries
                    // are drawn.
                    if (targetpixelwidth > targetx) {
                        canvas.drawRect(s, topy, targetx, bottomy, entry.paint);
                        break;
                    }
                    canvas.drawRect(s, topy, targetpixelwidth, bottomy, entry.paint);
                }
            } else if (entries.size() == 1) {
                // a single entry grows step by step over repeated draws
                Entry entry;
                for (Iterator<Entry> entryiterator = entries.iterator(); entryiterator.hasNext(); s = targetpixelwidth) {
                    entry = (Entry) entryiterator.next();
                    targetpixelwidth = (entry.percentage == 0.0F ? 0.0F : Math.max(minWidth,
                            pixelwidth * entry.percentage)) + s;
                    if (targetpixelwidth > targetx) {
                        canvas.drawRect(s, topy, targetx, bottomy, entry.paint);
                        break;
                    }
                    // Each draw adds one fiftieth of the full segment width and asks for another
                    // draw until the offset reaches it. With a 100-pixel target the step is 2
                    // pixels, so the 50th draw shows the whole segment.
                    animationStep = (targetpixelwidth - s) / 50F;
                    animatedOffset += animationStep;
                    if (animatedOffset < (targetpixelwidth - s)) {
                        invalidate();
                        canvas.drawRect(s, topy, s + animatedOffset, bottomy, entry.paint);
                        continue;
                    }
                    // Once grown, the segment and the remaining empty part are drawn, and no
                    // further invalidate is requested.
                    canvas.drawRect(s, topy, targetpixelwidth, bottomy, entry.paint);
                    s = targetpixelwidth;
                    canvas.drawRect(s, topy, targetx, bottomy, emptyPaint);
                }
            }
        }
    }

    /**
     * Changes only the color of the empty part. The View background is left untouched, since super
     * is not called.
     */
    @Override
    public void setBackgroundColor(int color) {
        emptyPaint.setColor(color);
    }

    /**
     * Builds a solid fill paint for the given color; the percentage is a fraction of the bar
     * width, where 0.5 means half.
     */
    public static Entry createEntry(float percentage, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        return new Entry(percentage, paint);
    }

    public final void setEntries(Collection<Entry> es) {
        entries = es;
        invalidate();
    }

    public static final class Entry {

        public final Paint paint;
        public final float percentage;

        protected Entry(float percentage3, Paint paint2) {
            percentage = percentage3;
            paint = paint2;
        }
    }
}
