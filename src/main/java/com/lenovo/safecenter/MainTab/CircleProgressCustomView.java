/*
 * Draws a circular progress indicator by painting a shade bitmap and then painting a progress
 * bitmap clipped to a pie wedge. The wedge starts at twelve o'clock and sweeps clockwise by
 * progressAngle. Both bitmaps are decoded once in the constructor from the view's styled
 * attributes. setProgress converts its input into that angle and invalidates, and onDraw rebuilds
 * the clip path on every frame. recycle frees both bitmaps, so the view must not be drawn
 * afterwards.
 */
package com.lenovo.safecenter.MainTab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.safecenter.R;

public class CircleProgressCustomView extends View {

    private Paint paint = new Paint();
    private Bitmap progressBitmap;
    private Bitmap shadeBitmap;
    private Path path = new Path();
    private RectF bounds = new RectF();
    private int progressAngle = 0;

    public CircleProgressCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressCustomView);
        // Attribute index 1 is the shade image and index 0 the progress image; a missing attribute
        // yields -1.
        int shadeResId = a.getResourceId(1, -1);
        int progressResId = a.getResourceId(0, -1);
        a.recycle();

        setFocusable(true);
        progressBitmap = BitmapFactory.decodeResource(this.getResources(), progressResId);
        shadeBitmap = BitmapFactory.decodeResource(this.getResources(), shadeResId);
    }

    private static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    public final void recycle() {
        recycleBitmap(progressBitmap);
        recycleBitmap(shadeBitmap);
    }

    @Override
    protected void finalize() throws Throwable {
        recycleBitmap(progressBitmap);
        recycleBitmap(shadeBitmap);
        super.finalize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the parent's spec sizes as given, whatever the spec mode, so the view fills
        // whatever it is offered.
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec)
        );
    }

    public final void setProgress(int degree) {
        // Integer arithmetic truncates before the multiply, so the angle moves in steps of 9
        // degrees: 100 gives 4000/100*9 = 360, 50 gives 180, and 3 gives 120/100*9 = 9.
        progressAngle = degree * 40 / 100 * 9;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The save/restore pair keeps the wedge clip from affecting super.onDraw and later
        // drawing.
        canvas.save();
        canvas.drawBitmap(shadeBitmap, 0, 0, paint);

        // The geometry comes from the progress bitmap, not from the view size, and the radius uses
        // its width only.
        float centerX = progressBitmap.getWidth() / 2f;
        float centerY = progressBitmap.getHeight() / 2f;
        float radius = progressBitmap.getWidth() / 2f;

        path.reset();
        path.moveTo(centerX, centerY);
        path.lineTo(centerX, centerY - radius);
        // Subtracting 90 moves angle 0 to the top, and with y pointing down, growing angles run
        // clockwise.
        path.lineTo(
                (float) (centerX + radius * Math.cos((progressAngle - 90) * Math.PI / 180)),
                (float) (centerY + radius * Math.sin((progressAngle - 90) * Math.PI / 180))
        );
        path.close();

        bounds.setEmpty();
        bounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // The arc sweep from -90 matches the triangle edge, so together they cover the wedge up to
        // progressAngle.
        path.addArc(bounds, -90, progressAngle);

        canvas.clipPath(path);
        canvas.drawBitmap(progressBitmap, 0, 0, paint);
        canvas.restore();
        super.onDraw(canvas);
    }
}
