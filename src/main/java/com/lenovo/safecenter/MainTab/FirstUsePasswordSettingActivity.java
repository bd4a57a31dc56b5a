/*
 * Validates the four fields only when save is tapped and stores nothing until every check passes.
 * The question and answer are written before the password, and the screen closes after the success
 * toast.
 */
package com.lenovo.safecenter.MainTab;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.utils.PasswordUtils;
import com.lenovo.safecenter.utils.WflUtils;

/**
 * Sets the privacy password with its security question, the first time or to change it (the
 * callers have checked the old password or the answer before they open it).
 */
public class FirstUsePasswordSettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_setting);
		final EditText password = (EditText) findViewById(R.id.password_new);
		final EditText confirm = (EditText) findViewById(R.id.password_confirm);
		final EditText question = (EditText) findViewById(R.id.password_question);
		final EditText answer = (EditText) findViewById(R.id.password_answer);
		findViewById(R.id.password_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = password.getText().toString();
				// The checks run in a fixed order and only the first failure is shown: an empty
				// password, then a mismatch with the confirm field, then an empty question or
				// answer. For example, password "abc" with confirm "abd" and no question reports
				// only the mismatch.
				if (pwd.length() == 0) {
					Toast.makeText(FirstUsePasswordSettingActivity.this, R.string.password_empty, Toast.LENGTH_SHORT).show();
				} else if (!pwd.equals(confirm.getText().toString())) {
					Toast.makeText(FirstUsePasswordSettingActivity.this, R.string.password_mismatch, Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(question.getText()) || TextUtils.isEmpty(answer.getText())) {
					Toast.makeText(FirstUsePasswordSettingActivity.this, R.string.answer_empty, Toast.LENGTH_SHORT).show();
				} else {
					// The raw text is passed on without trimming, so leading or trailing spaces
					// become part of the answer and the password.
					PasswordUtils.setSecurityQuestion(FirstUsePasswordSettingActivity.this,
							question.getText().toString(), answer.getText().toString());
					WflUtils.savePassword(FirstUsePasswordSettingActivity.this, null, pwd);
					Toast.makeText(FirstUsePasswordSettingActivity.this, R.string.password_saved, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}
}
