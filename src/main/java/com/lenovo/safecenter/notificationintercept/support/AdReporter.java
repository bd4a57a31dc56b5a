/*
 * Builds a JSON ad report for one package and posts it through NetReporter.report on channel 1.
 * send adds device fields from TelephonyManager and Build. It then reads the package's stored app
 * record through a content provider query, rescans and stores the package when no record exists,
 * and turns each record into a JSON object whose label and version come from PackageManager. Only
 * the Context constructor sets context, telephony and packageManager, and every step of send uses
 * them.
 */
package com.lenovo.safecenter.notificationintercept.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lenovo.safecenter.antivirus.db.AntivirusDb;
import com.lenovo.safecenter.antivirus.scan.ScanFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class AdReporter extends NetReporter implements ReportSender {

    private Context context;
    TelephonyManager telephony;
    PackageManager packageManager;

    public AdReporter() {
    }

    public AdReporter(Context context) {
        this.context = context;
        this.telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.packageManager = context.getPackageManager();
    }


    /**
     * Returns true only when the POST gets HTTP 200; a JSONException is logged and gives false.
     * mObject is unboxed as an Integer ad type, so any other object type fails the cast, and that
     * exception is not caught here.
     */
    @Override
    public final boolean send(String pkg, Object mObject) {
        boolean result = false;

        int type = (Integer)mObject;

        try {
            JSONObject json = new JSONObject();
            json.put("devicefamily", "lephone");
            json.put("devicetype", "imei");
            // getDeviceId can return null, for example on a device without telephony, so the
            // literal "N/A" is sent in its place.
            if (telephony.getDeviceId() == null) {
                json.put("deviceid", "N/A");
            } else {
                json.put("deviceid", telephony.getDeviceId());
            }
            json.put("devicevendor", Build.MANUFACTURER);
            // The map pairs the package with its ad type: queryAppInfos uses the keys as selection
            // arguments and the values to fill each row's adType.
            Map<String, Integer> map = new HashMap<String, Integer>();
            map.put(pkg, type);
            List<AppAdInfo> infos = queryAppInfos(context, map);
            // A null result, meaning the provider returned no cursor, skips the rescan and leads
            // to an empty "ad" array.
            if (infos != null && infos.isEmpty()) {
                // an app that was on the phone before the security app has no app info until a
                // full scan: the install scan's one-app scan records it, as for an app installed later
                AntivirusDb.getInstance(context).insertOrUpdateAppInfo(ScanFactory.create().scanPackage(pkg));
                infos = queryAppInfos(context, map);
            }

            // Null or empty infos still produce an empty array, and the report is sent anyway.
            JSONArray array = buildAdArray(infos);
            json.put("ad", array);
            String s = " ReportAD Json == " + json.toString();
            // Channel 1 makes NetReporter use the ad URL and the "ad" form parameter.
            result = report(1, json);
        } catch (JSONException e) {
            Log.e("NotiReport", " JSONException !!! " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Builds one object per record. A record whose package is no longer installed, or whose JSON
     * fails, is logged and left out, so three records with one uninstalled give a two-entry array.
     */
    private JSONArray buildAdArray(List<AppAdInfo> appInfo) {
        JSONArray array = new JSONArray();
        if (appInfo == null || appInfo.size() == 0) {
            return array;
        }
        for (AppAdInfo entity : appInfo) {
            try {
                JSONObject json = new JSONObject();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(entity.packageName, 0);
                json.put("appname", applicationInfo.loadLabel(packageManager));
                PackageInfo packageInfo = packageManager.getPackageInfo(entity.packageName, 0);
                String versionName = packageInfo.versionName;
                // The manifest may declare no versionName, and in that case an empty string is
                // sent.
                if (versionName == null) {
                    versionName = "";
                }
                json.put("appversion", versionName);

                // A stored sha1 equal to "preload", in any letter case, goes out as an empty
                // string; every other value is sent as stored.
                if (!"preload".equalsIgnoreCase(entity.getSha1())) {
                    json.put("packagesha1", entity.getSha1());
                } else {
                    json.put("packagesha1", "");
                }
                json.put("packagename", entity.getPackageName());
                json.put("certmd5", entity.getCertMd5());
                json.put("filesize", entity.getFileSize());
                // The ad type is the Integer that send received, copied into every record by
                // queryAppInfos.
                json.put("adtype", entity.getAdType());
                array.put(json);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("NotiReport", " getAppInfoArray NameNotFoundException " + e.getMessage());
                e.printStackTrace();
            } catch (JSONException e) {
                Log.e("NotiReport", " getAppInfoArray JSONException " + e.getMessage());
                e.printStackTrace();
            }
        }
        String s = "getAppInfoArray array == " + array.toString();
        return array;
    }


    /**
     * With a null map it queries every row. Otherwise it selects rows whose pkgname is one of the
     * map's keys. It returns null when the provider gives no cursor, and otherwise a list that may
     * be empty.
     */
    private List<AppAdInfo> queryAppInfos(Context context, Map<String, Integer> inPkgs) {
        Cursor cursor = null;
        List<AppAdInfo> result = null;
        try {
            if (inPkgs == null) {
                cursor = context.getContentResolver().query(Uri.parse("content://com.lenovo.antivirus.AppinfoProvider/appinfo"), null, null, null, null);
            } else {
                Set<String> key = inPkgs.keySet();
                String[] selects = new String[key.size()];
                key.toArray(selects);

                StringBuilder sb = new StringBuilder();
                // There is one placeholder per key: the first "?", then ",?" for each further key,
                // so three keys give "?,?,?".
                sb.append("?");
                for (int i = 1; i < selects.length; i++) {
                    sb.append(",?");
                }
                cursor = context.getContentResolver().query(Uri.parse("content://com.lenovo.antivirus.AppinfoProvider/appinfo"),
                        null,
                        " pkgname in (" + sb.toString() + ")",
                        selects,
                        null);
            }

            if (cursor != null) {
                result = new ArrayList<AppAdInfo>();
                while (cursor.moveToNext()) {
                    AppAdInfo entity = new AppAdInfo();
                    String pkg = cursor.getString(cursor.getColumnIndex("pkgname"));
                    entity.setPackageName(pkg);
                    entity.setCertMd5(cursor.getString(cursor.getColumnIndex("md5")));
                    entity.setAppName(cursor.getString(cursor.getColumnIndex("appname")));
                    entity.setSha1(cursor.getString(cursor.getColumnIndex("sha1")));
                    entity.setFileSize(cursor.getString(cursor.getColumnIndex("filesize")));

                    // The row's pkgname is one of the selected keys, so the lookup finds the ad
                    // type passed in.
                    entity.setAdType(inPkgs.get(pkg));

                    result.add(entity);
                }
            } else {
                return null;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // whatever was collected before the failure is still returned
            return result;
        } finally {
            // Runs on every path, including both returns and the catch, so the cursor is always
            // closed.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

    }

    /**
     * Holds one provider row plus the ad type. appName is stored but has no getter, so
     * buildAdArray takes the label from PackageManager.
     */
    final class AppAdInfo {
        private String packageName;
        private String certMd5;
        private String sha1;
        private String appName;
        private int adType;
        private String fileSize;

        public final String getPackageName() {
            return packageName;
        }

        public final void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public final String getCertMd5() {
            return certMd5;
        }

        public final void setCertMd5(String certMd5) {
            this.certMd5 = certMd5;
        }

        public final String getSha1() {
            return sha1;
        }

        public final void setSha1(String sha1) {
            this.sha1 = sha1;
        }

        public final void setAppName(String appname) {
            this.appName = appname;
        }

        public final int getAdType() {
            return adType;
        }

        public final void setAdType(int adType) {
            this.adType = adType;
        }

        public final String getFileSize() {
            return fileSize;
        }

        public final void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }
    }
}
