/*
 * Drives a scan screen animation: a top and a bottom part slide apart, a scan line then runs, and
 * afterwards the line sweeps back and forth until a stop is requested. App icons, a name and
 * progress text are shown alongside. It talks to its owner through the Handler from setHandler:
 * message 0 after the first measure, 1 when prepareAnimations finishes, and 2 when the scan line
 * animation ends. The order of calls matters: setHandler before the first measure,
 * prepareAnimations after the measure because it sizes from viewHeight, and startSplit before any
 * other animation end reaches onAnimationEnd.
 */
package com.lenovo.safecenter.notificationintercept.support;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.notificationintercept.data.AnimationFrames;

public class ScanSplitLayout extends FrameLayout implements Animation.AnimationListener {

    private FrameLayout topLayout, sideLayout, centerLayout, bottomLayout;

    private ImageView scanLine, scanGlowTop, scanGlowBottom, scanCore,
            appIcon1, appIcon2, appIcon3, appIcon4, appIcon5;

    private TextView appNameText, countText, statusText;

    private Animation scanAnim;
    private TranslateAnimation topAnim, bottomAnim, inAnim, outAnim;

    /**
     * Set by every onMeasure call; it stays 0 before the first measure, and the part sizes and
     * moves are all computed from it.
     */
    private int viewHeight;

    private Handler handler;

    private int slideDistance;

