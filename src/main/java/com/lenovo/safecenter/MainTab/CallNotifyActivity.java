/*
 * Shows a call-notification screen that asks for the saved password when one exists, and otherwise
 * offers plain cancel and confirm buttons. The intent's style extra is kept in mode and decides
 * where a correct password leads; style 500 opens SafeMainActivity. Each layout fills only its own
 * button fields, and onClick tells them apart by null checks and view ids.
 */
package com.lenovo.safecenter.MainTab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.safemode.SafeMainActivity;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.PasswordUtils;
import com.lenovo.safecenter.R;

public class CallNotifyActivity extends Activity implements OnClickListener {
	private Button cancelButton;
	private Button confirmButton;
	
	private EditText passwordInput;
	private TextView okButton;
	private TextView backButton;
	private String savedPassword;
	
	/**
	 * Read from the style extra and 0 when that extra is absent. After a correct password, only
	 * 500 is acted on.
	 */
	private int mode;

	/**
	 * Message 0 toggles the soft keyboard, which typically brings it up for the password field.
	 * Message 1 closes the screen.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				InputMethodManager inputManager =(InputMethodManager)getSystemService(
	                    Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case 1:
				finish();
				break;
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		if(it !=null){
		 mode = it.getIntExtra("style",0);
		 Log.i("style", "style=="+mode);
		}

		savedPassword = PasswordUtils.getPassword(this);
		if (savedPassword != null && savedPassword.length() != 0) {			
			setContentView(R.layout.call_notify_password);
			// The thread only queues message 0 with a 500 ms delay, so the keyboard toggle runs on
			// the main thread after the layout has been set.
			new Thread(){
				
				@Override
				public void run() {
					handler.sendEmptyMessageDelayed(0, 500);
				}
			}.start();
			
		}else{
			setContentView(R.layout.call_notify);
		}
		
		((LinearLayout)findViewById(R.id.call_notify_root)).setBackgroundResource(R.drawable.call_notify_background);
		
		// Repeats the earlier test so that the views looked up match the layout chosen above.
		if(savedPassword != null && savedPassword.length() != 0){
			findViewById(R.id.password_panel).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.password_prompt))
					.setText(R.string.enter_password_prompt);
			
			passwordInput = 
				(EditText)findViewById(R.id.password_input);
			
			okButton = 
				(TextView)findViewById(R.id.password_ok_button);
			okButton.setVisibility(View.VISIBLE);
			okButton.setOnClickListener(this);
			
			backButton =
				(TextView)findViewById(R.id.password_back_button);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(this);
		}else{
			cancelButton =
				(Button)findViewById(R.id.cancel_button);
			
			confirmButton =
				(Button)findViewById(R.id.confirm_button);
			
			cancelButton.setOnClickListener(this);
			confirmButton.setOnClickListener(this);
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
	
	public void onClick(View v) {
		// The null checks matter because the other layout's fields stay null, and comparing ids
		// alone would call getId on a null button.
		if(cancelButton != null && v.getId() == cancelButton.getId()){
			finish();
		}else if(okButton != null && v.getId() == okButton.getId()){
			String pwd = 
				passwordInput.getText().toString();
			if(PasswordUtils.checkPassword(
					this.getApplicationContext(), pwd)){
				switch(mode){
				case 500: {
					Intent intent = new Intent(this, SafeMainActivity.class);
					intent.putExtra("Type", "call");
					// SafeMainActivity receives the stored password, not the typed text.
					intent.putExtra("pwd", savedPassword);
					startActivity(intent);
					finish();
				}
					break;
				}
			}else{
				// A failed check with empty input shows the empty-password toast, and any other
				// failure shows the wrong-password toast. The screen stays open for another try.
				if(pwd.length() == 0){
					Toast.makeText(this,
							R.string.password_empty,
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this,
							R.string.password_wrong,
							Toast.LENGTH_SHORT).show();
				}
			}
		}else if(backButton != null && v.getId() == backButton.getId()){
			finish();
		}
	}
	
}
