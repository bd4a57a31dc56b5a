package com.lenovo.safecenter.MainTab;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.safecenter.AppResources;
import com.lenovo.safecenter.utils.NetworkUtils;
import com.tencent.tmsecure.utils.Log;

/**
 * Static question-and-answer screen. The answer texts depend on whether the app runs as a system
 * app.
 */
public class QuestionAndAnswer extends Activity {
	
	TextView answerOne;
	TextView answerTwo;
	TextView answerThree;
	TextView answerFour;
	TextView answerFive;
	TextView answerSix;
	TextView answerSeven;
	TextView answerEight;
	TextView answerNine;
	TextView answerTen;
	TextView answerEleven;
	TextView answerTwelve;
	TextView answerThirteen;
	TextView answerFourteen;
	
	LinearLayout answerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.questionAndAnswer);

		((TextView) findViewById(AppResources.IdRes.titleText))
				.setText(AppResources.StringIds.questionAndAnswerTitle);
		((ImageView) findViewById(AppResources.IdRes.titleBackIcon))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// Every answer id must exist in the layout. A missing one yields null and throws in the
		// non-system branch below.
		answerOne = (TextView) findViewById(AppResources.IdRes.answerOne);
		answerTwo = (TextView) findViewById(AppResources.IdRes.answerTwo);
		answerThree = (TextView) findViewById(AppResources.IdRes.answerThree);
		answerFour = (TextView) findViewById(AppResources.IdRes.answerFour);
		answerFive = (TextView) findViewById(AppResources.IdRes.answerFive);
		answerSix = (TextView) findViewById(AppResources.IdRes.answerSix);
		answerSeven = (TextView) findViewById(AppResources.IdRes.answerSeven);
		answerEight = (TextView) findViewById(AppResources.IdRes.answerEight);
		answerNine = (TextView) findViewById(AppResources.IdRes.answerNine);
		answerTen = (TextView) findViewById(AppResources.IdRes.answerTen);
		answerEleven = (TextView) findViewById(AppResources.IdRes.answerEleven);
		answerTwelve = (TextView) findViewById(AppResources.IdRes.answerTwelve);
		answerThirteen = (TextView) findViewById(AppResources.IdRes.answerThirteen);
		answerFourteen = (TextView) findViewById(AppResources.IdRes.answerFourteen);
		answerLayout = (LinearLayout) findViewById(AppResources.IdRes.answerLayout);
		
		// third-party build: show the alternative answers and hide the rest
		if(!NetworkUtils.isSystemApp()){
			// Only this branch changes anything. A system app keeps the texts set in the layout.
			Log.i("jsm", "3rd--------.");
			answerOne.setText(AppResources.StringIds.answerOneAlt);
			answerTwo.setText(AppResources.StringIds.answerTwoAlt);
			answerThree.setText(AppResources.StringIds.answerThreeAlt);
			answerFour.setText(AppResources.StringIds.answerFourAlt);
			answerFive.setText(AppResources.StringIds.answerFiveAlt);
			answerSix.setText(AppResources.StringIds.answerSixAlt);
			// Answers seven and fourteen and answerLayout are hidden rather than given alternative
			// text.
			answerSeven.setVisibility(View.GONE);
			answerEight.setText(AppResources.StringIds.answerEightAlt);
			answerNine.setText(AppResources.StringIds.answerNineAlt);
			answerTen.setText(AppResources.StringIds.answerTenAlt);
			answerEleven.setText(AppResources.StringIds.answerElevenAlt);
			answerTwelve.setText(AppResources.StringIds.answerTwelveAlt);
			answerThirteen.setText(AppResources.StringIds.answerThirteenAlt);
			answerFourteen.setVisibility(View.GONE);
			answerLayout.setVisibility(View.GONE);
		}
	}

}