    public ScanSplitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.scan_split_layout, this);
        topLayout = (FrameLayout) findViewById(R.id.scan_top);
        centerLayout = (FrameLayout) findViewById(R.id.scan_center);
        bottomLayout = (FrameLayout) findViewById(R.id.scan_bottom);
        sideLayout = (FrameLayout) findViewById(R.id.scan_side);
        scanLine = (ImageView) findViewById(R.id.scan_line);
        scanGlowTop = (ImageView) findViewById(R.id.scan_glow_top);
        scanGlowBottom = (ImageView) findViewById(R.id.scan_glow_bottom);
        scanCore = (ImageView) findViewById(R.id.scan_core);
        appIcon1 = (ImageView) findViewById(R.id.app_icon_1);
        appIcon2 = (ImageView) findViewById(R.id.app_icon_2);
        appIcon3 = (ImageView) findViewById(R.id.app_icon_3);
        appIcon4 = (ImageView) findViewById(R.id.app_icon_4);
        appIcon5 = (ImageView) findViewById(R.id.app_icon_5);
        appNameText = (TextView) findViewById(R.id.app_name);
        countText = (TextView) findViewById(R.id.scan_count);
        statusText = (TextView) findViewById(R.id.scan_status);
        // Loaded once; its listener is attached only when the top split ends, so its end comes
        // back here.
        scanAnim = (Animation) AnimationUtils.loadAnimation(getContext(), R.anim.scan_line_anim);
    }

    /**
     * Must be set before the first measure, because onMeasure sends message 0 on it without a null
     * check.
     */
    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Sizes come from the screen density and viewHeight. At density 2, baseIportHeight is
     * (int)(52.5) = 52, leftMargin is 70, rightMargin is 90 and slideDistance is 180 pixels.
     */
    public final void prepareAnimations() {
        float density = getResources().getDisplayMetrics().density;
        int baseIportHeight = (int) (26f * density + 0.5f);
        int topPartHeight = baseIportHeight + (int) (viewHeight * 0.43723848f);
        // top part
        FrameLayout.LayoutParams topParams = (FrameLayout.LayoutParams) topLayout.getLayoutParams();
        topParams.height = topPartHeight + baseIportHeight;
        // center part
        int centerPartHeight = (int) (viewHeight * 0.31380752f);
        int centerPartMarginBottom = (int) (viewHeight * 0.35355648f);
        FrameLayout.LayoutParams centerParams = (FrameLayout.LayoutParams) centerLayout.getLayoutParams();
        centerParams.height = centerPartHeight;
        centerParams.bottomMargin = centerPartMarginBottom;
        // bottom part
        int bottomPartHeight = (int) (viewHeight * 0.5083682f);
        FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) bottomLayout.getLayoutParams();
        bottomParams.height = bottomPartHeight;
        // scan line
        FrameLayout.LayoutParams lineParams = (FrameLayout.LayoutParams) scanLine.getLayoutParams();
        int leftMargin = (int) (35f * density + 0.5f );
        int rightMargin = leftMargin + 20;
        slideDistance = rightMargin * 2;
        lineParams.setMargins(0,0,rightMargin,0);

        // inAnim moves the line right by slideDistance and outAnim moves it back. Fill-after keeps
        // the end position, and both report to this listener, which chains them.
        inAnim = new TranslateAnimation(0,  slideDistance, 0, 0);
        inAnim.setDuration(600);
        inAnim.setAnimationListener(this);
        inAnim.setFillEnabled(true);
        inAnim.setFillAfter(true);
        outAnim = new TranslateAnimation( slideDistance, 0, 0, 0);
        outAnim.setDuration(600);
        outAnim.setAnimationListener(this);
        outAnim.setFillEnabled(true);
        outAnim.setFillAfter(true);

        // Message 1 tells the owner that the sweep animations exist, so startSweepIn can be
        // called.
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // viewHeight is refreshed on every measure, but message 0 is sent only once, on the first.
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (firstMeasure) {
            handler.sendEmptyMessage(0);
            firstMeasure = false;
        }
    }

    private boolean firstMeasure = true;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Uses the measured viewHeight: the top part moves up and the bottom part moves down. Only
     * topAnim gets this listener, so its end alone starts the scan.
     */
    public final void startSplit() {
        // top
        int topPartMove = (int) (viewHeight * 0.117154814f);
        topAnim = new TranslateAnimation(0, 0, 0, -topPartMove);
        topAnim.setDuration(1000);
        topAnim.setAnimationListener(this);
        topAnim.setFillEnabled(true);
        topAnim.setFillAfter(true);
        topLayout.startAnimation(topAnim);
        // bottom
        int bottomPartMove = (int) (viewHeight * 0.13179916f);
        bottomAnim = new TranslateAnimation(0, 0, 0, bottomPartMove);
        bottomAnim.setDuration(1000);
        bottomAnim.setFillEnabled(true);
        bottomAnim.setFillAfter(true);
        bottomLayout.startAnimation(bottomAnim);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // When the split ends, the core, the side part and the scan line appear, the top glow is
        // hidden and the bottom glow is shown.
        if (animation.hashCode() == topAnim.hashCode()) {
            scanCore.setVisibility(View.VISIBLE);
            sideLayout.setVisibility(View.VISIBLE);
            scanAnim.setAnimationListener(this);
            scanLine.setVisibility(View.VISIBLE);
            scanLine.startAnimation(scanAnim);
            scanGlowTop.setVisibility(View.GONE);
            scanGlowBottom.setVisibility(View.VISIBLE);

        } else if (animation.hashCode() == scanAnim.hashCode()) {
            // Message 2 lets the owner start the back-and-forth sweep.
            handler.sendEmptyMessage(2);
        } else if (animation.hashCode() == inAnim.hashCode()) {
            scanLine.startAnimation(outAnim);
        } else if (animation.hashCode() == outAnim.hashCode()) {
            // The loop in, out, in keeps going until requestStop is called. The stop takes effect
            // at the end of the next out sweep, which hides the line and resets the flag so a
            // later startSweepIn loops again.
            if (!stopRequested) {
                scanLine.startAnimation(inAnim);
            } else {
                scanLine.setVisibility(View.GONE);
                scanLine.clearAnimation();
                stopRequested = false;
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }


    /**
     * Needs inAnim from prepareAnimations.
     */
    public final void startSweepIn() {
        scanLine.startAnimation(inAnim);
    }

    private boolean stopRequested = false;

    public final void requestStop() {
        stopRequested = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * entity gives the drawables two before and two after the current app. cur and count fill the
     * scan_progress string, for example 3 of 40.
     */
    public final void showAppInfo(AnimationFrames entity, int cur, int count) {
        appIcon1.setImageDrawable(entity.getDrawablePrePre());
        appIcon2.setImageDrawable(entity.getDrawablePre());
        appIcon3.setImageDrawable(entity.getDrawableCur());
        appIcon4.setImageDrawable(entity.getDrawableNext());
        appIcon5.setImageDrawable(entity.getDrawableNextNext());
        appNameText.setText(entity.getLabel());
        countText.setText(getResources().getString(R.string.scan_progress, cur, count));
        invalidate();
    }

    /**
     * res is a string resource id.
     */
    public final void setStatusText(int res) {
        statusText.setText(getResources().getString(res));
        invalidate();
    }
}
