/*
 * Holds the request URLs as a shared base URL plus fixed paths. Each getter concatenates baseUrl
 * with one path and adds nothing between them. Paths carry their own version segment (/1.0 or
 * /1.1), and some URLs end with '?' ready for a query string. HttpUtil.doGet appends its own '?',
 * so a URL meant for doGet should come from a getter that leaves it off, as
 * getNotificationBlacklistSyncUrl does.
 */
package zenderen.net.url;

/**
 * 
 * url配置
 */
public final class UrlConfig {
	/**
	 * Prefix of every URL. Each path begins with '/', so this value must not end with one, or the
	 * URLs would contain "//".
	 */
	private static String baseUrl = "http://sss.example/sss";
	
	
	/**
	 * Unlike the other paths, this one already ends in '?', so getReportNoUrl yields
	 * ".../1.0/reportno?" without adding anything.
	 */
	private static String reportNoPath = "/1.0/reportno?";
	private static String blackNoListSyncPath = "/1.0/blacknolistsync";
	private static String reportStealFeeSoftPath = "/1.0/reportstealfeesoft";
	private static String reportAccessUnderPath = "/1.0/reportaccessunder";
	private static String virusListSyncPath = "/1.0/viruslistsync";
	private static String smsLibCheckerPath = "/1.0/smslib/libsmschecker.z";
	private static String ruleStorePath = "/1.0/smslib/rulestore.z";
	private static String registPath = "/1.0/regist";
	/**
	 * Cloud-scan endpoints use the /1.1 segment. The segment is part of the stored string, not
	 * added by the getters.
	 */
	private static String virusCloudScanPath = "/1.1/viruscloudscan";
	private static String virusCloudScanSmpPath = "/1.1/viruscloudscansmp";
	private static String towerLocationPath = "/1.0/towerlocation";
	private static String towerLocationUrlPath = "/1.0/towerlocationurl";
	private static String locationUrlPath = "/1.0/locationurl";
	/**
	 * Has no version segment, giving ".../sss/pos" when combined.
	 */
	private static String posPath = "/pos";
	private static String ideaPath = "/1.0/idea";
	private static String reportTagNoPath = "/1.0/reporttagno";
	private static String tagNoListSyncPath = "/1.0/tagnolistsync";
	private static String virusListSyncShowPath = "/1.0/viruslistsyncshow";
	private static String backupPath = "/1.0/backup";
	private static String virusCloudGlobalPath = "/1.1/viruscloudglobal";
	private static String downHolidayImgPath = "/1.0/downholidayimg";
	private static String apkPermListSyncPath = "/1.0/apkpermlistsync";
	private static String uploadThiefPicPath = "/1.0/uploadthiefpic";
	private static String holidayImgSyncPath = "/1.0/holidayimgsync";
	private static String photoPath = "/photo";
	private static String getPhotoPath = "/1.0/getphoto";
	private static String guideSwitchPath = "/1.0/guideswitch";
	private static String blackUrlListSyncPath = "/1.0/blackurllistsync";
	private static String safePayApkListSyncPath = "/1.0/safepayapklistsync";
	private static String virusCountPath = "/1.0/viruscount";
	private static String virusCloud3rdPath = "/1.1/viruscloud3rd";
	private static String apkPermQueryPath = "/1.0/apkpermquery";
	private static String queryTagNoPath = "/1.0/querytagno";
	private static String adCloudScanPath = "/1.1/adcloudscan";
	private static String uninstallApkListPath = "/1.0/uninstallapklist";
	private static String reportAdPath = "/1.0/reportad";
	private static String whiteNoListSyncPath = "/1.1/whitenolistsync";
	private static String officialApkListSyncPath = "/1.0/officialapklistsync";
	private static String reportSmsPath = "/1.0/reportsms";
	private static String newsSyncPath = "/1.0/newssync";
	private static String reportAdTextPath = "/1.0/reportadtext";
	private static String queryTagOneNoPath = "/1.0/querytagoneno";
	private static String recoverySmsPath = "/1.0/recoverysms";
	private static String adCloudScan3rdPath = "/1.1/adcloudscan3rd";
	private static String whiteAdListSyncPath = "/1.0/whiteadlistsync";
	private static String rootCodeSyncPath = "/1.0/rootcodesync";
	/**
	 * Read by SyncFetcher through getNotificationBlacklistSyncUrl.
	 */
	private static String notificationBlacklistSyncPath = "/1.0/notificationblacklistsync";

    public static String getNotificationBlacklistSyncUrl() {
        return baseUrl + notificationBlacklistSyncPath;
    }

    public static String getReportNoUrl() {
        return baseUrl + reportNoPath;
    }

    public static String getReportStealFeeSoftUrl() {
        // The '?' is added here rather than stored in the path, producing
        // ".../1.0/reportstealfeesoft?".
        return baseUrl + reportStealFeeSoftPath + "?";
    }

    public static String getReportAccessUnderUrl() {
        // Same pattern as the previous getter: ".../1.0/reportaccessunder?" ends ready for a query
        // string.
        return baseUrl + reportAccessUnderPath + "?";
    }

    public static String getBlackUrlListSyncUrl() {
        // Returned without '?', in the form doGet expects.
        return baseUrl + blackUrlListSyncPath;
    }

    public static String getReportAdUrl() {
        return baseUrl + reportAdPath;
    }

    public static String getReportAdTextUrl() {
        return baseUrl + reportAdTextPath;
    }

    /**
     * Gives ".../1.0/blacknolistsync" with no trailing '?'.
     */
    public static String getBlackNoListSyncUrl() {
        return baseUrl + blackNoListSyncPath;
    }

    /**
     * Points at a ".z" resource under /1.0/smslib, returned as a plain URL with no query marker.
     */
    public static String getRuleStoreUrl() {
        return baseUrl + ruleStorePath;
    }

    /**
     * Gives ".../1.0/reportsms" with no trailing '?', like the other report getters except
     * reportno, reportstealfeesoft and reportaccessunder.
     */
    public static String getReportSmsUrl() {
        return baseUrl + reportSmsPath;
    }
}
