/*
 * Shows the QR code sharing screen from its layout, with a title and a title button that closes
 * it, and reports pause and resume to ActivityTracker in the same order as ShareActivity.
 */
package com.lenovo.safecenter.MainTab;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.utils.ActivityTracker;

public class ShareByQRCodeActivity extends Activity implements View.OnClickListener {
	private Activity activity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_qrcode_activity);

		activity = this;
		TextView mainTitle = (TextView) findViewById(R.id.title_text);
		mainTitle.setText(R.string.share_qrcode_title);
		ImageView btn_settings = (ImageView) findViewById(R.id.title_button);
		btn_settings.setVisibility(View.VISIBLE);
		btn_settings.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		ActivityTracker.trackPause(activity);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.trackResume(activity);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The title button is the only click handled, and it finishes this activity.
		if (id == R.id.title_button) {
			finish();
		}
	}
}
