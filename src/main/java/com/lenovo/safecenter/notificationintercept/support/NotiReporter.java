/*
 * Reports the ad text of one notification for a package. It builds a one-element JSON array
 * holding the app's label, package name, version, and an "adtext" array that wraps mObject. It
 * posts that array through NetReporter.report on channel 0. Only the Context constructor sets
 * packageManager, and send needs it.
 */
package com.lenovo.safecenter.notificationintercept.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class NotiReporter extends NetReporter implements ReportSender {

    private Context context;

    public NotiReporter() {
    }

    public NotiReporter(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    private PackageManager packageManager;


    /**
     * Returns true only on HTTP 200. An uninstalled package or a JSON failure returns false
     * without sending anything.
     */
    @Override
    public final boolean send(String pkg, Object mObject) {

        boolean result = false;
        try {
            JSONArray array = new JSONArray();
            JSONObject json = new JSONObject();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkg, 0);

            json.put("appname", applicationInfo.loadLabel(packageManager));
            json.put("packagename", pkg);
            PackageInfo packageInfo = packageManager.getPackageInfo(pkg, 0);
            String versionName = packageInfo.versionName;
            if (versionName == null) {
                versionName = "";
            }
            json.put("appversion", versionName);
            JSONArray textArray = new JSONArray();
            // mObject goes in as given, so a String text becomes a one-item array such as
            // ["text"].
            textArray.put(mObject);

            json.put("adtext", textArray);
            array.put(json);
            String s = "ReportNoti Json == " + array.toString();

            result = report(0, array);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
