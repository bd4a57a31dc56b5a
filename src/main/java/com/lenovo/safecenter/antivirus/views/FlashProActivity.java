/*
 * Full-screen splash that plays a raw movie resource and animates four text views. onCreate builds
 * the layout and adds a MovieView centred in the container. It then starts a thread that starts
 * the animations, waits three seconds and posts to hideHandler, which hides the title. MovieView
 * loops the movie by calling invalidate after each frame it draws.
 */
package com.lenovo.safecenter.antivirus.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lenovo.safecenter.utils.ActivityTracker;

import java.io.InputStream;
import com.lenovo.safecenter.R;

public class FlashProActivity extends Activity {
	protected Animation titleAnimation;
	protected Animation contentAnimation;
	TextView titleText;
	TextView subtitleText;
	TextView versionText;
	TextView footerText;
	LinearLayout container;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, and otherwise
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.flash_pro);
		container = (LinearLayout) findViewById(R.id.movie_container);
		titleText = (TextView) findViewById(R.id.title_text);
		subtitleText = (TextView) findViewById(R.id.subtitle_text);
		footerText = (TextView) findViewById(R.id.footer_text);
		versionText = (TextView) findViewById(R.id.version_text);
		titleAnimation = AnimationUtils.loadAnimation(FlashProActivity.this, R.anim.title_anim);
		contentAnimation = AnimationUtils.loadAnimation(FlashProActivity.this, R.anim.content_anim);
		MovieView movieView = new MovieView(this);
		// The movie view gets a fixed width of 480 pixels and wraps its height.
		LayoutParams layoutParams = new LayoutParams(480, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		container.addView(movieView, layoutParams);
		new Thread() {
			public void run() {
				titleText.startAnimation(titleAnimation);
				subtitleText.startAnimation(contentAnimation);
				footerText.startAnimation(contentAnimation);
				versionText.startAnimation(contentAnimation);
				try {
					// After 3000 ms the thread only signals; the hide itself runs in hideHandler,
					// on the thread whose looper that handler uses.
					Thread.sleep(3000);
					hideHandler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * This handler is created by a field initializer while the activity is constructed, so it
	 * binds to that thread's looper. It ignores the message contents, and any message hides the
	 * title.
	 */
	private Handler hideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			titleText.setVisibility(View.GONE);
		};
	};

	/**
	 * Draws a movie that is decoded once in the constructor; startTime stays 0 until the first
	 * draw.
	 */
	private final class MovieView extends View {
		private Movie movie;
		private long startTime;

		public MovieView(Context context) {
			super(context);
			setFocusable(true);
			InputStream is = context.getResources().openRawResource(R.raw.flash_movie);
			movie = Movie.decodeStream(is);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			Paint p = new Paint();
			p.setAntiAlias(true);
			long now = SystemClock.uptimeMillis();
			// The first draw sets the clock origin, so playback starts at time 0 however long
			// after construction the view first appears.
			if (startTime == 0) {
				startTime = now;
			}
			if (movie != null) {
				int dur = movie.duration();
				// A zero duration would make the modulo below divide by zero, so 1000 ms is used
				// in its place.
				if (dur == 0) {
					dur = 1000;
				}
				// Taking the elapsed time modulo the duration loops the playback; for example,
				// 2500 ms elapsed with a 1000 ms movie gives position 500.
				int relTime = (int) ((now - startTime) % dur);
				if (relTime >= dur) {
					movie = null;
				} else {
					movie.setTime(relTime);
					movie.draw(canvas, 0, 0);
					// invalidate schedules the next onDraw, which keeps the movie redrawing while
					// the view is shown.
					invalidate();
				}
			}
		}

	}

	@Override
	protected void onPause() {
		ActivityTracker.trackPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.trackResume(this);
	}
}
