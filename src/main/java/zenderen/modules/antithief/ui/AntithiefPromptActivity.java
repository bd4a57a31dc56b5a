/*
 * Screen that lists five instruction tips and lets the user send an SMS notice to a number. Each
 * tip is wrapped in a SpannableString with part of it coloured red, and long-pressing the first
 * tip opens another screen. The send button builds an input dialog prefilled with the stored safe
 * number; its send action passes the typed number to the anti-theft manager, and the
 * SimNumberCheckResult handler shows the outcome as a toast and closes the dialog on SUCESS. The
 * activity stays registered with the manager from onCreate to onDestroy.
 */
package zenderen.modules.antithief.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.antitheft.AntiTheftManager;
import com.lenovo.safecenter.state.SimNumberCheckResult;
import com.lenovo.safecenter.utils.ActivityTracker;

public class AntithiefPromptActivity extends Activity implements
		OnClickListener {
	private Context context;
	AntiTheftManager antiTheftManager;
	private CustomDialog inputDialog;
	EditText numberInput;
	/**
	 * Starts empty and is replaced by the stored safe number on each send tap.
	 */
	private String currentNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antithief_prompt);
		context = this;
		antiTheftManager = AntiTheftManager.getInstance(context);
		antiTheftManager.register(this);
		
		((TextView) findViewById(R.id.title_text)).setText(R.string.prompt_title);

		findViewById(R.id.title_back)
				.setOnClickListener(this);
		findViewById(R.id.prompt_send)
				.setOnClickListener(this);

		tipOne = new SpannableString(getString(R.string.prompt_tip_one));
		tipTwo = new SpannableString(getString(R.string.prompt_tip_two));
		tipThree = new SpannableString(getString(R.string.prompt_tip_three));
		tipFour = new SpannableString(getString(R.string.prompt_tip_four));
		tipFive = new SpannableString(getString(R.string.prompt_tip_five));
		// The red span (opaque ARGB 0xffFF0000) starts at the first occurrence of the short marker
		// literal and runs for the length of the longer literal, five chars; a marker at index 4
		// colours chars 4 to 9. Each tip string must contain the marker, because otherwise indexOf
		// gives -1 and setSpan rejects the range. EXCLUSIVE_INCLUSIVE lets text added at the
		// span's end join it.
		tipOne.setSpan(
				new ForegroundColorSpan(0xffFF0000),
				getString(R.string.prompt_tip_one).indexOf("密码"),
				getString(R.string.prompt_tip_one).indexOf("密码") + "密码#SD".length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// The same marker rule and five-char length apply to each of the remaining tips.
		tipTwo.setSpan(
				new ForegroundColorSpan(0xffFF0000),
				getString(R.string.prompt_tip_two).indexOf("密码"),
				getString(R.string.prompt_tip_two).indexOf("密码") + "密码#SD".length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tipThree.setSpan(
				new ForegroundColorSpan(0xffFF0000),
				getString(R.string.prompt_tip_three).indexOf("密码"),
				getString(R.string.prompt_tip_three).indexOf("密码") + "密码#SD".length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tipFour.setSpan(
				new ForegroundColorSpan(0xffFF0000),
				getString(R.string.prompt_tip_four).indexOf("密码"),
				getString(R.string.prompt_tip_four).indexOf("密码") + "密码#SD".length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tipFive.setSpan(
				new ForegroundColorSpan(0xffFF0000),
				getString(R.string.prompt_tip_five).indexOf("密码"),
				getString(R.string.prompt_tip_five).indexOf("密码") + "密码#SD".length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		((TextView) findViewById(R.id.tip_one)).setText(tipOne);
		((TextView) findViewById(R.id.tip_one)).setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				startActivity(new Intent("com.lenovo.antivirus.gifmain"));
				// Returning true consumes the long press, so no click is dispatched after it.
				return true;
			}
		});
		((TextView) findViewById(R.id.tip_two)).setText(tipTwo);
		((TextView) findViewById(R.id.tip_three)).setText(tipThree);
		((TextView) findViewById(R.id.tip_four)).setText(tipFour);
		((TextView) findViewById(R.id.tip_five)).setText(tipFive);

	}

	private SpannableString tipOne, tipTwo, tipThree, tipFour, tipFive;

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
	 * Each status shows a toast with duration 0, which is Toast.LENGTH_SHORT. Only SUCESS closes
	 * the input dialog, so errors keep it open for another try. inputDialog is assigned by the
	 * send tap, which these events are expected to follow.
	 */
	public void onEventMainThread(SimNumberCheckResult simNumberCheckResult) {
		switch (simNumberCheckResult.getStatus()) {
		case NUMBER_EMPTIED:
			Toast.makeText(context, R.string.number_empty, 0).show();
			break;
		case NUMBER_FORMAT_ERROR:
			Toast.makeText(context, R.string.number_format_error, 0)
					.show();
			break;
		case SIM_NOT_READY:
			Toast.makeText(context, R.string.sim_not_ready, 0)
					.show();
			break;
		case SUCESS:
			Toast.makeText(context, R.string.send_success, 0)
					.show();
			if (inputDialog.isShowing()) {
					inputDialog.dismiss();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		} else if (v.getId() == R.id.prompt_send) {
			// Reread on each tap so the dialog shows the latest stored number.
			currentNumber = antiTheftManager.getSafeNumber();

			View dialog_inputview = LayoutInflater.from(this).inflate(
					R.layout.dialog_number_input, null);
			numberInput = (EditText) dialog_inputview
					.findViewById(R.id.dialog_number_edit);
			// An empty stored number shows a hint instead of prefilled text.
			if (currentNumber.equals("")) {
				numberInput.setHint(R.string.number_empty);
			}else{
				numberInput.setText(currentNumber);
			}
			// The positive button uses the no-dismiss variant, which leaves closing to the SUCESS
			// case. A fresh dialog and input view are built on each tap, and numberInput points at
			// the newest one.
			inputDialog = new CustomDialog.DialogBuilder(this).setTitle(R.string.number_dialog_title)
					.setCustomView(dialog_inputview)
					.setPositiveButtonNoDismiss(R.string.send, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Sends whatever is in the field at tap time, which may have been
							// edited from the prefilled number.
							antiTheftManager.sendSmsNotice(numberInput.getText().toString());
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.create();
			inputDialog.show();

		}
	}
}
