/*
 * Draws a round gauge sized to a shade bitmap named in the layout attributes. It paints a grey
 * full disc, then a coloured wedge inside a 271-degree band that starts at 135 degrees, then the
 * bitmap on top. setProgress stores the value and invalidates, so each redraw rebuilds the wedge
 * from the latest progress.
 */
package com.lenovo.safecenter.net.support;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.safecenter.R;

public class CircleProgressCustomView extends View {

	private Paint paint = new Paint();
	private Path path = new Path();
	private int progress;
	private Bitmap shadeBitmap;
	private RectF bounds = new RectF();
	private String progressColor;

	public CircleProgressCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.circleProgress);

		// Takes the resource id at index 1 of the circleProgress attribute array, or -1 when the
		// attribute is absent.
		int shadeResId = a.getResourceId(1, -1);
		a.recycle();
		setFocusable(true);
		shadeBitmap = BitmapFactory.decodeResource(getResources(), shadeResId);
	}

	@Override
	protected void finalize() throws Throwable {
		if (shadeBitmap != null) {
			shadeBitmap.recycle();
		}
		super.finalize();
	}

	public final void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		path.reset();
		paint.setAntiAlias(true);
		bounds.setEmpty();
		// onDraw needs the decoded bitmap, because the bitmap's size sets the drawing bounds.
		bounds.set(0, 0, shadeBitmap.getWidth(), shadeBitmap.getHeight());
		progressColor = "#d20000";
		// Below 90 is green and 90 to 99 is orange; anything else keeps the red set just above.
		if (progress < 90) {
			progressColor = "#14db02";
		} else if (progress >= 90 && progress < 100) {
			progressColor = "#ff8000";
		}

		paint.setColor(Color.parseColor("#d2d2d2"));
		canvas.drawArc(bounds, 0, 360, true, paint);
		paint.reset();
		// A value of -1 paints the whole band grey, and a value above 100 paints it red.
		if (progress == -1) {
			paint.setColor(Color.parseColor("#d2d2d2"));
			canvas.drawArc(bounds, 135, (float) 271, true, paint);
		} else if (progress > 100) {
			paint.setColor(Color.parseColor("#d20000"));
			canvas.drawArc(bounds, 135, (float) 271, true, paint);
		} else {
			paint.setColor(Color.parseColor(progressColor));
			// The wedge runs from the progress point to the band's end: for 50 it starts at 270.5
			// and sweeps 135.5, ending at 406 = 135 + 271.
			canvas.drawArc(bounds, 135 + progress * 271.0F / 100,
					(float) 271 * (100 - progress) / 100, true, paint);
		}
		canvas.drawBitmap(shadeBitmap, 0, 0, paint);

		canvas.restore();
		super.onDraw(canvas);
	}

}
