/*
 * Shows a confirmation dialog that reports how many autorun items were found and offers to open
 * BootSpeedActivity. The count arrives as the "autorunCount" intent extra. OK opens that screen
 * and closes the dialog, and cancel only closes it. The "never show" checkbox saves its state to
 * preferences each time it changes.
 */
package com.lenovo.performancecenter.performance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.Const;

public class AutoRunDialogActivity extends Activity implements OnClickListener{

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog);	
		context = this;
		
		// setFinishOnTouchOutside exists only from API level 11, so older platforms skip the call;
		// on newer ones a touch outside the dialog does not close it.
		if (Const.SDK_VERSION >= 11) {
			setFinishOnTouchOutside(false);
		}	
		
		((RelativeLayout)findViewById(R.id.dialog_content_layout)).setGravity(Gravity.CENTER);
        ((TextView)findViewById(R.id.title_text)).setText(R.string.autorun_dialog_title);	

		TextView ok = (TextView)findViewById(R.id.ok_button);
		ok.setText(R.string.autorun_dialog_ok);
		ok.setOnClickListener(this);
		
		// Only two buttons are used, so the neutral one is taken out of the layout.
		findViewById(R.id.neutral_button).setVisibility(View.GONE);
		
		
		TextView cancel = (TextView)findViewById(R.id.cancel_button);
		cancel.setText(R.string.autorun_dialog_cancel);
		cancel.setOnClickListener(this);
		
       
		TextView message = (TextView)findViewById(R.id.message_text);
		// The count fills the placeholder in the message string; a missing extra gives 0.
		String t = getString(R.string.autorun_dialog_message, getIntent().getIntExtra("autorunCount", 0));
		message.setText(t);
		
		findViewById(R.id.checkbox_layout).setVisibility(View.VISIBLE);
		CheckBox checkbox = (CheckBox)findViewById(R.id.never_show_checkbox);
		// The box always starts unchecked, because this class only writes the stored value and
		// never reads it.
		checkbox.setChecked(false);
		checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences sp = context.getSharedPreferences(
						"autorun_dialog", MODE_PRIVATE);
				// commit writes the flag synchronously, so unchecking the box stores false again
				// instead of leaving an earlier true in place.
				sp.edit().putBoolean("autorun_never_dialog", isChecked).commit();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ok_button:
			Intent i = new Intent(AutoRunDialogActivity.this, BootSpeedActivity.class);
			startActivity(i) ;
			finish();
			break;
		case R.id.cancel_button:
			finish();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.trackResume(this);
	}

	@Override
	protected void onPause() {
		ActivityTracker.trackPause(this);
		super.onPause();
	}


	
}
