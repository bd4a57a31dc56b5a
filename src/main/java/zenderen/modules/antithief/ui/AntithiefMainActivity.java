/*
 * Main anti-theft screen: it shows whether protection is on along with the safe number and safe
 * mail, and routes taps to setup dialogs and sub-screens. It registers with the anti-theft manager
 * from onResume to onPause, and three event handlers react to safe, number and mail check results
 * by showing toasts, closing the relevant dialog and redrawing views. The views are looked up and
 * filled in onResume, so every return to the screen rereads the manager's stored number, mail and
 * flags. Flag 0 drives the protection panel and flag 1 drives the alarm icon.
 */
package zenderen.modules.antithief.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.antitheft.AntiTheftManager;
import com.lenovo.safecenter.state.MailCheckResult;
import com.lenovo.safecenter.state.NumberCheckResult;
import com.lenovo.safecenter.state.SafeCheckResult;
import com.lenovo.safecenter.sim.AntiThiefSimCardUtil;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.NetworkUtils;
import com.lenovo.safecenter.utils.PasswordUtils;
import com.lenovo.safecenter.R;

public class AntithiefMainActivity extends Activity implements OnClickListener {
	private AntiTheftManager antiTheftManager;
	private Context context;

	private LinearLayout numberLayout, mailLayout;
	private TextView numberText, mailText;

