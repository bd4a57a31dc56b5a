/*
 * Base screen for the notification-intercept activities. It sets up a title-less shared layout,
 * fetches the AdblockerController singleton into dataManager, and wires the back view to finish.
 * Subclasses call inflateContent after super.onCreate to place their own layout in the child
 * container. If the device is not rooted, the first empty-text view shows a message that the
 * feature does not work without root.
 */
package com.lenovo.safecenter.notificationintercept;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.notificationintercept.controller.AdblockerController;

import galdevio.app.GaldevioActivity;

public class AdBaseActivity extends GaldevioActivity implements View.OnClickListener {

	protected AdblockerController dataManager;
	protected TextView mEmptyText;
	protected TextView sEmptyText;
	private LinearLayout content;
	/**
	 * Holds the result of isRooted() taken in onCreate; when false, the not-working-without-root
	 * message is made visible.
	 */
	public boolean hasData = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notiintercept_ui_layout);
		dataManager = AdblockerController.getInstance(this);
		hasData = isRooted();
		mEmptyText = (TextView) findViewById(R.id.empty_text);
		sEmptyText = (TextView) findViewById(R.id.empty_text_second);
		content = (LinearLayout) findViewById(R.id.child_layout);
		initApplication();
		if (!hasData) {
            mEmptyText.setVisibility(View.VISIBLE);
            mEmptyText.setText(getString(R.string.un_noti_not_work_without_root));
        }
	}

	/**
	 * Inflates into the child_layout container, so it only works after onCreate has looked that
	 * container up. Passing the container as root attaches the inflated views directly.
	 */
	protected final void inflateContent(int layout) {
		getLayoutInflater().inflate(layout, content);
	}

	@Override
	@Deprecated
	public void setTitle(int id) {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(id));
	}

	public final void setTitleText(String string) {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(string);
	}

	public final void initApplication() {
		View back = findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
        if (v.getId() == R.id.back)
            finish();
    }
}
