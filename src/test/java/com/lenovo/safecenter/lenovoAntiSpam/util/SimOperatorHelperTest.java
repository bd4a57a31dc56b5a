/*
 * Checks how SimOperatorHelper maps the SIM operator code reported by the telephony service to a
 * type number. typeFor sets the code on the shadowed TelephonyManager and then asks the helper. A
 * code the helper does not list gives 0, and a blank code gives -1.
 */
package com.lenovo.safecenter.lenovoAntiSpam.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimOperatorHelperTest {

    private int typeFor(String operator) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(operator);
        return SimOperatorHelper.getOperatorType(context);
    }

    @Test
    public void operatorCodeOfTheSimTellsTheCarrier() {
        assertEquals(1, typeFor("46007"));
        assertEquals(2, typeFor("46001"));
        assertEquals(3, typeFor("46003"));
        assertEquals(0, typeFor("31026"));
        assertEquals(-1, typeFor("  "));
    }
}
