/*
 * Maps the history_traffic table, one row per uid, holding that app's last recorded mobile and
 * wifi byte totals. DailyTrafficHistoryDao loads a row by uid, builds one with zeros when none is
 * stored, and zeroes any counter larger than the latest total it is given before returning the
 * row.
 */
package zenderen.modulelib.netmonitor.database;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import galdevio.database.TableUpgradeListener;

@DatabaseTable(tableName = "history_traffic")
public class DailyTrafficHistoryStatsData implements TableUpgradeListener {

    public static final String COLUME_UID = "uid";
    /**
     * The uid itself is the primary key rather than a generated id, so findById(uid) reaches the
     * row directly and the table holds at most one row per uid.
     */
    @DatabaseField(columnName = COLUME_UID, id = true)
    private Integer mUserId;

    public static final String COLUME_MOBILE_HISTORY_TRAFFIC = "mobile_history";
    @DatabaseField(columnName = COLUME_MOBILE_HISTORY_TRAFFIC, defaultValue = "0")
    private long mMobileHistoryTraffic;

    public static final String COLUME_WIFI_HISTORY_TRAFFIC = "wifi_history";
    @DatabaseField(columnName = COLUME_WIFI_HISTORY_TRAFFIC, defaultValue = "0")
    private long mWifiHistoryTraffic;


    public DailyTrafficHistoryStatsData() {
    }

    /**
     * Sets all three fields directly; passing 0 and 0 gives the empty row used for a uid with no
     * stored history.
     */
    public DailyTrafficHistoryStatsData(int uid, long mobileHistoryTraffic, long wifiHistoryTraffic) {
        this.mUserId = uid;
        this.mMobileHistoryTraffic = mobileHistoryTraffic;
        this.mWifiHistoryTraffic = wifiHistoryTraffic;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int mUserId) {
        this.mUserId = mUserId;
    }

    public long getMobileHistoryTraffic() {
        return mMobileHistoryTraffic;
    }

    public void setMobileHistoryTraffic(long historyTraffic) {
        this.mMobileHistoryTraffic = historyTraffic;
    }

    public long getWifiHistoryTraffic() {
        return mWifiHistoryTraffic;
    }

    public void setWifiHistoryTraffic(long historyTraffic) {
        this.mWifiHistoryTraffic = historyTraffic;
    }

    /**
     * True when either counter is above zero; a row holding 0 and 0, as built for an unknown uid,
     * gives false.
     */
    public boolean hasTrafficData(){
        return mMobileHistoryTraffic > 0 || mWifiHistoryTraffic > 0;
    }

    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

}
