/*
 * Shows a tab with two animated counters and three entries that open other screens. On each
 * resume, when hasData is set, it reads the current and last-saved counts from dataManager and
 * shows the saved ones at once. After 500 ms the handler animates each counter to its current
 * value and stores the current counts for the next visit.
 */
package com.lenovo.safecenter.notificationintercept;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lenovo.safecenter.notificationintercept.support.NumLayout;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.R;

public class NotificationTabActivity extends AdBaseActivity {
	/**
	 * firstCount and secondCount hold the current counts; thirdCount and fourthCount hold the
	 * saved ones, shown on secondNumLayout and firstNumLayout respectively.
	 */
	private int firstCount = 0;
	private int secondCount = 0;
	private int fourthCount = 0;
	private int thirdCount = 0;
	private NumLayout firstNumLayout;
	private NumLayout secondNumLayout;

	private Handler refreshHandler = new Handler() {
		public final void handleMessage(Message msg) { 
			switch (msg.what) {
			case 0:
				// The counts are saved as (secondCount, firstCount) and read back as thirdCount,
				// fourthCount. For example, current counts 5 and 3 are saved as (3, 5), so the
				// next visit first shows 5 on firstNumLayout and 3 on secondNumLayout.
				firstNumLayout.animateTo(firstCount, fourthCount);
				secondNumLayout.animateTo(secondCount, thirdCount);
				// Saves the current counts: the next visit animates from them.
				dataManager.saveLastAdCounts(secondCount, firstCount);
				break;
			default:
				break;
			}
		}
		
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.notificationTab);
		setTitleText(getString(R.string.notificationTabTitle));

		// Each entry routes its clicks to onClick below.
		findViewById(R.id.adManagerEntry).setOnClickListener(this);
		findViewById(R.id.adInfoEntry).setOnClickListener(this);	
		findViewById(R.id.adReportEntry).setOnClickListener(this);
		firstNumLayout = (NumLayout)findViewById(R.id.firstNumLayout);
		secondNumLayout = (NumLayout)findViewById(R.id.secondNumLayout);
	}

	protected void onResume() {
		super.onResume();
		ActivityTracker.trackResume(this);
		
		// When hasData is false, the counters keep their layout values and no animation is queued.
		if(hasData){
			int[] result1 = dataManager.getCurrentAdCounts();
			firstCount = result1[0];
			secondCount = result1[1];

			int[] result2 = dataManager.getLastAdCounts();
			thirdCount = result2[0];
			fourthCount = result2[1];

			// The stored counts show at once; message 0 animates them to the current ones 500 ms later.
			firstNumLayout.setNumber(fourthCount);
			secondNumLayout.setNumber(thirdCount);
			// animate the counters after a short delay
			refreshHandler.sendEmptyMessageDelayed(0, 500);
		}
	}

	protected void onPause() {
		ActivityTracker.trackPause(this);
		super.onPause();
	}

	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if(id == R.id.adInfoEntry){
			Intent intent = new Intent(this, ADInfoActivity.class);	
			startActivity(intent);
		}else if(id == R.id.adManagerEntry){
		  Intent intent = new Intent(this, AdManager.class);
		  intent.putExtra("code",1);
		  startActivity(intent);
		 }else if(id == R.id.adReportEntry){
			 Intent tintent = new Intent(this, AdReportActivity.class);		
			 startActivity(tintent);
		}
	}
	
	/**
	 * Back closes this screen directly, without calling the inherited handler.
	 */
	public void onBackPressed() {
		finish();
	}
}
