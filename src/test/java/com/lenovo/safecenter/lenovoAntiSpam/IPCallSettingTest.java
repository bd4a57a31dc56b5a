package com.lenovo.safecenter.lenovoAntiSpam;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.lenovoAntiSpam.newview.IPCallSetting;
import com.lenovo.safecenter.lenovoAntiSpam.util.LocalFlagStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The IP-call prefix and home area, with the province and city lists of the vendor SDK. */
@RunWith(RobolectricTestRunner.class)
public class IPCallSettingTest {

	private static void choose(int position) {
		ListView list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content))
				.getChildAt(0);
		list.performItemClick(null, position, position);
	}

	@Test
	public void switchingOnAsksForTheHomeAreaAndThePrefixIsKept() {
		IPCallSetting activity = Robolectric.buildActivity(IPCallSetting.class).setup().get();
		TextView area = (TextView) activity.findViewById(R.id.ip_area_text);
		assertEquals(activity.getString(R.string.not_set), area.getText().toString());

		activity.findViewById(R.id.ip_switch).performClick();
		choose(2);
		choose(1);
		assertEquals("Hebei Tangshan", area.getText().toString());
		assertEquals("Hebei Tangshan", LocalFlagStore.get("iparea", activity));
		assertEquals("2", LocalFlagStore.get("ipareapos", activity));
		assertEquals("1", LocalFlagStore.get("ipswitch", activity));
		assertEquals(activity.getString(R.string.switch_opened),
				((TextView) activity.findViewById(R.id.ip_switch_status)).getText().toString());

		activity.findViewById(R.id.ip_customer_layout).performClick();
		choose(0);
		assertEquals("17951", ((TextView) activity.findViewById(R.id.ip_customer_text)).getText().toString());
		assertEquals("0", LocalFlagStore.get("ipsetpos", activity));
	}
}
