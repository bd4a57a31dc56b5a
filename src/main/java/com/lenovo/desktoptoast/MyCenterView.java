/*
 * Drives an animated centre graphic: a centre icon inside three rings, five satellite icons, ready
 * and loading views and a message line, all hidden at construction, with the view itself GONE.
 * playEnterAnimation grows the rings and centre from nothing and, once the centre finishes,
 * reveals the satellites and the ready view. startLoadingAnimation switches to the loading view
 * and spins every icon without end, and stopAnimations clears those spins and hides the satellites
 * and message. Nothing shows until a caller makes the view itself visible.
 */
package com.lenovo.desktoptoast;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.lenovo.safecenter.R;

public class MyCenterView extends FrameLayout {
	private ImageView centerIcon;

	private ImageView satelliteIcon1;
	private ImageView satelliteIcon2;
	private ImageView satelliteIcon3;
	private ImageView satelliteIcon4;
	private ImageView satelliteIcon5;
	private TextView messageView;

	public MyCenterView(Context context) {
		super(context);
		inflate(getContext(), R.layout.center_view, this);
		// Children below are set INVISIBLE rather than GONE, so they keep their layout space.
		setVisibility(GONE);
		centerIcon = (ImageView) findViewById(R.id.center_icon);
		satelliteIcon1 = (ImageView) findViewById(R.id.satellite_icon_1);
		satelliteIcon1.setVisibility(INVISIBLE);
		satelliteIcon2 = (ImageView) findViewById(R.id.satellite_icon_2);
		satelliteIcon2.setVisibility(INVISIBLE);
		satelliteIcon3 = (ImageView) findViewById(R.id.satellite_icon_3);
		satelliteIcon3.setVisibility(INVISIBLE);
		satelliteIcon4 = (ImageView) findViewById(R.id.satellite_icon_4);
		satelliteIcon4.setVisibility(INVISIBLE);
		satelliteIcon5 = (ImageView) findViewById(R.id.satellite_icon_5);
		satelliteIcon5.setVisibility(INVISIBLE);
		findViewById(R.id.ready_view).setVisibility(INVISIBLE);
		findViewById(R.id.loading_view).setVisibility(INVISIBLE);
		messageView = (TextView)findViewById(R.id.message_text);
		messageView.setVisibility(INVISIBLE);
	}

	public final void playEnterAnimation() {
		findViewById(R.id.ready_view).setVisibility(INVISIBLE);
		findViewById(R.id.loading_view).setVisibility(INVISIBLE);
		findViewById(R.id.center_ring_1).startAnimation(createScaleAnimation(0.0F));
		findViewById(R.id.center_ring_2).startAnimation(createScaleAnimation(0.0F));
		findViewById(R.id.center_ring_3).startAnimation(createScaleAnimation(0.0F));
		Animation mFloatWindowCenterAnimation = createScaleAnimation(0.0F);
		centerIcon.startAnimation(mFloatWindowCenterAnimation);
		// Satellites stay hidden until the centre icon's 500 ms scale ends; only then are they
		// shown and grown from their starting fractions, for example satellite 2 from 56% of its
		// size.
		mFloatWindowCenterAnimation
				.setAnimationListener(new Animation.AnimationListener() {
					public final void onAnimationStart(Animation animation) {
					}

					public final void onAnimationRepeat(Animation animation) {
					}

					public final void onAnimationEnd(Animation animation) {
						satelliteIcon1.setVisibility(View.VISIBLE);
						satelliteIcon2.setVisibility(View.VISIBLE);
						satelliteIcon3.setVisibility(View.VISIBLE);
						satelliteIcon4.setVisibility(View.VISIBLE);
						satelliteIcon5.setVisibility(View.VISIBLE);
						satelliteIcon1.startAnimation(createScaleAnimation(0.83F));
						satelliteIcon2.startAnimation(createScaleAnimation(0.56F));
						satelliteIcon3.startAnimation(createScaleAnimation(0.69F));
						satelliteIcon4.startAnimation(createScaleAnimation(0.77F));
						satelliteIcon5.startAnimation(createScaleAnimation(0.77F));
						findViewById(R.id.ready_view).setVisibility(View.VISIBLE);
						findViewById(R.id.loading_view).setVisibility(View.INVISIBLE);
					}
				});
	}

	public final void startLoadingAnimation() {
		findViewById(R.id.ready_view).setVisibility(View.INVISIBLE);
		findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
		// Each icon spins without end at its own speed: one turn every 800 ms for the centre, and
		// every 4000, 1000 or 500 ms for the satellites.
		centerIcon.startAnimation(createRotateAnimation(800));
		satelliteIcon1.startAnimation(createRotateAnimation(4000));
		satelliteIcon2.startAnimation(createRotateAnimation(1000));
		satelliteIcon3.startAnimation(createRotateAnimation(4000));
		// Satellite 4 alone turns clockwise (0 to 360) while the others turn counterclockwise.
		Animation animation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1,
				0.5F);
		LinearInterpolator interpolator = new LinearInterpolator();
		animation.setDuration(4000);
		animation.setInterpolator(interpolator);
		animation.setRepeatCount(-1);
		satelliteIcon4.startAnimation(animation);
		satelliteIcon5.startAnimation(createRotateAnimation(500));
	}

	public final void stopAnimations() {
		// Clearing is required because the rotations repeat without end; the ready and loading
		// views keep whatever visibility they had.
		centerIcon.clearAnimation();
		satelliteIcon1.clearAnimation();
		satelliteIcon2.clearAnimation();
		satelliteIcon3.clearAnimation();
		satelliteIcon4.clearAnimation();
		satelliteIcon5.clearAnimation();
		satelliteIcon1.setVisibility(View.INVISIBLE);
		satelliteIcon2.setVisibility(View.INVISIBLE);
		satelliteIcon3.setVisibility(View.INVISIBLE);
		satelliteIcon4.setVisibility(View.INVISIBLE);
		satelliteIcon5.setVisibility(View.INVISIBLE);
		messageView.setVisibility(INVISIBLE);
	}

	private static Animation createScaleAnimation(float from) {
		// Type 1 is RELATIVE_TO_SELF, so the scale pivots on the view's centre: from 0 it grows
		// from a point, and from 0.83 it grows from 83% to full size over 500 ms.
		Animation scaleAnimation = new ScaleAnimation(from, 1.0F, from, 1.0F,1, 0.5F, 1, 0.5F);
		scaleAnimation.setDuration(500);
		scaleAnimation.setStartOffset(0);
		return scaleAnimation;
	}

	private static Animation createRotateAnimation(long duration) {
		// Rotates from 0 to -360 degrees, counterclockwise around its own centre; a repeat count
		// of -1 is INFINITE, so the spin lasts until clearAnimation.
		Animation animation = new RotateAnimation(0.0F, -360.0F,
				Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		Interpolator interpolator=new LinearInterpolator();
		interpolator.getInterpolation(0.5F);
		animation.setDuration(duration);
		animation.setInterpolator(interpolator);
		animation.setRepeatCount(-1);
		return animation;
	}

	public final void showMessage(String msg) {
		// Stays shown until stopAnimations hides it.
		messageView.setVisibility(VISIBLE);
		messageView.setText(msg);
	}
}
