/*
 * Compound view, inflated from animation_ring, that switches between a busy state and a done
 * state. startAnimation shows the spinner and glow, hides the check mark and progress circle, and
 * spins the spinner without end. stopAnimation hides the spinner and shows the check mark, but
 * leaves the glow as it was. setProgress passes a fraction to the embedded
 * CleanCircleProgressCustomView, which stays hidden after startAnimation unless made visible
 * elsewhere.
 */
package com.lenovo.cleanmanager.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.safecenter.R;

/**
 * animation view for rotation ring
 * */
public class AnimationRing extends LinearLayout {
    private RotateAnimation rotateAnimation;
    private ImageView spinnerImage = null;
    private ImageView glowImage = null;
    private ImageView checkImage = null;
    private ImageView iconImage = null;
    private CleanCircleProgressCustomView progressView = null;

    public AnimationRing(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = inflate(context, R.layout.animation_ring, this);
        Log.d("CleanMgr", "initview AnimationRing11 inflate = " + view);
        // Both pivots are 0.5 relative to the view itself, so the spinner turns about its own
        // centre.
        rotateAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);

        spinnerImage = (ImageView) view.findViewById(R.id.ring_spinner);
        glowImage = (ImageView) view.findViewById(R.id.ring_glow);
        checkImage = (ImageView) view.findViewById(R.id.ring_check);
        iconImage = (ImageView) view.findViewById(R.id.ring_icon);
        progressView = (CleanCircleProgressCustomView) view.findViewById(R.id.ring_progress);
        // Build.VERSION.SDK holds the API level as a string. From level 11 on, the progress circle
        // is given a software layer.
        if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 11) {
            progressView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public final void startAnimation() {
        spinnerImage.setVisibility(View.VISIBLE);
        glowImage.setVisibility(View.VISIBLE);
        checkImage.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        // One full turn every 1.8 seconds at constant speed, repeated forever. fillAfter keeps the
        // last rotation applied if the animation ends.
        rotateAnimation.setDuration(1800L);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
        spinnerImage.setAnimation(rotateAnimation);
        spinnerImage.startAnimation(rotateAnimation);
    }

    public final void stopAnimation() {
        spinnerImage.setVisibility(View.GONE);
        checkImage.setVisibility(View.VISIBLE);
        spinnerImage.clearAnimation();
    }

    public final void setProgress(float progress) {
        progressView.setProgress(progress);
    }
}
