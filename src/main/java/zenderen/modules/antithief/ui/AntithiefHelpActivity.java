/*
 * Screen for sending a remote instruction: the user enters a number and a mail address and picks
 * one of five options in a spinner, and submit passes those three values to the anti-theft
 * manager. The activity registers with the manager in onCreate and unregisters in onDestroy, and
 * in between it reacts to PasswordCheckResult events with a short toast for each status. Other
 * taps close the screen, open a share screen by intent action, or open the help page, and tapping
 * the content area toggles the soft keyboard.
 */
package zenderen.modules.antithief.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.antitheft.AntiTheftManager;
import com.lenovo.safecenter.state.PasswordCheckResult;
import com.lenovo.safecenter.utils.ActivityTracker;

import java.util.ArrayList;
import java.util.List;

public class AntithiefHelpActivity extends Activity implements
		OnClickListener {
	private TextView numberInput, mailInput, helpButton,
			submitButton, shareButton;
	private Spinner spinner;
	private AntiTheftManager antiTheftManager;
	private Context context;
	private List<String> options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antithief_help);
		context = this;
		antiTheftManager = AntiTheftManager.getInstance(this);
		// Registration lasts for the whole lifetime of the activity and is paired with unregister
		// in onDestroy.
		antiTheftManager.register(this);

		((TextView) findViewById(R.id.title_text))
				.setText(R.string.antithief_help_title);
		findViewById(R.id.title_back)
				.setOnClickListener(this);
		findViewById(R.id.help_content)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.i("ydp", "--------------");
						// Flips the soft keyboard's visibility, passing no show flags and
						// HIDE_NOT_ALWAYS as the hide flag.
						InputMethodManager imm = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});

		numberInput = (TextView) findViewById(R.id.help_number_input);
		mailInput = (TextView) findViewById(R.id.help_mail_input);
		shareButton = (TextView) findViewById(R.id.help_share);
		// setFlags replaces every paint flag, so anti-aliasing has to be switched back on
		// afterwards; swapping the two calls would drop it.
		shareButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		shareButton.getPaint().setAntiAlias(true);
		spinner = (Spinner) findViewById(R.id.help_spinner);
		helpButton = (TextView) findViewById(R.id.help_page_link);
		// The same flag-then-anti-alias order as for the share link is needed here.
		helpButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		helpButton.getPaint().setAntiAlias(true);
		// Option order is a contract: submit sends the spinner position, 0 to 4, so choosing the
		// third option sends 2.
		options = new ArrayList<String>();
		options.add(getString(R.string.instruction_option_one));
		options.add(getString(R.string.instruction_option_two));
		options.add(getString(R.string.instruction_option_three));
		options.add(getString(R.string.instruction_option_four));
		options.add(getString(R.string.instruction_option_five));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, options);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		submitButton = (TextView) findViewById(R.id.help_submit);
		submitButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);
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

	@Override
	protected void onDestroy() {
		antiTheftManager.unregister(this);
		super.onDestroy();
	}
	
	/**
	 * Toast duration 0 equals Toast.LENGTH_SHORT. Only SUCESS records anything, calling
	 * ActivityTracker.markSuccess before its toast, and any status not listed does nothing.
	 */
	public void onEventMainThread(PasswordCheckResult mailCheckResult) {
		switch (mailCheckResult.getStatus()) {
		case SIM_NOT_READY:
			Toast.makeText(context, R.string.sim_not_ready, 0).show();
			break;
		case NUMBER_FORMAT_ERROR:
			Toast.makeText(context, R.string.number_format_error, 0).show();
			break;
		case NUMBER_EMPTIED:
			Toast.makeText(context, R.string.number_empty, 0).show();
			break;
		case PASSWORK_EMPTIDE:
			Toast.makeText(context, R.string.password_empty, 0).show();
			break;
		case PASSWORK_FORMAT_ERROR:
			Toast.makeText(context, R.string.password_format_error, 0).show();
			break;
		case SUCESS:
			ActivityTracker.markSuccess(context);
			Toast.makeText(context, R.string.send_success, 0)
			.show();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_back) {
			finish();
		} else if (id == R.id.help_submit) {
			// The raw text of both inputs and the selected index are passed on without being
			// checked here.
			antiTheftManager.sendInstruction(numberInput
					.getText().toString(), mailInput.getText()
					.toString(), spinner.getSelectedItemPosition());
		} else if (id == R.id.help_share) {

			startActivity(new Intent(
					"com.lenovo.safecenter.MainTab.ShareActivity"));
		} else if (id == R.id.help_page_link) {
			startActivity(new Intent(context,
					AntithiefHelpPageActivity.class));
		}
	}
}
