/*
 * Draws a progress pie under a ring bitmap. setProgress turns a fraction into a sweep in degrees.
 * onDraw fills that sweep in green inside the bitmap's bounds and then draws the bitmap on top.
 */
package com.lenovo.cleanmanager.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.safecenter.R;

/**
 * custom view for progress circle
 * */
public class CleanCircleProgressCustomView extends View {
    private Bitmap bitmap;

    private int sweepAngle;
    private Paint paint;

    public CleanCircleProgressCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        /* Set the focus to this View, so it can receive input events */
        setFocusable(true);
        paint = new Paint();
        bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.clean_circle_progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        paint.setAntiAlias(true);
        // The bounds come from the bitmap's size, not the view's, so the pie matches the bitmap
        // drawn at the top-left.
        RectF rf = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        String myColor = "#68b60b";
        paint.setColor(Color.parseColor(myColor));

        // With 0 degrees at three o'clock and angles running clockwise, the start is 270 minus the
        // sweep. The sector therefore always ends at twelve o'clock and grows counter-clockwise; a
        // sweep of 90 fills from nine o'clock to twelve.
        canvas.drawArc(rf, 360 - (sweepAngle) - 90, sweepAngle, true, paint);
        paint.reset();
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
        super.onDraw(canvas);
    }

    public final void setProgress(float progress) {
        // The fraction becomes whole degrees, so 0.25 gives 90 and 1 gives 360.
        sweepAngle = (int) (360f * progress);
        invalidate();
    }
}
