/*
 * One-screen activity: the lookup button trims the input and shows the message that lookUp picks.
 * lookUp parses the number with PhoneNumberUtil, checks that it is valid, then asks the offline
 * geocoder for an area name in the device's language.
 */
package com.lenovo.safecenter.lenovoAntiSpam.newview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;
import com.lenovo.safecenter.R;

import java.util.Locale;

/**
 * Number area tool: looks up the home area of the number entered (a number without a country code
 * is taken as a Chinese one).
 */
public class NumberArea extends Activity {
	private EditText numberInput;
	private TextView resultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.number_area);
		numberInput = (EditText) findViewById(R.id.number_area_input);
		resultText = (TextView) findViewById(R.id.number_area_result);
		findViewById(R.id.number_area_lookup).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resultText.setText(lookUp(numberInput.getText().toString().trim()));
			}
		});
	}

	private String lookUp(String number) {
		if (number.length() == 0) {
			return getString(R.string.number_area_empty);
		}
		PhoneNumberUtil util = PhoneNumberUtil.getInstance();
		try {
			// parse throws NumberParseException on text it can't read, which is caught below; a
			// number that parses can still be invalid, which is why isValidNumber is checked next.
			PhoneNumber parsed = util.parse(number, "CN");
			if (util.isValidNumber(parsed)) {
				String area = PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(parsed, Locale.getDefault());
				// The geocoder returns an empty string when it has no area for a valid number, and
				// that case gets the unknown message rather than a blank result.
				return area.length() == 0 ? getString(R.string.number_area_unknown, number)
						: getString(R.string.number_area_result, number, area);
			}
		} catch (NumberParseException e) {
		}
		// Unparseable and invalid input both end here and get the same invalid message.
		return getString(R.string.number_area_invalid, number);
	}
}
