/*
 * Reads and writes antivirus options and the virus log through one Context. The auto-scan flag
 * goes through Const. The network and weekly scan flags live in default shared preferences as the
 * ints 1 or 0. Virus logs come from AntivirusDb, and its getInstance is called with the context
 * before each static access.
 */
package com.lenovo.safecenter.antivirus.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lenovo.safecenter.antivirus.db.AntivirusDb;
import com.lenovo.safecenter.antivirus.mode.VirusLog;
import com.lenovo.safecenter.utils.Const;
import com.tencent.tmsecure.module.update.UpdateInfo;

import java.util.List;

public final class AntivirusSettings{
	private Context context;
	private List<UpdateInfo> updateInfos = null;

    public AntivirusSettings(Context context)
    {
        this.context = context;
    }
    
    public final List<VirusLog> getVirusLogs() {
    	List<VirusLog> list = null;
    	AntivirusDb.getInstance(context);
    	list = AntivirusDb.getVirusLogs();
        return list;
    }

    public final boolean clearVirusLogs() {
       // True only when clearing finishes without an exception; a failure is printed and reported
       // as false.
       boolean result = false;

       try {
    	 AntivirusDb.getInstance(context);
         AntivirusDb.clearVirusLogs();
         result = true;
       } catch (Exception e) {
         e.printStackTrace();
       }
       return result;
    }
    
    public final boolean setAutoScanEnabled(boolean booleanValue) {
        Const.setAutoScanEnabled(booleanValue, context);
        // Always returns true, whatever happened inside Const.
        return true;
    }

	public final boolean setNetScanEnabled(boolean booleanValue) {
        // Stored as 1 or 0; commit() writes synchronously, but its result is ignored and true is
        // returned.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("netScan_switch", booleanValue ? 1 : 0).commit();
        return true;
    }

    public final boolean setWeeklyScanEnabled(boolean booleanValue)
    {
      PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("netScan_weekservice", booleanValue ? 1 : 0).commit();
      return true;
    }
    
    public final boolean isAutoScanEnabled()
    {
        return Const.isAutoScanEnabled(context);
    }

    public final boolean isNetScanEnabled()
    {
        // Defaults to 1, so the switch reads as enabled until 0 is stored; any stored value other
        // than 1 counts as disabled.
        int n = PreferenceManager.getDefaultSharedPreferences(context).getInt("netScan_switch", 1);
        return n == 1;
    }

    public final boolean isWeeklyScanEnabled() {
      // Same default of 1 as the net-scan flag, so weekly scanning stays on until it is turned
      // off.
      int n = PreferenceManager.getDefaultSharedPreferences(context).getInt("netScan_weekservice", 1);
      return n == 1;
    }
}
