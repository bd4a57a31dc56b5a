/*
 * Shows blocked SMS and blocked call logs as two swipeable pages, with a tab strip and a cursor
 * that slides under the selected tab. onCreate measures the screen to size the cursor, inflates
 * both pages into a fixed list that the pager adapter serves, and picks the starting page from the
 * "type" intent extra. Tab clicks and swipes both lead to onPageSelected, which animates the
 * cursor and recolors the tabs using the shared currentIndex. Tab titles show blocked counts from
 * AppUtils and are rebuilt when EventNotifier reports event 14.
 */
package com.lenovo.safecenter.lenovoAntiSpam.fragment;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.utils.AppUtils;
import com.lenovo.safecenter.utils.EventNotifier;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class AntiSpamLogActivity extends FragmentActivity implements
		OnClickListener, Observer {
	private int tabWidth;
	private int currentIndex;
	private ViewPager pager;
	private TextView smsTab;
	private TextView callTab;
	private ImageView cursor;
	private int tabOffset;
	private RelativeLayout tabContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anti_spam_log);

		getApplicationContext();
		// Registration is paired with deleteObserver in onDestroy, so the notifier stops holding
		// this activity once it is destroyed.
		EventNotifier.getInstance().addObserver(this);
		smsTab = (TextView) findViewById(R.id.sms_tab);
		callTab = (TextView) findViewById(R.id.call_tab);

		smsTab.setOnClickListener(this);
		callTab.setOnClickListener(this);

		tabContainer = (RelativeLayout) findViewById(R.id.tab_container);

		pager = (ViewPager) findViewById(R.id.view_pager);

		((TextView) findViewById(R.id.title_text))
		.setText(R.string.anti_spam_log_title);
		((ImageView) findViewById(R.id.back_button)).setOnClickListener(this);
		
		((ImageView)findViewById(R.id.settings_button)).setOnClickListener(this);
		
		((TextView) findViewById(R.id.black_white_list_button)).setOnClickListener(this);

		// Runs before currentIndex is read from the intent, so at this point it is still 0 and the
		// SMS tab gets the selected colors.
		refreshTabTitles();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		cursor = (ImageView) findViewById(R.id.tab_cursor);
		// Each tab covers half the screen, and the cursor takes 80% of that. With a width of 1080:
		// 1080/2=540, 540/10=54, 54*8=432, and the offset is (540-432)/2=54 on each side. Integer
		// division drops remainders.
		tabWidth = screenW / 2 / 10 * 8;
		tabOffset = (screenW / 2 - tabWidth) / 2;

		Matrix m = new Matrix();
		m.postTranslate(tabOffset, 0);

		// The cursor is 4dp high, converted to pixels for the current screen density.
		int cursorHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				tabWidth, cursorHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.leftMargin = tabOffset;
		cursor.setLayoutParams(params);
		cursor.setImageMatrix(m);

		// The list order sets the page indexes: 0 is SMS and 1 is calls, matching the tab indexes
		// used in onClick and onPageSelected.
		pageViews = new ArrayList<View>();
		View smsView = getLayoutInflater().inflate(
				R.layout.sms_log_page, null);
		View callLogView = getLayoutInflater().inflate(
				R.layout.call_log_page, null);

		pageViews.add(smsView);
		pageViews.add(callLogView);
		pager.setAdapter(new PageAdapter());

		pager.setOnPageChangeListener(new PageChangeListener());

		// "type" 1 (SMS, the default) opens the SMS page and 0 the call page. Any other value leaves the pager on
		// page 0 and skips both title branches.
		currentIndex = 1 - this.getIntent().getIntExtra("type", 1);
		if (currentIndex == 0) {
			pager.setCurrentItem(0);
			smsTab.setText(R.string.sms_log_tab);
			// Only the tab that is not shown gets the count suffix. The shown tab keeps its plain
			// label.
			if (AppUtils.blockedCallCount != 0)
				callTab.setText(highlightCount(
						getString(R.string.call_log_tab) + String.format(
								getString(R.string.count_format), AppUtils.blockedCallCount), AppUtils.blockedCallCount)
						.toString());
		} else if (currentIndex == 1) {
			pager.setCurrentItem(1);
			callTab.setText(R.string.call_log_tab);
			if (AppUtils.blockedSmsCount != 0)
				smsTab.setText(highlightCount(
						getString(R.string.sms_log_tab) + String.format(
								getString(R.string.count_format), AppUtils.blockedSmsCount), AppUtils.blockedSmsCount)
						.toString());

		}
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Finishes first. When the intent carries a "key" extra, it then opens the main tab
		// screen, the same as the back key does in onKeyDown.
		if (id == R.id.back_button) {
			AntiSpamLogActivity.this.finish();
			if(this.getIntent().getStringExtra("key")!=null){
				startActivity(new Intent("com.lenovo.safecenter.mainTab"));
			}
		} else if (id == R.id.black_white_list_button) {
			this.startActivity(new Intent(this, WBMainActivity.class));
		} else if (id == R.id.settings_button) {
			this.startActivity(new Intent().setClassName(this, "com.lenovo.safecenter.lenovoAntiSpam.views.HarssPreActivity"));
		} else if (id == R.id.sms_tab) {
			// Changing the page triggers onPageSelected, which moves the cursor and sets both tab
			// colors.
			pager.setCurrentItem(0);
			smsTab.setText(R.string.sms_log_tab);
		} else if (id == R.id.call_tab) {
			pager.setCurrentItem(1);
			callTab.setText(R.string.call_log_tab);
		}
	}

	final class PageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public final void onPageSelected(int index) {
			// slide the cursor from the previous tab to the selected one
			int one = tabOffset * 2 + tabWidth;
			// The start position must be read from currentIndex before it is overwritten below.
			// setFillAfter keeps the cursor at the end position after the 200 ms run.
			Animation animation = new TranslateAnimation(currentIndex * one,
					one * index, 0, 0);
			currentIndex = index;
			animation.setFillAfter(true);
			animation.setDuration(200);
			cursor.startAnimation(animation);
			Log.e("AntispamLogActivity==============================",
					"onPageSelected==================index:" + currentIndex);

			if (currentIndex == 0) {
				smsTab.setTextColor(0xffffffff);
				callTab.setTextColor(0xff7e7e7e);
				smsTab.setText(R.string.sms_log_tab);
			} else {
				callTab.setTextColor(0xffffffff);
				smsTab.setTextColor(0xff7e7e7e);
				callTab.setText(R.string.call_log_tab);
			}
		}
	}

	private final class PageAdapter extends PagerAdapter {

		@Override
		public final int getCount() {
			return pageViews.size();
		}

		@Override
		public final boolean isViewFromObject(View v, Object o) {
			return v == o;
		}

		@Override
		public final void destroyItem(ViewGroup v, int position, Object o) {
			v.removeView(pageViews.get(position));
		}

		@Override
		public final Object instantiateItem(ViewGroup v, int position) {
			// The prebuilt view is returned as the page key, so isViewFromObject can match it by
			// identity. destroyItem only detaches it, and the same instance is reused.
			v.addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}
	}

	/**
	 * Stays null until onCreate fills it, so the adapter must not be used before then.
	 */
	private ArrayList<View> pageViews = null;

	/* 刷新按钮的信息 */
	private void refreshTabTitles() {
		String callSpanTitle, messageSpanTitle;
		if (AppUtils.blockedCallCount > 0) {
			callSpanTitle = highlightCount(
					getString(R.string.call_log_tab) + String.format(
							getString(R.string.count_format), AppUtils.blockedCallCount), AppUtils.blockedCallCount).toString();
		} else {
			callSpanTitle = getString(R.string.call_log_tab);
		}
		if (AppUtils.blockedSmsCount > 0) {
			messageSpanTitle = highlightCount(
					getString(R.string.sms_log_tab) + String.format(
							getString(R.string.count_format), AppUtils.blockedSmsCount), AppUtils.blockedSmsCount)
					.toString();
		} else {
			messageSpanTitle = getString(R.string.sms_log_tab);
		}
		smsTab.setText(messageSpanTitle);
		callTab.setText(callSpanTitle);

		// Overwrites the selected tab's label with the plain text, so the count remains only on
		// the other tab.
		if (currentIndex == 0) {
			smsTab.setTextColor(0xffffffff);
			callTab.setTextColor(0xff7e7e7e);
			smsTab.setText(R.string.sms_log_tab);
		} else {
			callTab.setTextColor(0xffffffff);
			smsTab.setTextColor(0xff7e7e7e);
			callTab.setText(R.string.call_log_tab);
		}
	}

	// colors the count digits that sit just before the last character of the title
	private SpannableString highlightCount(String title, int count) {
		SpannableString sb = new SpannableString(title);
		sb.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.count_highlight)), title.length() - 1 - String.valueOf(count).length(),
				title.length() - 1 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof Integer) {
			Integer temp = (Integer) data;
			switch (temp.intValue()) {
			// Only event 14 rebuilds the titles, and any other value or a non-Integer is ignored.
			case 14 :
				refreshTabTitles();
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getApplicationContext();
		EventNotifier.getInstance().deleteObserver(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With a "key" extra, the back key opens the main tab screen and consumes the event.
		// Otherwise the default back handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK &&this.getIntent().getStringExtra("key")!=null){
			this.finish();
			startActivity(new Intent("com.lenovo.safecenter.mainTab"));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
}