	private ImageView alarmIcon, mailIcon;
	private AntithiefDialogs dialogs;
	// 是否尚未自动开启保护
	private boolean needPasswordCheck = true;
	private CustomDialog numberDialog;
	private CustomDialog mailDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antithief_main);
		context = this;

		antiTheftManager = AntiTheftManager.getInstance(this);
		// 提示对话框
		dialogs = new AntithiefDialogs(this);

		// 初始化短信计数
		antiTheftManager.getPrefs().edit()
				.putInt("sms_count", 0).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.trackResume(this);

		// Registered only between onResume and onPause, unlike the help and prompt screens, which
		// stay registered for their whole lifetime.
		antiTheftManager.register(this);
		Log.i("ydp", "onResume from_pwd: "
				+ getIntent().getBooleanExtra("from_pwd", false));
		// 第一次进入该界面
		if (needPasswordCheck && PasswordUtils.isPasswordSet(context)
				&& getIntent().getBooleanExtra("from_pwd", false)) {
			// Auto-enable happens at most once per instance, and only when a password exists and
			// the launching intent carries from_pwd as true; opening the screen without that extra
			// never enables anything here.
			needPasswordCheck = false;

			AntiThiefSimCardUtil utils = new AntiThiefSimCardUtil(context);
			// SIM卡就绪时开启保护
			if (utils.isAnySimReady()) {
				// Flag 0 is set when any SIM is ready, and flag 1 only if a safe number is also
				// stored, so with an empty number only the protection panel turns on. With no
				// ready SIM, neither flag changes and no toast is shown.
				antiTheftManager.setFlag(0, true);
				if (!TextUtils.isEmpty(antiTheftManager.getSafeNumber())) {
					antiTheftManager.setFlag(1, true);
				}
				Toast.makeText(context, R.string.protection_enabled,
						Toast.LENGTH_SHORT).show();
			}
		}

		((TextView) findViewById(R.id.title_text))
				.setText(R.string.antithief_title);

		// The settings entry is visible only once a password exists.
		if (PasswordUtils.isPasswordSet(context)) {
			findViewById(R.id.title_settings)
					.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.title_settings)
					.setVisibility(View.GONE);
		}
		// 保护状态
		updateProtectionView();
		// 中间界面
		numberLayout = (LinearLayout) findViewById(R.id.mid_rl_number);
		mailLayout = (LinearLayout) findViewById(R.id.mid_rl_mail);
		numberText = (TextView) findViewById(R.id.mid_num);
		// updateNumberView below sets this text again and decides whether the text or the entry
		// row is visible.
		numberText.setText(antiTheftManager.getSafeNumber());
		mailText = (TextView) findViewById(R.id.mid_mailadress_text);
		mailText.setText(antiTheftManager.getSafeMail());
		alarmIcon = (ImageView) findViewById(R.id.mid_number_image);
		mailIcon = (ImageView) findViewById(R.id.mid_mail_image);

		numberLayout.setOnClickListener(this);
		mailLayout.setOnClickListener(this);

		// Both updates read the fields assigned just above, so they must stay after the lookups.
		updateNumberView();
		updateMailView();
		findViewById(R.id.open_protection)
				.setOnClickListener(this);
		findViewById(R.id.title_back)
				.setOnClickListener(this);
		findViewById(R.id.title_settings)
				.setOnClickListener(this);
		findViewById(R.id.help_entry)
				.setOnClickListener(this);
		findViewById(R.id.prompt_entry)
				.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		ActivityTracker.trackPause(this);
		antiTheftManager.unregister(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * PASSWORD_NOT_SET opens the password setting; SUCESS enables tracking and redraws
	 * protection and number views.
	 */
	public void onEventMainThread(SafeCheckResult safeCheckResult) {
		switch (safeCheckResult.getStatus()) {
		case PASSWORD_NOT_SET:
			Log.i("ydp ", "PASSWORD_NOT_SET");
			NetworkUtils.startPasswordAction(context,
					"com.lenovo.safecenter.safemode.SettingPassword", 0);
			break;
		// This status only shows a toast; no flag or view changes.
		case SIM_CARD_NOT_READY:
			Log.i("ydp ", "SIM_CARD_NOT_READY");
			Toast.makeText(context, R.string.sim_card_not_ready,
					Toast.LENGTH_SHORT).show();
			break;
		case SUCESS:
			Log.i("ydp ", "SUCESS");
			// SUCESS redraws the protection and number views but not the mail view, whose icon
			// depends only on whether a mail is stored.
			ActivityTracker.setEnabled(true, context);
			Toast.makeText(context, R.string.protection_enabled,
					Toast.LENGTH_SHORT).show();
			updateProtectionView();
			updateNumberView();
			break;
		default:
			break;
		}
	}

	public void onEventMainThread(NumberCheckResult numberCheckResult) {
		String number = antiTheftManager.getSafeNumber();
		Log.i("ydp", "number:" + number);
		// numberDialog is assigned only when the number row is tapped, so these cases expect that
		// tap to have happened first. Only NUMBER_FORMAT_ERROR leaves the dialog open so the entry
		// can be corrected.
		switch (numberCheckResult.getStatus()) {
		case NUMBER_EMPTIED:
			Log.i("ydp", "NUMBER_EMPTIED");
			if (numberDialog.isShowing()) {
				numberDialog.dismiss();
			}
			updateNumberView();
			break;
		case NUMBER_FORMAT_ERROR:
			Log.i("ydp", "NUMBER_FORMAT_ERROR");
			Toast.makeText(context, R.string.number_format_error,
					Toast.LENGTH_SHORT).show();
			break;
		case NUMBER_IS_NEW:
			Log.i("ydp", "NUMBER_IS_NEW");
			if (numberDialog.isShowing()) {
				numberDialog.dismiss();
			}
			// NUMBER_IS_NEW and SUCESS also switch the SIM alarm on, while NUMBER_EMPTIED closes
			// the dialog without touching it.
			antiTheftManager.setSimAlarm(true);
			updateNumberView();
			break;
		case SUCESS:
			Log.i("ydp", "SUCESS");
			if (numberDialog.isShowing()) {
				numberDialog.dismiss();
			}
			antiTheftManager.setSimAlarm(true);
			updateNumberView();
			break;
		}
	}

	public void onEventMainThread(MailCheckResult mailCheckResult) {
		// Unlike the number handler, a format error here also redraws the mail view, and no case
		// changes a manager setting; every other status closes mailDialog, which is assigned only
		// by tapping the mail row.
		switch (mailCheckResult.getStatus()) {
		case MAIL_EMPTIED:
			Log.i("ydp", "MAIL_EMPTIED");
			if (mailDialog.isShowing()) {
				mailDialog.dismiss();
			}
			updateMailView();
			break;
		case MAIL_FORMAT_ERROR:
			Log.i("ydp", "MAIL_FORMAT_ERROR");
			Toast.makeText(context, R.string.mail_format_error,
					Toast.LENGTH_SHORT).show();
			updateMailView();
			break;
		case MAIL_IS_NEW:
			Log.i("ydp", "MAIL_IS_NEW");
			if (mailDialog.isShowing()) {
				mailDialog.dismiss();
			}
			updateMailView();
			break;
		case SUCESS:
			Log.i("ydp", "SUCESS");
			if (mailDialog.isShowing()) {
				mailDialog.dismiss();
			}
			updateMailView();
			break;
		}
	}

	/**
	 * With no safe number, the clickable entry row is shown and the number text is hidden, and the
	 * reverse once a number exists; clearing the number therefore brings the entry row back. The
	 * alarm icon follows flag 1, not the number itself.
	 */
	private void updateNumberView() {
		String number = antiTheftManager.getSafeNumber();
		if (TextUtils.isEmpty(number)) {
			numberText.setVisibility(View.GONE);
			numberLayout.setVisibility(View.VISIBLE);
		} else {
			numberText.setText(number);

			numberText.setVisibility(View.VISIBLE);
			numberLayout.setVisibility(View.GONE);
		}
		if (antiTheftManager
				.isFlagSet(1))
			alarmIcon
					.setImageResource(R.drawable.status_on);
		else
			alarmIcon
					.setImageResource(R.drawable.status_off);
	}

	/**
	 * The mail icon follows whether a mail is stored: an empty value shows status_off with the
	 * entry row, and any text shows status_on with the address.
	 */
	private void updateMailView() {
		String mail = antiTheftManager.getSafeMail();
		if (TextUtils.isEmpty(mail)) {
			mailIcon.setImageResource(R.drawable.status_off);
			mailText.setVisibility(View.GONE);
			mailLayout.setVisibility(View.VISIBLE);
		} else {
			mailIcon.setImageResource(R.drawable.status_on);
			mailText.setText(mail);

			mailText.setVisibility(View.VISIBLE);
			mailLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * With flag 0 off, the off text, the open-protection button and its hint are shown; with it
	 * on, those are hidden and the on text and detail are shown, and the image switches to match.
	 */
	private void updateProtectionView() {
		if (!antiTheftManager.isFlagSet(0)) {
			// high menu
			findViewById(R.id.protection_off_text).setVisibility(View.VISIBLE);
			findViewById(R.id.protection_on_text).setVisibility(View.GONE);
			findViewById(R.id.protection_on_detail).setVisibility(View.GONE);
			// low menu
			findViewById(R.id.open_protection).setVisibility(View.VISIBLE);
			findViewById(R.id.open_protection_hint).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.protection_image))
					.setImageResource(R.drawable.protection_off);
		} else {
			findViewById(R.id.protection_off_text).setVisibility(View.GONE);
			findViewById(R.id.protection_on_text).setVisibility(View.VISIBLE);
			findViewById(R.id.protection_on_detail).setVisibility(View.VISIBLE);

			findViewById(R.id.open_protection).setVisibility(View.GONE);
			findViewById(R.id.open_protection_hint).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.protection_image))
					.setImageResource(R.drawable.protection_on);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_back) {
			finish();
		} else if (id == R.id.prompt_entry) {
			Intent intent = new Intent(this, AntithiefPromptActivity.class);
			startActivity(intent);

		} else if (id == R.id.title_settings) {
			startActivity(new Intent(this, AntithiefSettingsActivity.class));
		} else if (id == R.id.help_entry) {
			startActivity(new Intent(this,
					AntithiefHelpActivity.class));
		} else if (id == R.id.open_protection) {
			// This branch only makes the request and redraws nothing; the panel changes when the
			// SafeCheckResult SUCESS case calls updateProtectionView.
			antiTheftManager.openAntiTheft(true);
		} else if (id == R.id.mid_rl_number) {
			// A new dialog is built on each tap and kept in the field so the number handler can
			// dismiss it.
			numberDialog = dialogs.createNumberDialog();
			numberDialog.show();
		} else if (id == R.id.mid_rl_mail) {
			// The mail handler closes the dialog through this field, so the field must hold the
			// one currently shown.
			mailDialog = dialogs.createMailDialog();
			mailDialog.show();
		}
	}

}
