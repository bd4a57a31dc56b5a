/*
 * Draws a circular progress indicator. setProgress turns a 0–1 fraction into a sweep angle and
 * invalidates the view. onDraw fills a pie wedge of that angle, sized to the clean_circle_bg
 * bitmap, then draws the bitmap over it.
 */
package com.lenovo.desktoptoast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import com.lenovo.safecenter.R;

public class CleanCircleProgressCustomView extends View
{
  private Bitmap bitmap;
  private Paint paint;
  private int sweepAngle;

  public CleanCircleProgressCustomView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    setFocusable(true);
    this.paint = new Paint();
    this.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.clean_circle_bg);
  }

  protected void onDraw(Canvas canvas)
  {
    canvas.save();
    this.paint.setAntiAlias(true);
    RectF rect = new RectF();
    // From 324 degrees (a fraction of 0.9) the wedge is forced to a full circle in the full color;
    // e.g. 0.92 gives 331, which is drawn as 360.
    if (sweepAngle < 324){
        this.paint.setColor(getResources().getColor(R.color.progress_normal));
    } else{
        sweepAngle = 360;
        this.paint.setColor(getResources().getColor(R.color.progress_full));
    }
    rect.set(0.0F, 0.0F, this.bitmap.getWidth(), this.bitmap.getHeight());
    // The arc always ends at the top of the circle
    canvas.drawArc(rect, 360 - sweepAngle - 90, sweepAngle, true, paint);
    // Reset clears the color and anti-alias, so the bitmap is drawn with a default paint.
    this.paint.reset();
    canvas.drawBitmap(this.bitmap, 0.0F, 0.0F, this.paint);
    canvas.restore();
    super.onDraw(canvas);
  }

  public final void setProgress(float paramFloat)
  {
    // The cast truncates: 0.5 gives 180 and 0.999 gives 359. Values above 1 exceed 360 and fall
    // into the full-circle case.
    sweepAngle = (int)(paramFloat * 360.0F);
    invalidate();
  }
}
