/*
 * Drives the IP-call settings screen under Robolectric. Clicking the switch opens a dialog whose
 * first content child is the province list. With that list empty, the area text, the switch status
 * and the ip_customer_layout view all keep their off state.
 */
package com.lenovo.safecenter.lenovoAntiSpam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.lenovoAntiSpam.newview.IPCallSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The IP-call prefix and home area, with the province and city lists of the vendor SDK (up to its licence check). */
@RunWith(RobolectricTestRunner.class)
public class IPCallSettingTest {

	/**
	 * The province list comes from the vendor SDK, which stops at its licence check (no licence is
	 * held): the list is empty, so no home area can be chosen and the switch stays off.
	 */
	@Test
	public void switchingOnAsksForTheHomeAreaWhoseListIsEmptyAtTheLicenceCheck() {
		IPCallSetting activity = Robolectric.buildActivity(IPCallSetting.class).setup().get();
		TextView area = (TextView) activity.findViewById(R.id.ip_area_text);

		// This click opens the province dialog. ShadowDialog.getLatestDialog below reads whichever
		// dialog was shown last, so it must run after this click.
		activity.findViewById(R.id.ip_switch).performClick();
		ListView provinces = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content))
				.getChildAt(0);
		// An empty adapter means there is nothing to pick, which is why the three checks after it
		// still expect the not-set and closed states.
		assertEquals(0, provinces.getAdapter().getCount());
		assertEquals(activity.getString(R.string.not_set), area.getText().toString());
		assertEquals(activity.getString(R.string.switch_closed),
				((TextView) activity.findViewById(R.id.ip_switch_status)).getText().toString());
		assertFalse(activity.findViewById(R.id.ip_customer_layout).isEnabled());
	}
}
