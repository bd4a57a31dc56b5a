/*
 * Gives the SDK one entry point for app, device, server and session settings by holding one
 * instance of each config object and forwarding every call to it. init must run before any other
 * method except getContext, because the config fields stay null until then. Device identity is
 * read once in init and can then be reconciled or assigned through DeviceConfig. Server URLs can
 * be replaced later through setServerUrl or setServerUrlWithTtl.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;

public final class ConfigManager {

    private final Context context;

    private AppConfig appConfig;
    private DeviceConfig deviceConfig;
    private ReaperConfig serverConfig;
    private StringPair sessionConfig;

    public ConfigManager(Context context) {
        this.context = context;
    }

    /**
     * Each call builds fresh objects, so calling init again discards all earlier state, including
     * a device id set by assignDeviceId. AppConfig and DeviceConfig read the context at this
     * point, so the values they hold reflect the package, locale and permissions at the time of
     * this call.
     */
    public final void init() {
        appConfig = new AppConfig();
        deviceConfig = new DeviceConfig();
        serverConfig = new ReaperConfig();
        sessionConfig = new StringPair();

        appConfig.load(context);
        deviceConfig.load(context);
        serverConfig.init(context);
    }

    public final void setServerUrl(String customHost) {
        serverConfig.initUrls(customHost);
    }

    public final boolean isServerReady() {
        return serverConfig.isCacheExpired();

    }

    public final Context getContext() {
        return context;
    }

    public final String getVersionName() {
        return appConfig.getVersionName();
    }

    public final int getVersionCode() {
        return appConfig.getVersionCode();
    }

    public final String getApplicationToken() {
        return appConfig.getApplicationToken();
    }

    public final String getChannel() {
        return appConfig.getChannel();
    }

    public final String getScreenSize() {
        return deviceConfig.getScreenSize();
    }

    public final String getHardwareId() {
        return deviceConfig.getHardwareId();
    }

    public final void reconcileDeviceId(String fromSettings, String fromStorage) {
        deviceConfig.reconcileDeviceId(fromSettings, fromStorage);
    }

    public final void assignDeviceId(String custom) {
        deviceConfig.assignDeviceId(custom);
    }

    public final String getUuid() {
        return deviceConfig.getUuid();
    }

    public final String getOsVersion() {
        return deviceConfig.getOsVersion();
    }

    /**
     * Language and country come from the default locale at load time and are lower-cased, so en_US
     * gives "en" here and "us" from getCountry.
     */
    public final String getLanguage() {
        return deviceConfig.getLanguage2();
    }

    public final String getCountry() {
        return deviceConfig.getCountry2();
    }

    public final String getModel() {
        return deviceConfig.getModel();
    }

    public final String getCustomDeviceId() {
        return deviceConfig.getCustomDeviceId();
    }

    public final String getSubscriberId() {
        return deviceConfig.getSubscriberId();
    }

    /**
     * Both WRITE_EXTERNAL_STORAGE and WRITE_SETTINGS must have been granted. The check runs once
     * in DeviceConfig.load, so permissions granted later are not seen until init runs again.
     */
    public final boolean hasAllPermissions() {
        return deviceConfig.hasAllPermissions();
    }

    public final boolean canWriteStorage() {
        return deviceConfig.canWriteStorage();
    }

    public final String getManufacturer() {
        return deviceConfig.getManufacturer();
    }

    public final boolean isServerEnabled() {
        return serverConfig.isCustomDispatch();
    }

    public final String getServerUrl() {
        return serverConfig.getPostUrl();
    }

    public final String getUploadUrl() {
        return serverConfig.getReportUrl();
    }

    public final String getMetaUrl() {
        return serverConfig.getConfigUrl();
    }

    public final String getConfigUrl() {
        return serverConfig.getMessageUrl();
    }

    public final String getHeartbeatUrl() {
        return serverConfig.getDidSyncUrl();
    }

    public final String getStatsUrl() {
        return serverConfig.getHost();
    }

    public final String getErrorUrl() {
        return serverConfig.getSdkVersion();
    }

    public final String getLogUrl() {
        return serverConfig.getCustomServerUrl();
    }

    public final void setServerUrlWithTtl(String customDispatch, long customTimeToLive) {
        serverConfig.saveServerUrl(customDispatch, customTimeToLive);
    }

    public final String getSessionId() {
        return sessionConfig.getFirst();
    }

    public final String getSessionToken() {
        return sessionConfig.getSecond();
    }
}
