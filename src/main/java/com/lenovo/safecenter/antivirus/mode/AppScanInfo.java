/*
 * Holds one app's scan record: its identity (package, signing-certificate MD5, SHA-1, label, size,
 * version) and its scan results (path, virus name, description, APK type, threat type, scan flag).
 * Constructors fill either the identity set or the full result set. fillFromPackage completes an
 * object whose packageName is already set by querying the PackageManager through getPackageInfo2
 * and getSignatureMd5. Fields are public, so callers read and write them directly.
 */
package com.lenovo.safecenter.antivirus.mode;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.io.File;

import galdevio.utils.Md5Utils;

/**
 * 查毒信息
 */
public final class AppScanInfo{//实体

    public String packageName;
    public String certMd5;
    public String sha1;
    public String softName;
    public long fileSize;
    public String versionName;
    public int versionCode;

    public String filePath;
    public String virusName;
    public String description;
    public int apkType;
    public int threatType;
    public int scanFlag;

    /**
     * apkSize arrives as text and Long.parseLong turns it into a long, so "20480" gives fileSize
     * 20480, while a null or non-numeric value throws NumberFormatException.
     */
    public AppScanInfo(String packageName, String certMd5, String sha1,
                       String apkSize, String softName) {
        super();
        this.packageName = packageName;
        this.certMd5 = certMd5;
        this.sha1 = sha1;
        this.softName = softName;
        this.fileSize = Long.parseLong(apkSize);
    }

    public AppScanInfo(String description, String softName, String certMd5,
                       String filePath, String packageName, String versionName,
                       int apkType, int threatType, int versionCode,
                       String virusName, long apkSize) {
        super();
        this.description = description;
        this.softName = softName;
        this.certMd5 = certMd5;
        this.filePath = filePath;
        this.packageName = packageName;
        this.versionName = versionName;
        this.apkType = apkType;
        this.threatType = threatType;
        this.versionCode = versionCode;
        this.virusName = virusName;
        this.fileSize = apkSize;
    }

    public AppScanInfo() {
    }

    public AppScanInfo(String description) {
        super();
        this.description = description;
    }

    /**
     * Returns null when packageName is null or empty, or when the lookup throws for any reason,
     * such as an unknown package; GET_UNINSTALLED_PACKAGES also admits packages removed while
     * their data was kept.
     */
    public final PackageInfo getPackageInfo2(Context context) {
        if (TextUtils.isEmpty(this.packageName)) {
            return null;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(
                            this.packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return packageInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Does nothing when getPackageInfo2 returns null, so earlier field values stay; fileSize is
     * the length of the APK at sourceDir, which File.length reports as 0 if that path cannot be
     * read.
     */
    public final void fillFromPackage(Context context) {
        PackageManager packageManager = context
                .getPackageManager();
        PackageInfo packageInfo =getPackageInfo2(context);
        if (packageInfo != null){
            this.fileSize=new File(packageInfo.applicationInfo.sourceDir).length();
            this.versionName=packageInfo.versionName;
            this.versionCode=packageInfo.versionCode;
            this.softName=(String) packageInfo.applicationInfo.loadLabel(packageManager);
            this.certMd5=getSignatureMd5(context,this.packageName);
            // 仅未更新过的系统应用记为 1
            if (((packageInfo.applicationInfo.flags & 128) != 0) ||
                    ((packageInfo.applicationInfo.flags & 0x1) == 0)) {
                // Flag 128 is FLAG_UPDATED_SYSTEM_APP and 0x1 is FLAG_SYSTEM, so flags 0x81 give
                // 0, flags 0x1 give 1, and any non-system app gives 0.
                this.apkType=0;
            }else {
                this.apkType=1;
            }
        }
    }
    /**
     * Asks for signatures with flag 64 (GET_SIGNATURES) and hashes each one, but keeps only the
     * last hash, so two signatures yield the upper-cased MD5 of the second; an empty array gives
     * null, and a missing package fails before any hash, so null returns too.
     */
    private static String getSignatureMd5(Context context,String packageName) {
        String md5 = null;
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, 64).signatures;
            int count = signatures.length;
            for (int i = 0; ; i++) {
                if (i >= count){
                    String result = md5;
                    if (result != null){
                        result = result.toUpperCase();
                    }
                    return result;
                }
                md5 = Md5Utils.md5Hex(signatures[i].toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return md5;
        }
    }

}
