/*
 * Holds the collector endpoint settings for the SDK. init reads the app manifest meta-data and
 * takes either a custom server address or the last server address cached in the "ServerUrl"
 * preferences. initUrls turns that base address into the post, joint, report, config, message and
 * didsync endpoints plus host and port. saveServerUrl replaces and persists the cached address
 * with its lifetime, which isCacheExpired checks against the save time. The getters fall back to
 * the default collector address when no URL was built, and init must run before saveServerUrl,
 * which needs the stored context.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.monitor.SdkLog;

import java.net.MalformedURLException;
import java.net.URL;

final class ReaperConfig {
	
	private String sdkVersion;
	private String serverUrl;
	private String host;
	private String postUrl;
	private String reportUrl;
	private String configUrl;
	private String didSyncUrl;
	private String jointUrl;
	private String messageUrl;
	private int port;
	private boolean forceUpdateConfig;
	/**
	 * Lifetime of the cached server address in seconds, checked by isCacheExpired; timestamp is
	 * the save time in milliseconds.
	 */
	private long ttl;
	private long timestamp;
	private Context context;
	
	protected String customServerUrl;
	private boolean customDispatch;
	private boolean testMode;
	
	public final void init(Context context){
	    try {
	        this.context = context;
	        PackageManager packageManager = context.getPackageManager();
	        ApplicationInfo app = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        
	        sdkVersion = "2.3";
	        // A non-empty custom server from the manifest wins; then no cached address is read and
	        // ttl and timestamp stay 0.
	        customServerUrl = app.metaData.getString("lenovo:customReaperServer");
	        if(customServerUrl != null && customServerUrl.length() > 0) {
	            initUrls(customServerUrl);
	        }else{
	            SharedPreferences serverPref =
	                    this.context.getSharedPreferences( "ServerUrl", 0 );
	            ttl = serverPref.getLong("TTL", 0);
	            // Missing preferences give ttl 0 and timestamp 0, so isCacheExpired reports
	            // expired right away.
	            serverUrl = serverPref.getString("Server","http://collector.example");
	            timestamp = serverPref.getLong("TIMESTAMP", 0);
	            initUrls(serverUrl);
	        }
	
	        // getBoolean yields false for absent keys; any exception in this block is logged by
	        // the catch below, and fields not yet assigned keep their defaults.
	        forceUpdateConfig = app.metaData.getBoolean("lenovo:forceUpdateConfig");
	        ServerConfigStorage.getInstance().setForceUpdate(forceUpdateConfig);
	        
	        testMode = app.metaData.getBoolean("lenovo:isTestMode");
	        SdkLog.setTestMode(testMode);
	        customDispatch = app.metaData.getBoolean("lenovo:isCustomDispatch");
	    } catch (Exception exception) {
	        SdkLog.logError("SDKConfig", exception.getMessage(), exception);
	    }
	}

    /**
     * 初始化私有化上传服务地址
     */
    public final void initUrls(String reaperServerUrl) {
        try {
            String mReaperServerUrl = reaperServerUrl;
            if (mReaperServerUrl.endsWith("/")) {
                mReaperServerUrl = mReaperServerUrl.substring(0, mReaperServerUrl.length() - 1);
            }
            // Parsing comes first, so a malformed address throws before any endpoint is assigned
            // and the earlier endpoints are kept.
            URL serverUrl = new URL(mReaperServerUrl);
            postUrl=  mReaperServerUrl + "/reaper/server/post2";
            jointUrl= mReaperServerUrl + "/reaper/server/joint2";
            reportUrl = mReaperServerUrl + "/reaper/server/report2";
            configUrl = mReaperServerUrl + "/reaper/server/config2";
            messageUrl = mReaperServerUrl + "/reaper/server/message2";
            didSyncUrl = mReaperServerUrl + "/reaper/server/didsync";
            
            host = serverUrl.getHost();
            port = (serverUrl.getPort() == -1) ? 80 : serverUrl.getPort();
            
            if ( SdkLog.isTestMode() ) {
                SdkLog.logInfo("SDKConfig", "reportWithCompressUrl: " + postUrl.toString());
                SdkLog.logInfo("SDKConfig", "reportJointUrl: " + jointUrl.toString());
                SdkLog.logInfo("SDKConfig", "reportUrl: " + reportUrl.toString());
                SdkLog.logInfo("SDKConfig", "configUrl: " + configUrl.toString());
                SdkLog.logInfo("SDKConfig", "didSyncUrl: " + didSyncUrl.toString());
            }
        } catch (MalformedURLException ex) {
            Log.e("SDKConfig", "initReportAndConfigurationUrl. " + ex.getMessage());
        }
    }
    
    public final boolean isCacheExpired(){
        long now = System.currentTimeMillis();
        // timestamp is in milliseconds and ttl in seconds, so the span is divided by 1000; saved
        // 10,000 ms ago with ttl 5 gives 10 > 5, expired.
        long timeSpan = (now - timestamp)/1000;
         
        return timeSpan > ttl;
    }
    
    public final void saveServerUrl(String url,long ttl){
        this.ttl = ttl;
        this.serverUrl= url;
        this.timestamp = System.currentTimeMillis();
        
        // In-memory endpoints change before the write, so they stay updated even if the commit
        // below fails.
        initUrls(serverUrl);
        
        SharedPreferences serverPref = this.context.getSharedPreferences( "ServerUrl", 0 );
        
        // commit writes synchronously and returns whether it succeeded, which chooses the log
        // message below.
        boolean succ = serverPref.edit()
                .putString("Server", url)
                .putLong("TTL", ttl)
                .putLong("TIMESTAMP", this.timestamp)
                .commit(); 
        
        if ( succ) {
            if ( SdkLog.isTestMode() )
                SdkLog.logDebug("SDKConfig", "ServerUrl Has Saved: " + url);
        } else {
            SdkLog.logWarn("SDKConfig", "ServerUrl Save Failed.");
        }
    }
	
	public final String getPostUrl(){
	    // Falls back to the default collector when initUrls never built this URL, and keeps that
	    // fallback for later calls.
	    if(postUrl==null){
	        postUrl="http://collector.example" + "/reaper/server/post2";
	    }
		return postUrl;
	}
	public final String getReportUrl(){
	    if(reportUrl==null){
	        reportUrl="http://collector.example" + "/reaper/server/report2";
	    }
		return reportUrl;
	}
	public final String getConfigUrl(){
	    if(configUrl==null){
	        configUrl="http://collector.example" + "/reaper/server/config2";
	    }
		return configUrl;
	}
	
	public final String getMessageUrl(){
		// Unlike the other getters, the fallback is not stored, so messageUrl stays null.
		return messageUrl==null?"http://collector.example" + "/reaper/server/message2":messageUrl;
	}
	
	public final String getDidSyncUrl() {
	    if(didSyncUrl==null){
	        didSyncUrl="http://collector.example" + "/reaper/server/didsync";
	    }
	    return didSyncUrl;
	}
	
	public final String getHost(){
		// Null until initUrls has parsed an address; no fallback is applied here.
		return host;
	}
	public final String getSdkVersion(){
		return sdkVersion;
	}
	
	public final boolean isCustomDispatch(){
	    return customDispatch;
	}
	public final String getCustomServerUrl() {
        return customServerUrl;
    }

}
