/*
 * Shows and edits a monthly SMS limit and a month-warning switch that depends on it, both stored
 * through SmsLimitPrefs. refreshLimitText writes the limit, or a not-set text when it is 0, and
 * then calls refreshMonthLimitIcon, which greys the warning title and forces warning off while the
 * limit is 0. Tapping the limit row opens a number dialog that stores a non-zero entry, redraws,
 * saves and notifies EventNotifier. Tapping the switch toggles warning only once a limit exists.
 * SmsLimitPrefs.init(context) is called before each read or write.
 */
package com.lenovo.safecenter.AppsManager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.EventNotifier;
import com.lenovo.safecenter.utils.SmsLimitPrefs;

public class SmsSettingsActivity extends Activity implements View.OnClickListener {

	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_settings);
		context = this;

		TextView titleTextView = (TextView) this
				.findViewById(R.id.title_text);
		titleTextView.setText(R.string.sms_settings_title);
		ImageView backButton = (ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		findViewById(R.id.month_limit_layout).setOnClickListener(this);
		refreshLimitText();
	}

	/**
	 * Also attaches the switch's click listener, so the switch responds only after the first
	 * refresh run from onCreate.
	 */
	private void refreshMonthLimitIcon() {
		TextView titleView = (TextView) findViewById(R.id.month_warn_text);
		ImageView ImgMonthWarm = (ImageView) findViewById(R.id.month_warn_switch);
		ImgMonthWarm.setOnClickListener(this);

		SmsLimitPrefs.init(
				context);
		// A limit of 0 means not set: warning is switched off in memory, but this method itself
		// never calls save.
		if (SmsLimitPrefs.getMonthLimit() == 0) {
			titleView.setTextColor(getResources().getColor(R.color.text_disabled));
			SmsLimitPrefs.init(context);
			SmsLimitPrefs.setMonthWarnEnabled(false);
			ImgMonthWarm.setImageResource(R.drawable.switch_off);
		} else {
			titleView.setTextColor(getResources().getColor(R.color.text_enabled));
			SmsLimitPrefs.init(context);
			if (SmsLimitPrefs.isMonthWarnEnabled()) {
				ImgMonthWarm.setImageResource(R.drawable.switch_on);
			} else {
				ImgMonthWarm.setImageResource(R.drawable.switch_off);
			}
		}
	}

	/**
	 * For example, a stored limit of 30 shows 30 followed by the unit string.
	 */
	final void refreshLimitText() {
		TextView monthLimitSMS = (TextView) findViewById(R.id.month_limit_text);
		SmsLimitPrefs.init(context);
		if (SmsLimitPrefs.getMonthLimit() == 0) {
			monthLimitSMS.setText(getString(R.string.month_limit_not_set));
		} else {
			SmsLimitPrefs.init(context);
			monthLimitSMS.setText(SmsLimitPrefs.getMonthLimit() + getString(R.string.sms_count_unit));
		}
		refreshMonthLimitIcon();
	}

	@Override
	protected void onPause() {
		ActivityTracker.trackPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		ActivityTracker.trackResume(this);
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.back_button) {
			finish();
		} else if (viewId == R.id.month_limit_layout) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View contentView = inflater.inflate(
					R.layout.dialog_number_input, null);
			TextView tipsText = (TextView) contentView
					.findViewById(R.id.dialog_tips_text);
			tipsText.setText(R.string.month_limit_tips);
			EditText EdNum = (EditText) contentView
					.findViewById(R.id.number_input);
			SmsLimitPrefs.init(
					context);
			int num = SmsLimitPrefs.getMonthLimit();
			// An unset limit leaves the field blank instead of showing 0.
			if (num != 0)
				EdNum.setText(num + "");

			CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(
					this);

			builder.setTitle(R.string.month_limit_dialog_title)
					.setCustomView(contentView)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String text = EdNum.getText().toString();
									// An empty entry shows a toast and returns without storing
									// anything.
									if (TextUtils.isEmpty(text)) {
										Toast.makeText(
												context,
												getString(R.string.month_limit_empty),
												Toast.LENGTH_LONG).show();
										return;
									} else {
										int maxNum = 0;
										int value;
										try {
											value = Integer.parseInt(text);
										} catch (NumberFormatException e) {
											// Text that does not parse as an int, for example
											// digits beyond the int range, is dropped without any
											// message.
											return;
										}

										// 0 is refused because it is the value that means no limit
										// is set.
										if (value == maxNum) {
											Toast.makeText(
													context,
													getString(R.string.month_limit_zero),
													Toast.LENGTH_LONG).show();
											return;
										} else {
											SmsLimitPrefs.init(context);
											SmsLimitPrefs.setMonthLimit(Integer.valueOf(
															text)
													.intValue());
											// Redraws first, so the text and the enabled switch
											// reflect the new limit, then saves and notifies
											// listeners of the change.
											refreshLimitText();
                                                                                                SmsLimitPrefs.init(
													context);
											SmsLimitPrefs.save(
													context);
											EventNotifier manager = EventNotifier.getInstance();
											manager.notifySmsLimitChanged();
											
										}
									}
									
								}

							}).setNegativeButton(R.string.cancel, null)
					.show();
		} else if (viewId == R.id.month_warn_switch) {

			SmsLimitPrefs.init(
					context);
			// Without a limit the switch cannot turn on; only a toast is shown.
			if (SmsLimitPrefs.getMonthLimit() == 0) {
				// use Toast to show tip
				Toast.makeText(context, getString(R.string.set_month_limit_first),
						Toast.LENGTH_LONG).show();
			} else {
				SmsLimitPrefs.init(context);
				SmsLimitPrefs.init(context);
				// The flag is flipped, the icon redrawn from it, and then the prefs are saved.
				boolean b = !SmsLimitPrefs.isMonthWarnEnabled();
				SmsLimitPrefs.setMonthWarnEnabled(b);
				refreshMonthLimitIcon();
				SmsLimitPrefs.init(
						context);
				SmsLimitPrefs.save(this);
			}
		}
	}
}
