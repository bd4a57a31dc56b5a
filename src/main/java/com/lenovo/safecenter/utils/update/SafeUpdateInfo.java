/*
 * Immutable record of one update offer: channel key, version name and code, update description,
 * download URL, APK file name, file size, package name and package id. All values are fixed in the
 * constructor, and the class has no setters.
 */
package com.lenovo.safecenter.utils.update;

public final class SafeUpdateInfo {

    private String channelKey;
    private String versionName;
    private String versionCode;
    private String updateDesc;
    private String url;
    private String apkName;
    private long fileSize;
    private String packageName;
    private String packageId;

    /**
     * Stores each argument exactly as given, with no null or range checks. Only fileSize, a
     * primitive long, can never be null.
     */
    public SafeUpdateInfo(String pchannelKey, String pversionName, String pversionCode, String pupdateDesc,
                                   String purl, String papkName, long pfileSize, String ppackageName,String ppackageId) {
        super();
        this.channelKey = pchannelKey;
        this.versionName = pversionName;
        this.versionCode = pversionCode;
        this.updateDesc = pupdateDesc;
        this.url = purl;
        this.apkName = papkName;
        this.fileSize = pfileSize;
        this.packageName = ppackageName;
        this.packageId = ppackageId;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageId(){
        return packageId;
    }

    public String getChannelKey() {
        return channelKey;
    }

    public String getUrl() {
        return url;
    }

    public String getApkName() {
        return apkName;
    }

    /**
     * Returned as stored, so a caller formatting it gets whatever unit the constructor was given.
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * The text covers seven of the nine fields; packageName and packageId are not included.
     */
    @Override
    public String toString() {
        return "ZendeRenUpdateInfo [channelKey=" + channelKey + ", versionName="
                + versionName + ", versionCode=" + versionCode
                + ", updateDesc=" + updateDesc + ", url=" + url + ", apkName="
                + apkName + ", fileSize=" + fileSize + "]";
    }

}
