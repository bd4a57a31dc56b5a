/*
 * Builds a settings screen for the anti-theft feature as a single list of section titles and rows,
 * backed by the shared AntiTheftManager. Each row is an anonymous ListItem: the two switch rows do
 * their work in onBind, and the other rows open an input dialog in onClick that hands the typed
 * value to the manager. The activity registers with the manager in onCreate and unregisters in
 * onDestroy. In between, the onEventMainThread overloads take the manager's result objects and
 * update row text and switch icons, show toasts, or close the dialog that is open. Dialogs whose
 * OK button does not dismiss stay open until a success-type result closes them, so a format error
 * leaves the user's input in place.
 */
package zenderen.modules.antithief.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.adapter.ActionListAdapter;
import com.lenovo.safecenter.adapter.item.ListItem;
import com.lenovo.safecenter.adapter.item.TitleHolder;
import com.lenovo.safecenter.antitheft.AntiTheftManager;
import com.lenovo.safecenter.state.MailCheckResult;
import com.lenovo.safecenter.state.NumberCheckResult;
import com.lenovo.safecenter.state.SafeCheckResult;
import com.lenovo.safecenter.state.SafeNumberCheckResult;
import com.lenovo.safecenter.state.SimNumberCheckResult;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.utils.ActivityTracker;

import java.util.ArrayList;
import java.util.List;

import galdevio.app.GaldevioActivity;

/**
 * Implements View.OnClickListener only for the title-bar views. List rows are routed through the
 * ListView item listener instead.
 */
