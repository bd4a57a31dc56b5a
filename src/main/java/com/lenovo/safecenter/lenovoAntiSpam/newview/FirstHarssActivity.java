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

import com.lenovo.safecenter.AppResources;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.Const;

/**
 * Dialog-style screen on the shared layout bi; its only button, tO, closes it.
 */
public class FirstHarssActivity extends Activity implements View.OnClickListener {

	String source = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.bi);
		if (Const.SDK_VERSION >= 11) {
			// setFinishOnTouchOutside exists only from API 11, so older devices skip the call; on
			// newer ones a touch outside does not dismiss.
			setFinishOnTouchOutside(false);
		}
		if (getIntent() != null) {
			source = getIntent().getStringExtra("from");
		}
		((RelativeLayout) findViewById(AppResources.IdRes.uG))
				.setGravity(Gravity.CENTER);
		ImageView img = ((ImageView) findViewById(AppResources.IdRes.ls));
		img.setVisibility(View.GONE);
		((TextView) findViewById(AppResources.IdRes.yB))
				.setText(AppResources.StringIds.kU);
		TextView okbtn = ((TextView) findViewById(AppResources.IdRes.tO));
		okbtn.setText(AppResources.StringIds.nB);
		okbtn.setOnClickListener(this);
		findViewById(AppResources.IdRes.rr).setVisibility(View.GONE);
		findViewById(AppResources.IdRes.pW).setVisibility(View.GONE);
		LayoutInflater inflater = LayoutInflater.from(this);
		View contentView = inflater.inflate(
				AppResources.LayoutRes.bu, null);
		// source stays null when there is no intent or no "from" extra; that case shows section
		// kT, while any value shows tR and sets its text.
		if (source == null) {
			((LinearLayout) contentView.findViewById(AppResources.IdRes.kT))
					.setVisibility(View.VISIBLE);
		} else {
			((LinearLayout) contentView.findViewById(AppResources.IdRes.tR))
					.setVisibility(View.VISIBLE);
			((TextView) contentView.findViewById(AppResources.IdRes.nQ))
					.setText(AppResources.StringIds.xQ);
		}
		((LinearLayout) findViewById(AppResources.IdRes.gz))
				.removeAllViews();
		((LinearLayout) findViewById(AppResources.IdRes.gz))
				.addView(contentView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		// Padding values are raw pixels, not density-scaled.
		contentView.setPadding(10, 5, 10, 5);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == AppResources.IdRes.tO) {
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
		// The tracker is told before super.onPause, mirroring onResume where it runs after
		// super.onResume.
		ActivityTracker.trackPause(this);
		super.onPause();
	}
}
