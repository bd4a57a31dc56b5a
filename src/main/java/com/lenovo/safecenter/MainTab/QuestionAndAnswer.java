/*
 * Shows a static help screen of questions and answers. onCreate inflates the layout, titles it and
 * makes the back icon close the activity, then looks up fourteen answer views and one answer
 * layout. When NetworkUtils.isSystemApp() returns false, eleven answers get alternative strings,
 * while the seventh answer, the fourteenth answer and the answer layout are hidden. Otherwise the
 * texts stay as the layout defines them.
 */
package com.lenovo.safecenter.MainTab;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.utils.NetworkUtils;
import android.util.Log;

public class QuestionAndAnswer extends Activity {
	
	/**
	 * Answer views are looked up once in onCreate and are only used inside that method.
	 */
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
		// This must run before the findViewById calls below, because they search the inflated
		// layout and would return null without it.
		setContentView(R.layout.questionAndAnswer);

		((TextView) findViewById(R.id.titleText))
				.setText(R.string.questionAndAnswerTitle);
		((ImageView) findViewById(R.id.titleBackIcon))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closing the screen returns no result to the caller.
						finish();
					}
				});

		answerOne = (TextView) findViewById(R.id.answerOne);
		answerTwo = (TextView) findViewById(R.id.answerTwo);
		answerThree = (TextView) findViewById(R.id.answerThree);
		answerFour = (TextView) findViewById(R.id.answerFour);
		answerFive = (TextView) findViewById(R.id.answerFive);
		answerSix = (TextView) findViewById(R.id.answerSix);
		answerSeven = (TextView) findViewById(R.id.answerSeven);
		answerEight = (TextView) findViewById(R.id.answerEight);
		answerNine = (TextView) findViewById(R.id.answerNine);
		answerTen = (TextView) findViewById(R.id.answerTen);
		answerEleven = (TextView) findViewById(R.id.answerEleven);
		answerTwelve = (TextView) findViewById(R.id.answerTwelve);
		answerThirteen = (TextView) findViewById(R.id.answerThirteen);
		answerFourteen = (TextView) findViewById(R.id.answerFourteen);
		answerLayout = (LinearLayout) findViewById(R.id.answerLayout);
		
		// third-party build: show the alternative answers and hide the rest
		if(!NetworkUtils.isSystemApp()){
			Log.i("jsm", "3rd--------.");
			answerOne.setText(R.string.answerOneAlt);
			answerTwo.setText(R.string.answerTwoAlt);
			answerThree.setText(R.string.answerThreeAlt);
			answerFour.setText(R.string.answerFourAlt);
			answerFive.setText(R.string.answerFiveAlt);
			answerSix.setText(R.string.answerSixAlt);
			// GONE also frees the row's space, so the eighth answer moves up directly under the
			// sixth.
			answerSeven.setVisibility(View.GONE);
			answerEight.setText(R.string.answerEightAlt);
			answerNine.setText(R.string.answerNineAlt);
			answerTen.setText(R.string.answerTenAlt);
			answerEleven.setText(R.string.answerElevenAlt);
			answerTwelve.setText(R.string.answerTwelveAlt);
			answerThirteen.setText(R.string.answerThirteenAlt);
			answerFourteen.setVisibility(View.GONE);
			// The answer layout is hidden only in this branch; a system install keeps it visible.
			answerLayout.setVisibility(View.GONE);
		}
	}

}
