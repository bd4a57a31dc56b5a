/*
 * Static helpers for the traffic screens: launching the monthly-traffic setup for a SIM, offering
 * a jump to system network settings, checking provider info, null-checking, formatting byte counts
 * and converting 45 dp to pixels. The helpers share no state and can be called in any order.
 */
package com.lenovo.safecenter.net.support;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.dialog.CustomDialog;

import zenderen.modulelib.sim.MobileProviderInfo;
import zenderen.modulelib.sim.SimcardInfo;

public final class TrafficUtils {

	public static void startTrafficSetting(SimcardInfo sim,
			int startTrafficMonthInfoSettingFrom, Context context) {
		// With no SIM, a long toast is shown and nothing is launched.
		if (sim == null) {
			Toast.makeText(context, R.string.noSimCard,
					Toast.LENGTH_LONG).show();
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("sim_slot", sim.getSlot());
		intent.putExtra("from", startTrafficMonthInfoSettingFrom);
		// The target activity is named by a string, so renaming that class is not caught at
		// compile time.
		intent.setClassName(context,
				"com.lenovo.safecenter.net.ui.TrafficMonthInfoSetting");
		context.startActivity(intent);
	}
	
 public static void showWirelessSettingsDialog(final Context context){
	 CustomDialog.DialogBuilder dialog = new CustomDialog.DialogBuilder(context);
	 dialog.setTitle(R.string.networkSettings);
	 dialog.setMessage(R.string.networkSettingsMessage);
	 dialog.setPositiveButton(R.string.networkSettings, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			try {
				// Older platforms open the wireless settings, newer ones the main settings screen
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_SETTINGS);
					context.startActivity(intent);
				}
			} catch (Exception e) {
				Log.i("TrafficUtils", "start activity Settings.ACTION_WIRELESS_SETTINGS error");
			}
		}
	 });
	 dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		}
	 });
	 dialog.show();
	}
  
 public static boolean isProviderInfoComplete(
			MobileProviderInfo info) {
		// Returns true only when city, province and brands are all non-null and non-empty; a null
		// info throws NullPointerException.
		return (!TextUtils.isEmpty(info.city) && !TextUtils
				.isEmpty(info.province) && !TextUtils.isEmpty(info.brands));
	}
 
  /**
   * Returns its argument so the check can sit inside an expression.
   */
  public static <T> T checkNotNull(T reference) {
  if (reference == null) {
   throw new NullPointerException();
  }
  return reference;
 }
  
  public static String formatTraffic(Context context, long rawTraffic) {
	  String formattedTraffic = "0B"; 
	  // Zero returns "0B" at once instead of going through the platform formatter.
	  if(rawTraffic == 0) {
		  return formattedTraffic; 
	  }
	  formattedTraffic = Formatter.formatShortFileSize(context, rawTraffic);
	  return formattedTraffic;
	 }
  
    private static float getPixelSize45(Context context){
        float nPixelSize = 0;
        try {
                if(context == null){
                    // Without a context the system display metrics are used; applyDimension
                    // multiplies 45 by the density, so density 2.0 gives 90.0.
                    nPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, Resources.getSystem().getDisplayMetrics());
                }
                else{
                    nPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, context.getResources().getDisplayMetrics());
                }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields 0.
            nPixelSize =  0;
        }
        return nPixelSize;
	}
	
	public static int getPixelSize45Int(Context context) {
		// The cast truncates, so density 1.5 gives 67.5 and then 67.
		return (int) getPixelSize45(context);
	}
}
