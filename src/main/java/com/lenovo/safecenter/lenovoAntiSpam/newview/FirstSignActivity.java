/*
 * Asks the user about the phone number passed in the "number" extra, filling the same shared
 * dialog layout with an icon, a note built from that number and two buttons. The confirm button
 * forwards the number and the "wastetime" extra to SpamConfirm. The other button stores the number
 * through AppDbHelper.addNumber. Both buttons finish this screen.
 */
package com.lenovo.safecenter.lenovoAntiSpam.newview;

import android.app.Activity;
import android.content.Intent;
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
import com.lenovo.safecenter.lenovoAntiSpam.views.SpamConfirm;
import com.lenovo.safecenter.permission.AppDbHelper;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.Const;

public class FirstSignActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bi);
		// The API level 11 guard keeps older devices from calling a method they lack.
		if (Const.SDK_VERSION >= 11) {
			setFinishOnTouchOutside(false);
		}
		((RelativeLayout) findViewById(R.id.uG))
				.setGravity(Gravity.CENTER_VERTICAL);
		ImageView img = ((ImageView) findViewById(R.id.ls));
		img.setVisibility(View.VISIBLE);
		img.setImageResource(R.drawable.iQ);
		((TextView) findViewById(R.id.yB))
				.setText(R.string.Dr);
		TextView okbtn = ((TextView) findViewById(R.id.tO));
		okbtn.setText(R.string.jI);
		okbtn.setOnClickListener(this);
		// rr is hidden while tO and pW both stay in use as the two choices.
		findViewById(R.id.rr).setVisibility(View.GONE);
		TextView cancelbtn = ((TextView) findViewById(R.id.pW));
		cancelbtn.setText(R.string.jH);
		cancelbtn.setOnClickListener(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View contentView = inflater.inflate(
				R.layout.bo, null);
		TextView note = ((TextView) contentView
				.findViewById(R.id.nQ));
		// The string resource Dt supplies the format pattern, and the "number" extra is placed
		// into it.
		note.setText(String.format(getString(R.string.Dt),
				getIntent().getStringExtra("number")));
		((LinearLayout) findViewById(R.id.gz))
				.removeAllViews();
		((LinearLayout) findViewById(R.id.gz))
				.addView(contentView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		contentView.setPadding(10, 5, 10, 5);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tO) {
			Intent intent = new Intent(this, SpamConfirm.class);
			// NEW_TASK lets the start proceed as its own task, and CLEAR_TOP closes any activities
			// above an existing SpamConfirm instead of stacking a second one.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("number", getIntent().getStringExtra("number"));
			// A missing "wastetime" extra is passed on as 0.
			intent.putExtra("wastetime", getIntent().getIntExtra("wastetime", 0));
			startActivity(intent);
			// Finishing right after startActivity keeps this dialog from staying behind
			// SpamConfirm.
			this.finish();
		} else if (id == R.id.pW) {
			AppDbHelper db = new AppDbHelper(this);
			// The number is saved without opening SpamConfirm, and then the screen closes.
			db.addNumber(getIntent().getStringExtra("number"));

			this.finish();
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