public class AntithiefSettingsActivity extends GaldevioActivity
		implements View.OnClickListener {

	/**
	 * Holds this activity so that toasts and dialogs built inside the result handlers and
	 * anonymous listeners have a Context.
	 */
	private Context context;
			
	private ActionListAdapter adapter;


	private ListItem antithiefItem;

	private ListItem resetItem;

	/**
	 * Shared manager for every read and write on this screen. The result handlers only receive
	 * events while it is registered, from onCreate to onDestroy.
	 */
	AntiTheftManager safeManager;

	/**
	 * The input and dialog for the safe-number row. They are reassigned on each click, and the
	 * NumberCheckResult handler dismisses the latest dialog.
	 */
	EditText passwordInput;
	CustomDialog passwordDialog;

	private ListItem secondaryItem;
	EditText secondaryInput;
	CustomDialog secondaryDialog;

	private ListItem mailItem;
	EditText mailInput;
	CustomDialog mailDialog;

	private ListItem messageItem;
	EditText messageInput;
	CustomDialog messageDialog;
	/**
	 * Backing list shared with the adapter. A row's position in the ListView is its index here,
	 * which the item click listener relies on.
	 */
	List<Object> items=null;
	private ListItem numberItem;
	/**
	 * Refilled from the manager on each click of the SMS-notice row, before its dialog is built.
	 */
	String storedNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.antithief_settings);
		
		context = this;
		
		// The manager is fetched and registered before any rows are built, because the rows and
		// setItemState below query it at once.
		safeManager = AntiTheftManager.getInstance(this);
		safeManager.register(this);

		TextView barTitle = (TextView) findViewById(R.id.title_text);
		barTitle.setText(R.string.antithief_settings_title);

		findViewById(R.id.title_back).setOnClickListener(this);
	
		
		
		// The adapter wraps this same list object, so every later items.add shows up in the
		// adapter without passing the list again.
		items = new ArrayList<Object>();
		adapter = new ActionListAdapter(this, items, R.drawable.list_item_background);
		items.add(new TitleHolder(getString(R.string.antithief_section_title)));
		
		// The onClick and onAction bodies are empty; the only behaviour is in onBind, which calls
		// openAntiTheft with false.
		antithiefItem = new ListItem(2,getString(R.string.antithief_switch_title),null,adapter) {

			@Override
			public final void onAction() {
				
			}
			
			@Override
			public final void onBind() {
				safeManager.openAntiTheft(false);
			}
			
			@Override
			public final void onClick() {
				
			}			

		};
	
	// Draws the initial switch icon from manager flag 0. The same flag is re-read whenever a
	// SafeCheckResult reports success or a close is confirmed.
	setItemState(antithiefItem, safeManager.isFlagSet(0));
		items.add(antithiefItem);
	
		items.add(new TitleHolder(getString(R.string.sim_alarm_section_title)));
		
		// SIM-alarm switch row, the counterpart of the anti-theft switch. Only its onBind has a
		// body, and it calls disableSimAlarm.
		resetItem =  new ListItem(2,getString(R.string.sim_alarm_switch_title),null,adapter) {
			
			@Override
			public final void onAction() {
				
			}
			
			@Override
			public final void onBind() {
				safeManager.disableSimAlarm();
			}
			
			@Override
			public final void onClick() {
				
			}			

		};	
		
		// Flag 1 backs this switch; the safe-number and safe-check handlers redraw it from the
		// same flag.
		setItemState(resetItem, safeManager.isFlagSet(1));
		
		items.add(resetItem);
		
		// An empty or null stored number shows the "not set" text as the row's second line instead
		// of a blank.
		String num = safeManager.getSafeNumber();
		if (TextUtils.isEmpty(num)) {
			num = getString(R.string.safe_number_not_set);
		}
		numberItem = new ListItem(3,getString(R.string.safe_number_title), num, adapter) {
			
			@Override
			public final void onAction() {
				
			}
			
			@Override
			public final void onBind() {
				
			}
			
			@Override
			public final void onClick() {
				// A fresh dialog view is inflated on every click, so the EditText always starts
				// from the manager's current number rather than from an earlier edit.
				LayoutInflater inflateDialog = LayoutInflater
						.from(AntithiefSettingsActivity.this);
				View dialogView = inflateDialog.inflate(
						R.layout.antithief_item, null);
				TextView dialogTitle = (TextView) dialogView
						.findViewById(R.id.alert_dialog_title);
				dialogTitle.setText(R.string.safe_number_prompt);

				passwordInput = (EditText) dialogView
						.findViewById(R.id.alert_dialog_edit);
				passwordInput.setText(safeManager.getSafeNumber());

				// OK uses the no-dismiss variant, so the dialog stays open after setSafeNumber.
				// NumberCheckResult closes it on NUMBER_EMPTIED, NUMBER_IS_NEW or SUCESS, and
				// leaves it open on NUMBER_FORMAT_ERROR.
				passwordDialog = new CustomDialog.DialogBuilder(
						AntithiefSettingsActivity.this)
						.setTitle(R.string.safe_number_dialog_title)
						.setCustomView(dialogView)
						.setPositiveButtonNoDismiss(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Hands the raw text to the manager without checking it here.
								// Validation feedback arrives later as a NumberCheckResult.
								safeManager.setSafeNumber(passwordInput.getText()
										.toString());
								
							
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 单击取消按钮触发事件

							}
						}).create();
				passwordDialog.show();
			}			

		};	
		items.add(numberItem);
		// Name row. Unlike the other dialog rows, it gets no result event here and closes its own
		// dialog after saving.
		secondaryItem = new ListItem(3,getString(R.string.my_name_title), null, adapter) {
			
			@Override
			public final void onAction() {
				
			}

			@Override
			public final void onBind() {
			}

			@Override
			public final void onClick() {
				LayoutInflater inflateDialog = LayoutInflater
						.from(AntithiefSettingsActivity.this);
				View dialogView = inflateDialog.inflate(
						R.layout.namepassword_item, null);

				// The EditText is found by the id alert_dialog_listview in namepassword_item, not
				// alert_dialog_edit.
				secondaryInput = (EditText) dialogView
						.findViewById(R.id.alert_dialog_listview);
				secondaryInput.setText(safeManager.getMyName());

				secondaryDialog = new CustomDialog.DialogBuilder(
						AntithiefSettingsActivity.this)
						.setTitle(R.string.my_name_title)
						.setCustomView(dialogView)
						.setPositiveButtonNoDismiss(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								safeManager.setMyName(secondaryInput.getText()
										.toString());
								// Dismissed here rather than in a handler, because no result event
								// on this screen handles the name.
								if (secondaryDialog.isShowing()) {
									secondaryDialog.dismiss();
								}
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 单击取消按钮触发事件
							}
						})
						.create();
				secondaryDialog.show();
			}			

		};	

		
		
		
		items.add(secondaryItem);
		
		
		items.add(new TitleHolder(getString(R.string.notice_section_title)));
	
	
	
		// Same fallback as the safe number: an empty stored address shows the "not set" text.
		String address = safeManager.getSafeMail();
		if (TextUtils.isEmpty(address)) {
			address = getString(R.string.safe_mail_not_set); 
		}
		
		mailItem = new ListItem(3,getString(R.string.safe_mail_title), address, adapter) {
			
			@Override
			public final void onAction() {
				
			}
			
			@Override
			public final void onBind() {
			}
			
			@Override
			public final void onClick() {
				LayoutInflater inflateDialog = LayoutInflater
						.from(AntithiefSettingsActivity.this);
				View dialogView = inflateDialog.inflate(
						R.layout.antithief_item, null);
				TextView dialogTitle = (TextView) dialogView
						.findViewById(R.id.alert_dialog_title);
				dialogTitle.setText(R.string.safe_mail_prompt);

				mailInput = (EditText) dialogView
						.findViewById(R.id.alert_dialog_edit);
				mailInput.setText(safeManager.getSafeMail());

				// As with the number dialog, OK does not dismiss. MailCheckResult closes the
				// dialog on MAIL_EMPTIED, MAIL_IS_NEW or SUCESS, and keeps it open on
				// MAIL_FORMAT_ERROR.
				mailDialog = new CustomDialog.DialogBuilder(
						AntithiefSettingsActivity.this)
						.setTitle(R.string.safe_mail_dialog_title)
						.setCustomView(dialogView)
						.setPositiveButtonNoDismiss(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								safeManager.setSafeMail(mailInput.getText()
										.toString());
								
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 单击取消按钮触发事件

							}
						}).create();
				mailDialog.show();
			}			

		};	
		
	
		items.add(mailItem);
		
		messageItem = new ListItem(3,getString(R.string.sms_notice_title), null, adapter) {
			
			@Override
			public final void onAction() {
				
			}
			
			@Override
			public final void onBind() {
			}
			
			@Override
			public final void onClick() {
				// The dialog starts from the stored safe number. If that is the empty string, the
				// field is left blank with a hint instead of prefilled text.
				storedNumber = safeManager.getSafeNumber();

				LayoutInflater inflateDialog = LayoutInflater.from(AntithiefSettingsActivity.this);
				View dialogView = inflateDialog.inflate(R.layout.number_item, null);
				
				messageInput = (EditText) dialogView.findViewById(R.id.number_item_edit);
				if (storedNumber.equals("")) {
					messageInput.setHint(R.string.number_empty_hint);
				} else {
					messageInput.setText(storedNumber);
				}
				messageDialog = new CustomDialog.DialogBuilder(AntithiefSettingsActivity.this)
						.setTitle(R.string.sms_notice_dialog_title)
						.setCustomView(dialogView)
						.setPositiveButtonNoDismiss(R.string.send, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Sends to whatever is in the field, which the user may have
								// edited. SimNumberCheckResult reports the outcome and closes the
								// dialog only on SUCESS.
								safeManager.sendSmsNotice(messageInput.getText().toString());
								
							}
						})
						.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 单击取消按钮触发事件

							}
						}).create();
				messageDialog.show();
			}
		};
		items.add(messageItem);
		
		
		ListView lv = (ListView) findViewById(R.id.wizard_phishing_addweb);
		lv.setAdapter(adapter);
		// setPadding takes raw pixels, so this 11-pixel side inset is not scaled for screen
		// density.
		lv.setPadding(11, 0, 11, 0);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> param, View view, int position,
					long id) {
				// Section titles are TitleHolder entries and are skipped; only ListItem rows get
				// onClick.
				Object item = items.get(position);
				if (item instanceof ListItem) {
					ListItem item1 = (ListItem) item;
					item1.onClick();
				}
			}
		});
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
		// Unregisters before super.onDestroy so that no result event reaches this activity once it
		// is being torn down.
		safeManager.unregister(this);
		super.onDestroy();

	}

	/**
	 * Handles results for the switch rows. PASSWORD_NOT_SET is only logged, and SIM_CARD_NOT_READY
	 * shows a toast without changing any switch.
	 */
	public void onEventMainThread(SafeCheckResult result) {
		switch (result.getStatus()) {
		case PASSWORD_NOT_SET:
			Log.i("antithief ", "PASSWORD_NOT_SET");
			break;
		case SIM_CARD_NOT_READY:
			Log.i("antithief ", "SIM_CARD_NOT_READY");
			Toast.makeText(context, R.string.sim_card_not_ready, Toast.LENGTH_SHORT).show();
			break;
		case SUCESS:
			Log.i("antithief ", "SUCESS");
			// The "Track" preference defaults to true. The first success flips it to false and
			// calls reportEnabled, so later successes skip the report for as long as the
			// preference is kept.
			if (safeManager.getPrefs().getBoolean("Track", true)) {
				safeManager.getPrefs().edit().putBoolean("Track", false).commit();
				ActivityTracker.reportEnabled(true, context);
			}
			Toast.makeText(context, R.string.setting_success, Toast.LENGTH_SHORT).show();
			// Both switches are redrawn because flags 0 and 1 are read back from the manager
			// rather than toggled locally.
			setItemState(antithiefItem, safeManager.isFlagSet(0));
			setItemState(resetItem, safeManager.isFlagSet(1));
			break;
		// Asks for confirmation first. Confirming clears flag 0 and redraws the anti-theft switch;
		// cancelling leaves the flag and the icon as they are.
		case CLOSE_WARNING:
			new CustomDialog.DialogBuilder(context)
					.setTitle(R.string.close_warning_title).setMessage(R.string.close_warning_message)
					.setPositiveButton(R.string.close_confirm, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							safeManager.setFlag(0, false);
							setItemState(antithiefItem, safeManager.isFlagSet(0));
						}
					})
					.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).setPositiveButtonColored(false).setNegativeButtonColored(true).show();
			break;
		}
	}

	/**
	 * A success here refreshes only the SIM-alarm switch. The other cases show a toast and leave
	 * both switches as they are.
	 */
	public void onEventMainThread(SafeNumberCheckResult result) {
		switch (result.getStatus()) {
		case SIM_CARD_NOT_READY:
			Toast.makeText(context, R.string.sim_card_not_ready, Toast.LENGTH_SHORT).show();
			break;
		case SUCESS:
			setItemState(resetItem, safeManager.isFlagSet(1));
			break;
		case SAFE_NUMBER_NOT_SET:
			Toast.makeText(context, R.string.safe_number_not_set, Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	/**
	 * The number is read once before the switch so that NUMBER_IS_NEW and SUCESS show the value
	 * the manager now holds, not the text typed in the dialog.
	 */
	public void onEventMainThread(NumberCheckResult result) {
		String safeNumber = safeManager.getSafeNumber();
		Log.i("antithief", "number:" + safeNumber);
		switch (result.getStatus()) {
		// Clearing the number also redraws the SIM-alarm switch from flag 1, since that switch
		// state is read back from the manager.
		case NUMBER_EMPTIED:
			Log.i("antithief", "NUMBER_EMPTIED");
			numberItem.setDesc2((CharSequence) getString(R.string.safe_number_not_set));
			if (passwordDialog.isShowing()) {
				passwordDialog.dismiss();
			}
			setItemState(resetItem, safeManager.isFlagSet(1));
			break;
		case NUMBER_IS_NEW:
			Log.i("antithief", "NUMBER_IS_NEW");
			numberItem.setDesc2((CharSequence) safeNumber);
			if (passwordDialog.isShowing()) {
				passwordDialog.dismiss();
			}
			break;
		// The dialog stays open here, so the user can correct the number that was rejected.
		case NUMBER_FORMAT_ERROR:
			Log.i("antithief", "NUMBER_FORMAT_ERROR");
			Toast.makeText(context, R.string.number_format_error, Toast.LENGTH_SHORT)
					.show();
			break;
		case SUCESS:
			Log.i("antithief", "SUCESS");
			numberItem.setDesc2((CharSequence) safeNumber);
			if (passwordDialog.isShowing()) {
				passwordDialog.dismiss();
			}
			break;
		}

	}
	
	/**
	 * Mirrors the number handler for the mail row. The two success-type cases show the manager's
	 * stored address, and an emptied address goes back to the "not set" text.
	 */
	public void onEventMainThread(MailCheckResult result) {
		switch (result.getStatus()) {
		case MAIL_EMPTIED:
			Log.i("antithief", "MAIL_EMPTIED");
			mailItem.setDesc2((CharSequence) getString(R.string.safe_mail_not_set));
			if (mailDialog.isShowing()) {
				mailDialog.dismiss();
			}
			break;
		case MAIL_IS_NEW:
			Log.i("antithief", "MAIL_IS_NEW");
			mailItem.setDesc2((CharSequence) safeManager.getSafeMail());
			if (mailDialog.isShowing()) {
				mailDialog.dismiss();
			}
			break;
		case MAIL_FORMAT_ERROR:
			Log.i("antithief", "MAIL_FORMAT_ERROR");
			Toast.makeText(context, R.string.mail_format_error, Toast.LENGTH_SHORT)
					.show();
			break;
		case SUCESS:
			Log.i("antithief", "SUCESS");
			mailItem.setDesc2((CharSequence) safeManager.getSafeMail());
			if (mailDialog.isShowing()) {
				mailDialog.dismiss();
			}
			break;
		}

	}

	/**
	 * Results of sending the SMS notice. Only SUCESS closes the dialog; empty input, bad format
	 * and a SIM that is not ready each show a toast and leave the dialog open.
	 */
	public void onEventMainThread(SimNumberCheckResult result) {
		switch (result.getStatus()) {
		case NUMBER_EMPTIED:
			Toast.makeText(context, R.string.number_empty_hint, Toast.LENGTH_SHORT)
					.show();
			break;
		case NUMBER_FORMAT_ERROR:
			Toast.makeText(context, R.string.number_format_error, Toast.LENGTH_SHORT)
					.show();
			break;
		case SUCESS:
			Toast.makeText(context, R.string.sms_notice_success, Toast.LENGTH_SHORT).show();
			if (messageDialog.isShowing()) {
				messageDialog.dismiss();
			}
			break;
		case SIM_NOT_READY:
			Toast.makeText(context, R.string.sim_not_ready, Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	/**
	 * Picks the on or off drawable from isOn and sets it as the row's action icon.
	 * notifyDataSetChanged then redraws the list so the new icon becomes visible.
	 */
	private void setItemState(ListItem item, boolean isOn) {
		int stateId = R.drawable.switch_off;
		if (isOn)
			stateId = R.drawable.switch_on;
		item.setActionIcon(getResources().getDrawable(stateId),false);
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	/**
	 * Back in the title bar closes this screen; the prompt_entry id opens AntithiefPromptActivity.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.title_back) {
			finish();
		} else if (view.getId() == R.id.prompt_entry) {
			startActivity(new Intent(this, AntithiefPromptActivity.class));
		}
	}
	
}
