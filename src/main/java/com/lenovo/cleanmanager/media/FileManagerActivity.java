/*
 * Shows a screen with a header and a two-tab pager. The back arrow finishes the activity, and the
 * right header button is hidden. MediaPagerAdapter supplies the pages. CustomTabPage shows a label
 * for each tab and is bound to the same pager, so a swipe moves its indicator to the selected
 * page.
 */
package com.lenovo.cleanmanager.media;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdevio.ui.CustomTabPage;
import com.lenovo.safecenter.R;

public class FileManagerActivity extends Activity {
	private ImageView backButton = null;
	private TextView titleView = null;
	private MediaPagerAdapter pageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.android_cleanmanager_file_manager);
		this.backButton = (ImageView) this.findViewById(R.id.back);
		this.titleView = (TextView) this.findViewById(R.id.head_text);
		this.titleView.setText(R.string.file_manager_title);
		((ImageView) this.findViewById(R.id.right_button)).setVisibility(View.INVISIBLE);
		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				FileManagerActivity.this.finish();
			}
		});

		ViewPager viewpager = (ViewPager) this.findViewById(R.id.pagerview);
		this.pageAdapter = new MediaPagerAdapter(viewpager);
		viewpager.setAdapter(this.pageAdapter);

		final CustomTabPage ctp = (CustomTabPage) this.findViewById(R.id.topTable);
		// Two labels, for pager positions 0 and 1 in order.
		ctp.bindViewPager(new int[] { R.string.media_tab_audio, R.string.file_manager_second_tab }, viewpager);
		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public final void onPageSelected(int position) {
				// Keeps the tab indicator in step when the page changes by swiping.
				ctp.moveIndicator(position);
			}
		});
	}
}
