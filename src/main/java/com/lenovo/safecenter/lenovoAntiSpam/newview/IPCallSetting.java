/*
 * Settings screen where the user turns IP calling on or off, picks a prefix from a fixed list or
 * types a custom number, and picks a province and optional city. Every choice is written at once
 * to LocalFlagStore as strings under the keys ipswitch, ipcustomer, iplocal, ipsetpos, iparea and
 * ipareapos, and onCreate reads them back to rebuild the screen. Province and city names come from
 * TrafficCorrectionManager. A dialog's list position is mapped back to a name by index, so the
 * order of getAllProvinces must stay the same between calls. The switch can only turn on once an
 * area is stored: turning it on with no area opens the province dialog, and choosing an area turns
 * it on.
 */
package com.lenovo.safecenter.lenovoAntiSpam.newview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.dialog.CustomDialog.DialogBuilder;
import com.lenovo.safecenter.lenovoAntiSpam.util.LocalFlagStore;
import com.lenovo.safecenter.platform.BaseTitleActivity;
import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.network.CodeName;
import com.tencent.tmsecure.module.network.TrafficCorrectionManager;

import java.util.ArrayList;

/**
 * Settings screen for the IP call prefix and the local area.
 */
public class IPCallSetting extends BaseTitleActivity {

	/**
	 * Supplies the province and city lists. It is set in onCreate, and getProvinceNames and the
	 * province dialog read it, so they only work after onCreate has run.
	 */
	public TrafficCorrectionManager trafficManager;
	private ImageView switchIcon;
	private RelativeLayout customerRow;
	private RelativeLayout areaRow;
	private TextView areaText;
	TextView customerText;
	private TextView statusText;
	private TextView customerTitle;
	private TextView areaTitle;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog; any other id goes to the superclass.
	 */
	private final int PROVINCE_DIALOG = 1;
	private final int SECOND_DIALOG = 2;
	private final int CUSTOM_DIALOG = 3;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ip_call_setting);
		initTitleBar(Integer.valueOf(R.drawable.ip_call_title_icon), R.string.ip_call_setting_title, null);
		switchIcon = (ImageView) findViewById(R.id.ip_switch);
		customerRow = (RelativeLayout) findViewById(R.id.ip_customer_layout);
		areaRow = (RelativeLayout) findViewById(R.id.ip_area_layout);
		areaText = (TextView) findViewById(R.id.ip_area_text);
		customerText = (TextView) findViewById(R.id.ip_customer_text);
		statusText = (TextView) findViewById(R.id.ip_switch_status);
		customerTitle = (TextView) findViewById(R.id.ip_customer_title);
		areaTitle = (TextView) findViewById(R.id.ip_area_title);
		// The activity itself is the click listener for all three views, so every click goes to
		// onClick below.
		switchIcon.setOnClickListener(this);
		customerRow.setOnClickListener(this);
		areaRow.setOnClickListener(this);

		trafficManager = (TrafficCorrectionManager) ManagerCreator
				.getManager(TrafficCorrectionManager.class);
		// The switch counts as on only when the stored flag is the string "1"; any other value
		// shows it off and greys out the two rows.
		if (LocalFlagStore.get("ipswitch", this).equals("1")) {
			switchIcon.setImageResource(R.drawable.switch_on);
			statusText.setText(R.string.switch_opened);
			setSwitchEnabled(true);
		} else {
			switchIcon.setImageResource(R.drawable.switch_off);
			statusText.setText(R.string.switch_closed);
			setSwitchEnabled(false);
		}
		// A saved position of -1 means nothing was chosen yet, so a placeholder is shown instead
		// of the stored text.
		if (getSavedPosition("ipsetpos") == -1) {
			customerText.setText(R.string.not_set);
		} else {
			customerText.setText(LocalFlagStore.get("ipcustomer", this));
		}
		if (getSavedPosition("ipareapos") == -1) {
			areaText.setText(R.string.not_set);
		} else {
			areaText.setText(LocalFlagStore.get("iparea", this));
		}

	}

	/**
	 * Disabled rows do not pass clicks to onClick, so while the switch is off the customer and
	 * area dialogs cannot be opened. The titles are recoloured by hand so the disabled look
	 * matches.
	 */
	public final void setSwitchEnabled(boolean enabled) {
		customerRow.setEnabled(enabled);

		areaRow.setEnabled(enabled);
		if (enabled) {
			customerTitle.setText(buildColoredText(getString(R.string.ip_customer_title),
					R.color.text_enabled));
			areaTitle.setText(buildColoredText(getString(R.string.ip_area_title),
					R.color.text_enabled));

		} else {

			customerTitle.setText(buildColoredText(getString(R.string.ip_customer_title),
					R.color.text_disabled));
			areaTitle.setText(buildColoredText(getString(R.string.ip_area_title),
					R.color.text_disabled));
		}
	}

	/**
	 * Wraps the text in one foreground colour span from index 0 to its length. The colour argument
	 * is a resource id, resolved here through getResources.
	 */
	private SpannableString buildColoredText(String text, int color) {
		SpannableString spannable = new SpannableString(text);
		spannable.setSpan(
				new ForegroundColorSpan(getResources().getColor(color)), 0,
				text.length(), 0);
		return spannable;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view id. Views that match no branch are ignored.
		int id = v.getId();
		if (id == R.id.title_back) {
			finish();
		} else if (id == R.id.ip_switch) {
			// Turning the switch on needs a saved area. If there is none, the province dialog is
			// shown instead, and its selection handler sets the switch on.
			if (!LocalFlagStore.get("ipswitch", this).equals("1")) {
				if (getSavedPosition("ipareapos") == -1) {
					showDialog(PROVINCE_DIALOG);
				} else {
					new LocalFlagStore();
					LocalFlagStore.put("ipswitch", "1", this);
					switchIcon.setImageResource(R.drawable.switch_on);
					statusText.setText(R.string.switch_opened);
					setSwitchEnabled(true);
				}
			} else {
				// Turning the switch off keeps the stored customer and area, so turning it on
				// again restores them.
				new LocalFlagStore();
				LocalFlagStore.put("ipswitch", "0", this);
				switchIcon.setImageResource(R.drawable.switch_off);
				statusText.setText(R.string.switch_closed);
				setSwitchEnabled(false);
			}

		} else if (id == R.id.ip_customer_layout) {
			// This dialog is built fresh on each click, so the checked item always reflects the
			// current ipsetpos. With -1, no item is checked.
			new DialogBuilder(this).setTitle(R.string.ip_customer_title)
					.setSingleChoiceItems(R.array.customers,
							getSavedPosition("ipsetpos"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// the third entry asks for a custom number
									if (which == 2) {
										showDialog(CUSTOM_DIALOG);
									} else {
										// For fixed entries, the entry text and its index are both
										// stored. Index 2 is only stored by the custom dialog,
										// once the typed number is valid.
										new LocalFlagStore();
										LocalFlagStore
												.put("ipcustomer",
														getResources()
												.getStringArray(R.array.customers)[which], IPCallSetting.this);
										new LocalFlagStore();
										LocalFlagStore.put("ipsetpos",
												"" + which, IPCallSetting.this);
										customerText
												.setText(LocalFlagStore
														.get("ipcustomer",
																IPCallSetting.this));
									}
									dialog.dismiss();
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialogInterface, int i){

                }
            })
					.show();
		} else if (id == R.id.ip_area_layout) {

			showDialog(PROVINCE_DIALOG);

		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The Activity caches the dialog returned here for each id. Text prefilled in the custom
		// dialog and the checked province are read only when the dialog is first built, not each
		// time it is shown.
		Dialog dialog = null;
		if (id == CUSTOM_DIALOG) {

			View viewDialog = LayoutInflater.from(this).inflate(
					R.layout.input_dialog, null);
			((LinearLayout) viewDialog.findViewById(R.id.input_dialog_extra)).setVisibility(View.GONE);
			viewDialog.findViewById(R.id.input_dialog_hint).setVisibility(View.INVISIBLE);
			final EditText edit = (EditText) viewDialog.findViewById(R.id.input_dialog_edit);
			// Prefills the last custom number. iplocal is written only by the custom dialog, so a
			// prefix picked from the list never shows up here.
			edit.setText(LocalFlagStore.get("iplocal", this));
			edit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

			dialog = new DialogBuilder(this).setTitle(R.string.ip_custom_title)
					.setCustomView(viewDialog)
					.setPositiveButtonNoDismiss(R.string.ok, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialogInterface, int i){
                    // Accepts only a non-empty, digits-only trimmed value. For example, " 17951 "
                    // passes and is stored as "17951", while "179-51" or only spaces shows a
                    // toast.
                    if(TextUtils
                            .isEmpty(edit.getText().toString()
                                    .trim())
                            || !TextUtils.isDigitsOnly(edit
                            .getText().toString().trim())){
                        Toast.makeText(IPCallSetting.this, R.string.invalid_number, Toast.LENGTH_SHORT)
                                .show();

                    } else {
                        new LocalFlagStore();
                        // The same trimmed number is stored as the shown customer and as iplocal
                        // for the next prefill. ipsetpos becomes 2 so the list dialog checks the
                        // custom entry.
                        LocalFlagStore.put("ipcustomer",
                                edit.getText().toString()
                                        .trim(), IPCallSetting.this);
                        new LocalFlagStore();
                        LocalFlagStore.put("iplocal",
                                edit.getText().toString()
                                        .trim(), IPCallSetting.this);
                        new LocalFlagStore();
                        LocalFlagStore.put("ipsetpos", "2", IPCallSetting.this);
                        customerText
                                .setText(LocalFlagStore.get(
                                        "ipcustomer", IPCallSetting.this));
                        // Dismiss is called only in the success branch, after the values are
                        // saved.
                        dialogInterface.dismiss();
                    }
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialogInterface, int i){

                }
            }).create();

		} else {

			if (id == PROVINCE_DIALOG) {

				// Province list dialog. The checked item comes from ipareapos, which holds the
				// province index even when a city was also picked.
				dialog = new DialogBuilder(this).setTitle(R.string.ip_area_title)
						.setSingleChoiceItems(getProvinceNames(),
								getSavedPosition("ipareapos"),

								new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, final int which) {

                                        Log.d("IPCallSetting", "provinces = "
                                                + getProvinceNames()[which]);
                                        // The clicked index is turned back into a name through a
                                        // fresh getProvinceNames call. This relies on the manager
                                        // returning provinces in the same order each time.
                                        final String provinces = getProvinceNames()[which];
                                        ArrayList<CodeName> priPvinceCodeList = trafficManager
                                                .getAllProvinces();
                                        String codes = null;
                                        // Scans every province and keeps the code of the last one
                                        // whose name matches. If no name matches, codes stays
                                        // null.
                                        for (CodeName s : priPvinceCodeList) {

                                            codes = provinces.equals(s.mName) ? s.mCode
                                                    : codes;
                                        }
                                        ArrayList<CodeName> cityList = trafficManager.getCities(codes);
                                        Log.d("IPCallSetting", "cityList = "
                                                + cityList);
                                        // City names for the second dialog. When the manager
                                        // returns null, a single placeholder entry is used
                                        // instead.
                                        final ArrayList<String> realList = new ArrayList<String>();
                                        if (cityList != null) {
                                            for (CodeName s : cityList) {

                                                realList.add(s.mName);
                                            }
                                        } else {
                                            realList.add("please choice");
                                        }
                                        // A second dialog is shown only when there are at least
                                        // two entries. For example, three cities open the city
                                        // list, while one city or a null list (placeholder only)
                                        // stores the province alone in the else branch.
                                        if (realList.size() > 1) {

                                            final String[] mcityList = realList
                                                    .toArray(new String[realList
                                                            .size()]);
                                            new DialogBuilder(
                                                    IPCallSetting.this)
                                                    .setTitle(R.string.ip_city_title)
                                                    .setSingleChoiceItems(mcityList,
                                                            -1,
                                                            new DialogInterface.OnClickListener() {

                                                                @Override
                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int cityPosition) {

                                                                    // The stored area is the province and city joined by
                                                                    // one space. For example, province P and city C give
                                                                    // "P C".
                                                                    final String tempProvinces = provinces
                                                                            + " " + realList.get(cityPosition);

                                                                    new LocalFlagStore();
                                                                    LocalFlagStore.put(
                                                                            "iparea",
                                                                            tempProvinces,
                                                                            IPCallSetting.this);
                                                                    // the saved area position is the province position
                                                                    new LocalFlagStore();
                                                                    LocalFlagStore
                                                                            .put("ipareapos",
                                                                                    ""
                                                                                            + which,
                                                                                    IPCallSetting.this);
                                                                    // Picking a city also turns the switch on and
                                                                    // updates the icon, status and area text, the same
                                                                    // as the province-only branch.
                                                                    new LocalFlagStore();
                                                                    LocalFlagStore
                                                                            .put("ipswitch",
                                                                                    "1",
                                                                                    IPCallSetting.this);
                                                                    switchIcon
                                                                            .setImageResource(R.drawable.switch_on);
                                                                    statusText
                                                                            .setText(R.string.switch_opened);
                                                                    areaText.setText(LocalFlagStore
                                                                            .get("iparea",
                                                                                    IPCallSetting.this));
                                                                    setSwitchEnabled(true);

                                                                    dialog.dismiss();
                                                                }
                                                            })
                                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i){

                                                        }
                                                    })
                                                    .create().show();
                                        } else {
                                            // With no city choice, only the province name is
                                            // stored as the area, along with its index, and the
                                            // switch is turned on.
                                            new LocalFlagStore();
                                            LocalFlagStore
                                                    .put("iparea",
                                                            getProvinceNames()[which],
                                                            IPCallSetting.this);
                                            new LocalFlagStore();
                                            LocalFlagStore.put("ipareapos", ""
                                                    + which, IPCallSetting.this);
                                            new LocalFlagStore();
                                            LocalFlagStore.put("ipswitch", "1",
                                                    IPCallSetting.this);
                                            switchIcon
                                                    .setImageResource(R.drawable.switch_on);
                                            statusText.setText(R.string.switch_opened);

                                            areaText.setText(LocalFlagStore
                                                    .get("iparea", IPCallSetting.this));
                                        }
                                        // These run in both branches, so the province dialog
                                        // closes before any city is picked. Cancelling the city
                                        // dialog leaves the stored area values unchanged.
                                        setSwitchEnabled(true);
                                        dialog.dismiss();
                                    }

                                })
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i){

                            }
                        }).create();
			} else {
				dialog = super.onCreateDialog(id);
			}
		}
		return dialog;
	}

	/**
	 * Returns the stored integer for "ipsetpos" or "ipareapos". It gives -1 when the value is
	 * missing or empty, or when any other key is passed. For example, stored "3" gives 3. A stored
	 * value must be a decimal integer, or parseInt throws NumberFormatException.
	 */
	public final int getSavedPosition(String method) {
		int position = -1;

		if (method.equals("ipsetpos")) {
			String tempPosition = LocalFlagStore.get("ipsetpos", this);
			if (!TextUtils.isEmpty(tempPosition)) {
				position = Integer.parseInt(LocalFlagStore.get("ipsetpos", this));
			}
		} else if (method.equals("ipareapos")) {
			String tempPosition = LocalFlagStore.get("ipareapos", this);
			if (!TextUtils.isEmpty(tempPosition)) {
				position = Integer.parseInt(LocalFlagStore.get("ipareapos", this));
			}
		}
		return position;
	}

	/**
	 * Fetches the province list again on each call and copies the names in order. Array index i
	 * matches list index i, which the province dialog depends on to map a position back to a name.
	 */
	public final String[] getProvinceNames() {
		ArrayList<CodeName> priPvinceCodeList = trafficManager
				.getAllProvinces();
		int size = priPvinceCodeList.size();
		String[] proName = new String[size];
		for (int i = 0; i < size; i++) {
			proName[i] = priPvinceCodeList.get(i).mName;
		}
		return proName;
	}

}
