/*
 * Builds and runs a shell script of iptables rules that cut mobile-data output for the application
 * uids stored in the "system info" preferences, and assembles the list of internet-capable apps
 * from which those uids are picked. getApps reads the saved "selected uids" to mark entries as
 * selected, and runScript reads the same string to emit one DROP rule per uid. The script goes to
 * a private file whose path is handed to CMDHelper.socketClient, and that call's boolean is the
 * result.
 */
package com.lenovo.safecenter.database;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.support.AppInfo;
import com.lenovo.safecenter.support.CMDHelper;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OperateApp
{
	public static final String PREFS_NAME = "DroidWallPrefs";
	public static final String PREF_MODE = "BlockMode";
	public static final String PREF_PASSWORD = "Password";
	public static final String PREF_ENABLED = "Enabled";
	public static final String PREF_ALLOWEDUIDS = "AllowedUids";
	/**
	 * Script name under the app's private files directory; each run overwrites it.
	 */
	private static final String EXEFILE = "nac.sh";
	/**
	 * Number of selected uids, set by getApps: the count of ';'-separated entries, or 0 when none
	 * are saved.
	 */
	public static int count = 0;
	/**
	 * Exceptions from building or showing the dialog are printed and swallowed, so callers never
	 * see a failure.
	 */
	public static void alert(Context ctx,int titleID, String msg)
	{
		try
		{
			new CustomDialog.DialogBuilder(ctx)
					.setNeutralButton(R.string.ok, null).setMessage(msg).setTitle(titleID)
					.setIcon(android.R.drawable.ic_dialog_alert).show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Returns false only for a null context; otherwise returns whatever socketClient reports for
	 * the written script.
	 */
	public static boolean runScript(Context ctx, boolean enabled)
	{
		if(ctx==null) return false;
		String command ="";
		command += "#####\n";
		command += "#!/sbin/ash\n";
		FileOutputStream file=null;
		boolean result = true;
		// Mode 0 opens the file private and truncated, so no rules from an earlier run remain.
		try{ file = ctx.openFileOutput(EXEFILE,0);}catch(FileNotFoundException e1){e1.printStackTrace();}
		SharedPreferences prefs = ctx.getSharedPreferences("system info",0);
		String allUid = prefs.getString("selected uids", "");
		// "".split(";") yields one empty element, so the length check below cannot detect an empty
		// setting; the equals("") test does.
		String[] temp = allUid.split(";");
		// Disabling flushes OUTPUT and restores an ACCEPT policy, then writes and runs the script
		// at once.
		if (!enabled) {
			command += "iptables -F OUTPUT\n";
			command += "iptables -P OUTPUT ACCEPT\n";
			try
			{
				file.write(command.getBytes());
				file.close();
			}
			catch (IOException e)
			{
			}
			result = CMDHelper.socketClient(ctx.getFileStreamPath(EXEFILE).getPath());
			return result;

		} else {
			command += "iptables -F OUTPUT\n";
			// With no saved uids, enabling only flushes OUTPUT. For "10012;10034" it accepts
			// loopback and wlan0 traffic and appends two DROP rules, one per uid, for the mobile
			// interface.
			if(!allUid.equals("")&&temp.length>0)
			{
				command += "iptables -P OUTPUT ACCEPT\n";
				command += "iptables -A OUTPUT -o lo -j ACCEPT\n";
				command += "iptables -A OUTPUT -o wlan0 -j ACCEPT\n";
				// This product value selects ppp0 as the mobile interface; every other product
				// uses rmnet0.
				if(Build.PRODUCT.equals("apollo_td"))
				{
					for(String s : temp)
					{
						command += "iptables -A OUTPUT -o ppp0 -m owner --uid-owner " + s + " -j DROP\n";
					}
				}
				else
				{
					for(String s : temp)
					{
						command += "iptables -A OUTPUT -o rmnet0 -m owner --uid-owner " + s + " -j DROP\n";
					}
				}
			}
		}
		try
		{
			file.write(command.getBytes());
			file.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		result = CMDHelper.socketClient(ctx.getFileStreamPath(EXEFILE).getPath());
		return result;
	}
	public static ArrayList<AppInfo> getApps(Context ctx)
	{
		Set<String> defaultApp = new HashSet<String>();
		Set<Integer> uids = new HashSet<Integer>();
        Map<Integer,String> multiApp = new HashMap<Integer,String>();
		Map<Integer,AppInfo> apps = new HashMap<Integer, AppInfo>();

		// A uid that any of these labels maps to is dropped from the result entirely, including
		// any other packages sharing that uid.
		defaultApp.add(ctx.getString(R.string.app_medsto));
		defaultApp.add(ctx.getString(R.string.app_bac));
		defaultApp.add(ctx.getString(R.string.app_rec));
		defaultApp.add(ctx.getString(R.string.app_calsto));
		defaultApp.add(ctx.getString(R.string.app_dev));
		defaultApp.add(ctx.getString(R.string.app_billing));
		defaultApp.add(ctx.getString(R.string.app_cert));
		defaultApp.add(ctx.getString(R.string.app_blue));
		defaultApp.add(ctx.getString(R.string.app_mes));
		defaultApp.add(ctx.getString(R.string.safecenter));
		defaultApp.add(ctx.getString(R.string.app_tts));
		defaultApp.add(ctx.getString(R.string.app_dia));
		defaultApp.add(ctx.getString(R.string.app_home));
		defaultApp.add(ctx.getString(R.string.app_setting));
		defaultApp.add(ctx.getString(R.string.app_mobAP));
		defaultApp.add(ctx.getString(R.string.app_waper));
		defaultApp.add(ctx.getString(R.string.app_pushCM));
		defaultApp.add(ctx.getString(R.string.app_pack));
		defaultApp.add(ctx.getString(R.string.app_box));
		defaultApp.add(ctx.getString(R.string.app_accont));
		
		// A synthetic entry for the media uid is seeded first, so packages sharing that uid pass
		// the filter below even without the INTERNET permission.
		AppInfo app = new AppInfo();
		app.uid = Process.getUidForName("media");
		app.name = ctx.getString(R.string.media);
		SharedPreferences prefs = ctx.getSharedPreferences("system info",0);
		String allUid = prefs.getString("selected uids", "");
		String[] uids_tmp = allUid.split(";");
		if(!allUid.equals("")&&uids_tmp.length>0)
		{
			for(String uid : uids_tmp)
			{
				// Each entry must be a decimal integer; Integer.parseInt throws on anything else.
				count = uids_tmp.length;
				uids.add(Integer.parseInt(uid));
			}
		}
		else count = 0;
		app.selected = (uids.contains(app.uid)?1:0);
		PackageManager pkgmanager = ctx.getPackageManager();
        Editor editor = prefs.edit();
		List<ApplicationInfo> intapp = pkgmanager.getInstalledApplications(0);
        // Stay 0 when no installed label matches; they are saved to preferences at the end.
        int uid_pushEngine = 0,uid_push = 0,uid_home = 0,uid_weath = 0;
		app.icon = pkgmanager.getDefaultActivityIcon();
		apps.put(app.uid, app);
		for(ApplicationInfo appinfo : intapp)
		{
			// A checkPermission result of 0 is PackageManager.PERMISSION_GRANTED.
			if (apps.containsKey(appinfo.uid) || pkgmanager.checkPermission("android.permission.INTERNET", appinfo.packageName) == 0)
			{
				String name = pkgmanager.getApplicationLabel(appinfo).toString();
                if(name.equals(ctx.getString(R.string.app_pushCM)))
                 uid_pushEngine = appinfo.uid;
                else if (name.equals(ctx.getString(R.string.app_push)))
                 uid_push = appinfo.uid;
                else if(name.equals(ctx.getString(R.string.app_home)))
                 uid_home = appinfo.uid;
                else if(name.equals(ctx.getString(R.string.app_weath)))
                 uid_weath = appinfo.uid;
				if(defaultApp.contains(name)) multiApp.put(appinfo.uid, name);
				else
				{
					// Packages with an already excluded uid are skipped, so no entry is re-created
					// for it.
					if(!multiApp.containsKey(appinfo.uid))
					{
						if(!apps.containsKey(appinfo.uid))
						{
							AppInfo app1 = new AppInfo();
							app1.packageName = appinfo.packageName;
							app1.name = name;
							app1.uid = appinfo.uid;
							app1.appType = "internet";
							app1.icon = appinfo.loadIcon(pkgmanager);
							if(uids.contains(app1.uid))	app1.selected = 1;
							apps.put(app1.uid, app1);
						}
						else
						{
							// A second package on the same uid appends its label after a comma,
							// marking the entry as shared.
							AppInfo app1 = new AppInfo();
							app1 = apps.get(appinfo.uid);
							app1.name += ",";
							app1.name += name;
							apps.remove(appinfo.uid);
							apps.put(app1.uid, app1);
						}
					}
				}
			}
		}
		// Removal runs after the loop so default apps met late still remove entries created
		// earlier for their uid.
		for(int uid : multiApp.keySet())
		{
			apps.remove(uid);
		}

        ContentResolver resolver = ctx.getContentResolver();
        Uri uri = Uri.parse("content://com.lenovo.safecenter.providers/trustapp");
        ArrayList<AppInfo> datas = new ArrayList<AppInfo>();
        Iterator<AppInfo> iter = apps.values().iterator();
        while(iter.hasNext()){
            AppInfo app_temp = iter.next();
            // Entries with a comma in the name cover several packages and are left out, as are
            // packages the trust provider flags.
            if(!app_temp.name.contains(",")&&!isTrustApp(resolver,uri,app_temp.packageName)){
                datas.add(app_temp);
            }
        }

        // commit writes synchronously, so the values are in place when getApps returns.
        editor.putInt("push content manger uid", uid_pushEngine);
        editor.putInt("push engine uid",uid_push);
        editor.putInt("home uid", uid_home);
        editor.putInt("weather uid", uid_weath);
        editor.commit();
		return datas;
	}

    /**
     * Returns true only when the first matching provider row has trusted equal to 1; no row means
     * not trusted.
     */
    private static boolean isTrustApp(ContentResolver resolver, Uri uri, String packageName){
        // a missing package name is matched as the text "null"
        Cursor cursor = resolver.query(uri,new String[]{"trusted"},"packagename = ?",new String[]{String.valueOf(packageName)},null);
        try {
            if(cursor.moveToFirst()){
                return  cursor.getInt(0) == 1;
            }
            return false;
        } finally {
            cursor.close();
        }
    }
}
