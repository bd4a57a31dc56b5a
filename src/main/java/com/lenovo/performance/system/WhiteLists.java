/*
 * Builds package-name lists that decide which apps the cleaner leaves alone. Each call returns a
 * fresh ArrayList; the fixed names are added in code, and some lists also take in the current
 * input methods and home screens through AppQuery. RunningAppManager uses the core list for
 * launchable packages and the not-kill list for packages that have no launcher activity.
 */
package com.lenovo.performance.system;

import android.content.Context;

import java.util.ArrayList;

/**
 * Cleaner maintains different whitelist for different usage.
 *
 */
public final class WhiteLists {

    /**
     * Gets the core white list.
     *
     * @param context the context
     * @return the core white list
     */
    public static ArrayList<String> getCoreWhiteList(Context context) {
        ArrayList<String> coreWhiteLists = new ArrayList<String>();
        // The calling app's own package is always first, so the cleaner never lists itself.
        coreWhiteLists.add(context.getPackageName());
        coreWhiteLists.add("com.lenovo.magicplus");
        return coreWhiteLists;
    }

    /**
     * Gets the highlevel white list.
     *
     * @param context the context
     * @return the highlevel white list
     */
    public static ArrayList<String> getHighLevelWhiteList(Context context) {
    	// Combines a fixed list of names with the installed input methods and home screens; the
    	// result can hold duplicates, for instance when a fixed name is also an input method.
    	ArrayList<String> res = new ArrayList<String>();
    	ArrayList<String> highLevelWhiteList = new ArrayList<String>();
    	//safecenter
        highLevelWhiteList.add("com.lenovo.safecenter");
        highLevelWhiteList.add("com.lenovo.safecenter.hd");
        highLevelWhiteList.add("com.lenovo.magicplus");
        highLevelWhiteList.add("com.lenovo.safecenter.plugin");
        highLevelWhiteList.add("com.lenovo.safebox");
        highLevelWhiteList.add("com.lenovo.leos.cloud.sync");
        //battery
        highLevelWhiteList.add("com.lenovo.safe.powercenter");
        highLevelWhiteList.add("com.lenovo.safe.powercenter.hd");
        highLevelWhiteList.add("com.lenovo.powercenter");
        
        //feedback
        highLevelWhiteList.add("com.lenovo.feedback");
        highLevelWhiteList.add("com.lenovo.feedback2.client");
        highLevelWhiteList.add("com.lenovo.leplus");
        
        //systemapp upgrade
        highLevelWhiteList.add("com.lenovo.meplus.mepluscore");
        highLevelWhiteList.add("com.lenovo.ota");
        //settings
        highLevelWhiteList.add("com.android.stk");
        highLevelWhiteList.add("com.android.stk2");
        highLevelWhiteList.add("com.android.settings");
        //download
        highLevelWhiteList.add("com.android.providers.downloads.ui");
        //music
        highLevelWhiteList.add("com.android.music");
        highLevelWhiteList.add("com.duomi.android");
        highLevelWhiteList.add("com.duomi.androidarizona");
        highLevelWhiteList.add("com.change.unlock");
        //clock and calendar
        highLevelWhiteList.add("com.android.clock");
        highLevelWhiteList.add("com.android.deskclock");
        highLevelWhiteList.add("com.google.android.calendar");
        highLevelWhiteList.add("com.lenovo.app.Calendar");
        highLevelWhiteList.add("com.lenovo.deskclock");
        highLevelWhiteList.add("com.lenovomobile.deskclock");
        highLevelWhiteList.add("com.lenovo.worldtimewidget");
        highLevelWhiteList.add("com.lenovo.android.LenovoSinaWeather");
        //im
        highLevelWhiteList.add("com.tencent.mobileqq");
        highLevelWhiteList.add("com.tencent.android.pad");
        highLevelWhiteList.add("com.tencent.qq");
        highLevelWhiteList.add("com.tencent.minihd.qq");
        highLevelWhiteList.add("com.tencent.mm");
        highLevelWhiteList.add("com.sina.weibo");
        //weather 
        highLevelWhiteList.add("sina.mobile.tianqitong");
        //FM
        highLevelWhiteList.add("cn.kuwo.player");
        highLevelWhiteList.add("com.lenovo.fm");

        highLevelWhiteList.add("com.kugou.android");
        highLevelWhiteList.add("com.baidu.BaiduMap");
        //Alarm
        highLevelWhiteList.add("com.zdworks.android.zdclock");
        
        res.addAll(highLevelWhiteList);
        
        // The input methods come first and the home screens after them, in the order AppQuery
        // returns them.
        ArrayList<String> launcherAndIME = new ArrayList<String>();
        AppQuery appQuery = new AppQuery(context);
        launcherAndIME.addAll(appQuery.getInputMethodPackages());
        launcherAndIME.addAll(appQuery.getHomePackages());
        if (launcherAndIME.contains("com.lbe.security")) {
        	// remove(Object) drops only the first occurrence, so the name is removed from the
        	// input-method part when it appears there and otherwise from the home-screen part.
        	launcherAndIME.remove("com.lbe.security");
        }
        res.addAll(launcherAndIME);
        
        return res;
    }

