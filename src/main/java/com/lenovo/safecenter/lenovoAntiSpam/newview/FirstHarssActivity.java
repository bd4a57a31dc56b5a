/*
 * Shows a dialog-style screen on the shared layout bi, hiding its image and two of its buttons,
 * then placing an inflated body whose visible section depends on whether the launching intent
 * carried a "from" extra. The one remaining button closes the screen, and resume and pause are
 * reported to ActivityTracker.
 */
package com.lenovo.safecenter.lenovoAntiSpam.newview;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.Const;

public class FirstHarssActivity extends Activity implements View.OnClickListener {

	/**
	 * Stays null when no "from" extra was supplied, which selects the first body section in
	 * onCreate.
	 */
	String source = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bi);
		// setFinishOnTouchOutside exists only from API level 11, so older devices skip it; on
		// newer ones a tap outside the window does not close the screen.
		if (Const.SDK_VERSION >= 11) {
			setFinishOnTouchOutside(false);
		}
		if (getIntent() != null) {
			source = getIntent().getStringExtra("from");
		}
		((RelativeLayout) findViewById(R.id.uG))
				.setGravity(Gravity.CENTER);
		ImageView img = ((ImageView) findViewById(R.id.ls));
		img.setVisibility(View.GONE);
		((TextView) findViewById(R.id.yB))
				.setText(R.string.kU);
		TextView okbtn = ((TextView) findViewById(R.id.tO));
		okbtn.setText(R.string.nB);
		okbtn.setOnClickListener(this);
		findViewById(R.id.rr).setVisibility(View.GONE);
		findViewById(R.id.pW).setVisibility(View.GONE);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with a null parent, so the width and height come from the LayoutParams given to
		// addView below.
		View contentView = inflater.inflate(
				R.layout.bu, null);
		// Only one of the two sections is switched on here; the other keeps the visibility set in
		// layout bu.
		if (source == null) {
			((LinearLayout) contentView.findViewById(R.id.kT))
					.setVisibility(View.VISIBLE);
		} else {
			((LinearLayout) contentView.findViewById(R.id.tR))
					.setVisibility(View.VISIBLE);
			((TextView) contentView.findViewById(R.id.nQ))
					.setText(R.string.xQ);
		}
		((LinearLayout) findViewById(R.id.gz))
				.removeAllViews();
		((LinearLayout) findViewById(R.id.gz))
				.addView(contentView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		// setPadding takes raw pixels, so this spacing does not scale with screen density.
		contentView.setPadding(10, 5, 10, 5);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only tO has this listener, but the id check keeps other views from closing the screen if
		// they are wired up later.
		if (id == R.id.tO) {
			this.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.trackResume(this);
	}

	@Override
	protected void onPause() {
		// The tracker is told before super.onPause, the reverse of onResume where super runs
		// first.
		ActivityTracker.trackPause(this);
		super.onPause();
	}
}
