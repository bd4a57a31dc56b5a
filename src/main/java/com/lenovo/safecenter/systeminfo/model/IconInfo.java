package com.lenovo.safecenter.systeminfo.model;

/**
 * One row of the device information list: an icon and its lines of text.
 */
public class IconInfo {
    private int iconRes;
    private String info;

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
