/*
 * Shows a percentage as a half-circle gauge with its number and label, recoloring both texts at a
 * warning threshold. setProgress jumps straight to a value, while animateTo runs a background
 * thread that steps the value down and posts each step to progressHandler, which redraws on the
 * thread that built the view.
 */
package com.lenovo.performance.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lenovo.performance.system.CommonUtils;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.utils.Const;

public class ArcArea extends FrameLayout{
	
	/** 进度条 */
	private ArcProgressView progressView;
	/** 百分比数字 */
	private TextView valueText;
	/** 百分比文字说明 . */
	private TextView labelText;
	/** 进度值 */
	private int progress;
	/** 百分比颜色阈值，大于等于此值时切换数字颜色 */
	private int threshold = 80;
	/** 是否正在播放动画 */
	private boolean animating;
	/** 进度事件handler */
	private ProgressHandler progressHandler = new ProgressHandler();
	private Context context;
	public ArcArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(inflate(context, R.layout.arc_area, null));
		progressView = (ArcProgressView) findViewById(R.id.arc_progress);
		// setLayerType exists only from API 11; a software layer keeps the Path clip in
		// ArcProgressView.onDraw working where hardware-accelerated canvases don't support
		// clipPath.
		if(Const.SDK_VERSION >= 11)
			progressView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		valueText = (TextView) findViewById(R.id.txt_progress_value);
		labelText = (TextView) findViewById(R.id.txt_progress_label);
		this.context = context;
	}
	
	public final void setThresholdFromRam(long deviceRAM) {
		threshold = CommonUtils.getWarnThreshold(deviceRAM);
	}
	
	public final void setProgress(int progress) {
		this.progress = progress;
		progressView.setProgress(progress);
		valueText.setText(""+progress);
		if(progress >= threshold) {
			valueText.setTextColor(context.getResources().getColor(R.color.progress_high));
			labelText.setTextColor(context.getResources().getColor(R.color.progress_high));
		} else {
			valueText.setTextColor(context.getResources().getColor(R.color.progress_normal));
			labelText.setTextColor(context.getResources().getColor(R.color.progress_normal));
		}
	}
	/**
	 * Created by a field initializer with no Looper argument, so it binds to the constructing
	 * thread's looper and handleMessage runs there.
	 */
	final class ProgressHandler extends Handler {
		@Override
        public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressView.setProgress(msg.arg1);
				valueText.setText("" + msg.arg1);
				// Steps only recolor to normal below threshold, never to high, so a high color set
				// by setProgress stays until the value drops under it.
				if (msg.arg1 < threshold) {
					valueText.setTextColor(context.getResources().getColor(R.color.progress_normal));
					labelText.setTextColor(context.getResources().getColor(R.color.progress_normal));
				}
				break;

			default:
				break;
			}
		}
	}

 
	public final void animateTo(final int toProgress) {
		
		// Only downward moves animate; a target at or above the current progress is ignored.
		if(toProgress < progress) {
			animating = true;
			new Thread() {
				@Override
				public final void run() {
					// Steps down by 2 every 50 ms while more than 2 above the target, then snaps
					// to it: 80 to 75 posts 78, 76, then 75. Clearing animating skips the
					// remaining steps, but the final snap is still posted.
					while(progress > toProgress + 2 && animating) {
						progress -=2;
						Log.i("progress", "progress == "+progress+" toProgress=="+toProgress);
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = progress;
						progressHandler.sendMessage(msg);
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					progress = toProgress;
					Log.i("progress", "progress == "+progress+" toProgress=="+toProgress);
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = progress;
					progressHandler.sendMessage(msg);
				}
			}.start();
		}
	}
 
	public final void stopAnimation() {
		animating = false;
	}
}
