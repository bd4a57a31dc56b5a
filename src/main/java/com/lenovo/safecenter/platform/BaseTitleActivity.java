/*
 * Base activity that fills the shared title bar and sends clicks on the back view to its own
 * onClick, which subclasses override. Both setters look their views up by id, so setContentView
 * must already have run.
 */
package com.lenovo.safecenter.platform;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lenovo.safecenter.R;

/**
 * Screen with the common title bar: an icon and a title in title_text, a back view (title_back,
 * backButton or back_button) whose clicks reach the subclass's onClick, and an optional right button.
 */
public class BaseTitleActivity extends Activity implements View.OnClickListener {

	public void initTitleBar(Integer iconRes, int titleRes, View.OnClickListener rightListener) {
		// A null icon becomes 0, which leaves the title with no left drawable.
		setTitleBar(iconRes == null ? 0 : iconRes.intValue(), getString(titleRes));
		View right = findViewById(R.id.title_right_button);
		// The right button is left as the layout has it unless the view exists and a listener is
		// given.
		if (right != null && rightListener != null) {
			right.setVisibility(View.VISIBLE);
			right.setOnClickListener(rightListener);
		}
	}

	public void setTitleBar(int iconRes, String title) {
		TextView text = (TextView) findViewById(R.id.title_text);
		if (text != null) {
			text.setText(title);
			text.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
		}
		// The subclasses name their back view title_back, backButton or back_button.
		for (int id : new int[] {R.id.title_back, R.id.backButton, R.id.back_button}) {
			View back = findViewById(id);
			if (back != null) {
				back.setOnClickListener(this);
			}
		}
	}

	/**
	 * This does nothing here, so a subclass whose back view should act must override it.
	 */
	@Override
	public void onClick(View v) {
	}
}
