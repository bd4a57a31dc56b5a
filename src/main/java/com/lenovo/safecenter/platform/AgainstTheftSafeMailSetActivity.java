/*
 * Lets the user view and change the anti-theft safe mail address. onCreate loads the stored
 * address from AntiTheftManager into the edit box. The OK button's listener compares the typed
 * text with that loaded value and checks its format with isMailNO. It then either shows an error
 * dialog or stores the text through AntiTheftManager and closes the screen. onResume and onPause
 * report the screen's lifecycle to TrackEvent.
 */
package com.lenovo.safecenter.platform;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.antitheft.AntiTheftManager;
import com.lenovo.safecenter.database.AppDatabase;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.utils.TrackEvent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AgainstTheftSafeMailSetActivity extends Activity{

	EditText safeMailET;
	Button okBtn;
	private SharedPreferences prefs;
	/**
	 * Text read from the edit box on each OK click.
	 */
	private String curSafeMail;
	/**
	 * Address loaded at creation; the click handler calls equals on it, so it must be non-null,
	 * and compares it with the typed text to tell whether anything changed.
	 */
	private String perSafeMail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_antitheft_safemail_layout);
		// Keeps the keyboard hidden on entry and pans the window, rather than resizing it, when
		// the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		TextView textView = (TextView) findViewById(R.id.txt_title);
		textView.setText(R.string.backup_mail_set);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		perSafeMail = AntiTheftManager.getInstance(this).getSafeMail();
		
		safeMailET   = (EditText)findViewById(R.id.set_safemail_edittext);
		safeMailET.setText(perSafeMail);
		okBtn        = (Button)findViewById(R.id.okbtn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				curSafeMail = safeMailET.getText().toString();
				// An unchanged, non-empty address only shows a notice and closes; finish() does
				// not return, so the checks below still run for the same text.
				if(perSafeMail.equals(curSafeMail) && !curSafeMail.equals("")){
					Toast.makeText(getApplicationContext(), R.string.no_edit, Toast.LENGTH_LONG).show();
					finish();
				}
				
				if(curSafeMail.length() != 0 && !isMailNO(curSafeMail)){
					//错误提示
					showErrorDialog();
				}else{
					AntiTheftManager.getInstance(AgainstTheftSafeMailSetActivity.this).setSafeMail(curSafeMail);
					if(curSafeMail.equals("")){
						finish();
					}
					// A changed, valid address closes the screen once it has been saved.
					if(!perSafeMail.equals(curSafeMail) && !curSafeMail.equals("")){
		            	finish();
		            }
				}
					
			}
		});
	}
	
	@Override
	protected void onPause() {
		// Lifecycle events go to TrackEvent before the superclass handling.
		TrackEvent.trackPause(this);
		super.onPause();		
	}

	@Override
	protected void onResume() {
		TrackEvent.trackResume(this);
		super.onResume();
	}

	public boolean isMailNO(String mNo){
		// Allows word characters and hyphens in dot-separated parts, one @, and at least one dot
		// after the @. matches() requires the whole string to fit.
		Pattern p = Pattern.compile("^([\\w-])+(\\.[\\w-]+)*@([\\w-])+((\\.[\\w-]+)+)$");
		Matcher m = p.matcher(mNo);
		return m.matches();
		
	}
	
	private void showErrorDialog(){
		
		CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this);
		builder.setTitle(R.string.error);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(R.string.mail_error);
		// The listener body is empty, so the user stays on the edit screen to correct the address.
		builder.setNegativeButton(R.string.ok,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.show();
	}
	
	private void showTariffDialog(){
		
		CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this);
		builder.setTitle(R.string.info);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(R.string.send_sms_info);
		builder.setPositiveButton(R.string.send_on,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppDatabase db  = new AppDatabase(getApplicationContext());
				String curPwd = db.queryPwd();
				PlatformConfig.sendSms(getApplicationContext(), curSafeMail, getString(R.string.distant_com)+" "+curPwd+ getString(R.string.command_content),true);
				Toast.makeText(getApplicationContext(), R.string.setting_pwdok, Toast.LENGTH_LONG).show();
				finish();
			}
		});
		builder.setNegativeButton(R.string.send_off,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getApplicationContext(), R.string.setting_pwdok, Toast.LENGTH_LONG).show();
				finish();
			}
		});
		builder.show();
		
	}

}