    /**
     * Gets the white list which should not kill.
     *
     * @param context the context
     * @return the default white list which will not be killed.
     */
    public static ArrayList<String> getNotKillWhiteList(Context context) {
        // Applied to packages without launcher activities, which is why system providers, speech
        // and accessibility services and similar background packages appear here.
        ArrayList<String> mWhiteListNotKill = new ArrayList<String>();
        AppQuery appQuery = new AppQuery(context);
        mWhiteListNotKill.add("com.lenovo.safecenter.plugin");// Lenovo's
        mWhiteListNotKill.add("com.lenovo.safebox");
        mWhiteListNotKill.add("com.lenovo.safecenterwidget");
        mWhiteListNotKill.add("com.snowl.memorywidget");
        mWhiteListNotKill.add("com.android.stk");// Android's
        mWhiteListNotKill.add("com.android.stk2");
        mWhiteListNotKill.add("android");
        mWhiteListNotKill.add("com.android.defcontainer");
        mWhiteListNotKill.add("com.android.providers.drm");
        mWhiteListNotKill.add("com.android.providers.media");
        mWhiteListNotKill.add("com.android.providers.downloads");
        mWhiteListNotKill.add("com.android.bluetooth");
        mWhiteListNotKill.add("com.android.providers.downloads.ui");
        mWhiteListNotKill.add("com.android.clock");// AlarmClock, don't kill
                                                   // its process.
        mWhiteListNotKill.add("com.android.deskclock");
        mWhiteListNotKill.add("com.lenovo.leos.widgets.weather");
        mWhiteListNotKill.add("com.lenovomobile.deskclock");
        mWhiteListNotKill.add("com.lenovo.worldtimewidget");
        mWhiteListNotKill.add("com.android.dolbymobileaudioeffect");
        mWhiteListNotKill.add("com.dolby.dolbymobileaudioeffectcontrolpanel");
        mWhiteListNotKill.add("com.google.android.marvin.talkback");
        mWhiteListNotKill.add("com.svox.pico");// text-to-speech(tts)
        //weather
        mWhiteListNotKill.add("com.lenovo.android.LenovoSinaWeather");
        //live wallpaper
        mWhiteListNotKill.add("com.vlife.lenovo.wallpaper");
        mWhiteListNotKill.add("com.sec.android.app.callsetting");
        // add hidden packages: input methods and home screens
        mWhiteListNotKill.addAll(appQuery.getInputMethodPackages());
        mWhiteListNotKill.addAll(appQuery.getHomePackages());
        return mWhiteListNotKill;
    }
    
    /**
     * Gets the cloud white list.
     *
     * @return the cloud white list
     */
    public static ArrayList<String> getCloudWhiteList() {
        // A fixed two-name list; it does not depend on a Context.
        ArrayList<String> cloudWhiteLists = new ArrayList<String>();
        cloudWhiteLists.add("com.lenovo.leos.cloud.sync");
        cloudWhiteLists.add("com.lenovo.leos.appstore");
        return cloudWhiteLists;
    }

    /**
     * Gets the safe center white list.
     *
     * @return the safe center white list
     */
    public static ArrayList<String> getSafeCenterWhiteList() {
        // A fixed list of six names, also built without a Context.
        ArrayList<String> safeCenterWhiteLists = new ArrayList<String>();
        safeCenterWhiteLists.add("com.lenovo.safebox");
        safeCenterWhiteLists.add("com.lenovo.safecenter.plugin");
        safeCenterWhiteLists.add("com.lenovo.kidmode");
        safeCenterWhiteLists.add("com.lenovo.safecenterwidget");
        safeCenterWhiteLists.add("com.lenovo.safecenter.lite.boot");
        safeCenterWhiteLists.add("com.lenovo.ideafriend");
        
        return safeCenterWhiteLists;
    }
}
