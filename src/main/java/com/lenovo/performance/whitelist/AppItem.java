/*
 * Holds one installed app for the whitelist screen: its package name, a system/user flag, a
 * protection state and a suggestion mark, plus a label and icon added after construction.
 * WhiteListManager creates these with values 0 or 1 and sorts them, treating only 1 as set.
 */
package com.lenovo.performance.whitelist;

import android.graphics.Bitmap;

// 每个item的bean
public final class AppItem {
    private String packageName; // 包名
    private int flag;           // 标记是系统的还是用户安装的
    private int state;          // 标记是不是在whitelist中了

    private String appName;     // app Name
    private Bitmap appIcon;     // app Icon
    private int suggest;        // 是否被推荐

    public AppItem(String packageName, int flag, int state) {
        // Items start unsuggested; setSuggest marks them afterwards.
        this.suggest = 0;
        this.packageName = packageName;
        this.flag = flag;
        this.state = state;
    }
    public void setAppInfo(String name, Bitmap icon) {
        this.appName = name;
        this.appIcon = icon;
    }
    public void setSuggest(int suggest) {
        this.suggest = suggest;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getFlag() {
        return flag;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getAppName() {
        return appName;
    }

    public Bitmap getAppIcon() {
        return appIcon;
    }

    public int getSuggest() {
        return suggest;
    }
    
}
