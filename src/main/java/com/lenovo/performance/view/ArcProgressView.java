/*
 * Draws a half-circle gauge by painting a background bitmap, then the foreground bitmap clipped to
 * a pie wedge whose angle follows the progress.
 */
package com.lenovo.performance.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lenovo.safecenter.R;

public class ArcProgressView extends View{

	/** 画笔 */
	private Paint paint;
	/** 背景图片 */
	private Bitmap backgroundBitmap;
	/** 进度图片 */
	private Bitmap progressBitmap;
	/** 图片宽度 */
	private int width = 0;
	/** 图片高度 */
	private int height = 0;
	/** 进度对应的圆弧角度 */
	private int sweepAngle = 0;
	
	public ArcProgressView(Context context, AttributeSet bAttributeSet) {
		super(context, bAttributeSet);
        setFocusable(true);

		paint = new Paint();
		backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arc_progress_bg);
		progressBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arc_progress_fg);
        
        width = progressBitmap.getWidth();
        height = progressBitmap.getHeight();
        Log.i("path", "width == "+width+" height=="+height);
	}
	
	public final void setProgress(int progress) {
		// Maps 0–100 to 0–180 degrees with integer division, e.g. 50 gives 90 and 33 gives 59.
		this.sweepAngle = progress * 180 / 100;
		invalidate();
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
    	canvas.save();
        paint.setAntiAlias(true); 
        
        canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
        
        // The wedge pivots on the bottom center of the foreground bitmap with a radius equal to
        // its height, so the arc runs from the left edge over the top.
        float sX = width/2.0f;
        float sY = height;
        float cX = width/2.0f;
        float cY = height;
        float radius = height;
        float sweepAngle = this.sweepAngle;
        
        //钟表类型
        Path clockPath =new Path(); 
        clockPath.moveTo(sX, sY); 
        clockPath.lineTo(cX - radius, cY);
        Log.i("path", "sX=="+(cX - radius)+" sY=="+cY);
        // End point at the sweep angle measured from the left: at 90 degrees it is (cX, 0), the
        // top center.
        float eX = (float)(cX -radius*Math.cos(sweepAngle/180f*Math.PI));
        float eY = (float)(cY -radius*Math.sin(sweepAngle/180f*Math.PI));
        clockPath.lineTo(eX, eY); 
        Log.i("path", "eX=="+eX+" eY=="+eY);
        clockPath.close(); 
        final RectF oval = new RectF(); 
        oval.left = cX-radius; 
        oval.top = cY-radius; 
        oval.right = cX+radius; 
        oval.bottom = cY+radius;
        // The triangle plus this arc starting at the left (-180) fill the circular sector, so the
        // clip reveals only the swept part of the foreground; restore drops the clip afterwards.
        clockPath.addArc(oval,-180,sweepAngle); 
        canvas.clipPath(clockPath);
        canvas.drawBitmap(progressBitmap, 0, 0, paint);
        canvas.restore();
        super.onDraw(canvas);
    }
}
