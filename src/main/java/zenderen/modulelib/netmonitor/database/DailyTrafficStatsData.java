/*
 * Maps the net_traffic table: one row per day start and network type, holding the day's traffic
 * total and a bar height derived from it. DailyTrafficStatsDao writes the height by raw SQL after
 * each save and reads rows by date and type.
 */
package zenderen.modulelib.netmonitor.database;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import galdevio.database.TableUpgradeListener;

@DatabaseTable(tableName = "net_traffic")
public class DailyTrafficStatsData implements TableUpgradeListener {

    /**
     * Must equal the annotation's tableName, since the DAO builds raw SELECT and UPDATE statements
     * from this constant.
     */
    public final static String TABLE_NAME = "net_traffic";

    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer _id = null;
    public final static String COLUME_TRAFFIC = "traffic_total";
    @DatabaseField(columnName = COLUME_TRAFFIC, defaultValue = "0")
    private long mTrafficTotal;
    public static final String COLUME_TRAFFIC_HEIGHT = "traffic_height";
    /**
     * Written by the DAO as traffic_total divided by the month's max for the type, times
     * heightScale, so for non-negative totals it runs from 0 to heightScale.
     */
    @DatabaseField(columnName = COLUME_TRAFFIC_HEIGHT, defaultValue = "0")
    private int mTrafficHeight;
    public static final String COLUME_DATE = "date";
    /**
     * Holds the day start in milliseconds; getTodayStats finds rows only by this exact value.
     */
    @DatabaseField(columnName = COLUME_DATE)
    private Long mDate;
    public static final String COLUME_NET_TYPE = "net_type";
    @DatabaseField(columnName = COLUME_NET_TYPE)
    private String mNetworkType;


    public DailyTrafficStatsData() {
    }

    /**
     * Traffic total and height keep their 0 defaults until set or rescaled on save.
     */
    public DailyTrafficStatsData(long date, String type) {
        this();
        this.mDate = date;
        this.mNetworkType = type;
    }

    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        this.mDate = date;
    }

    public String getNetworkType() {
        return mNetworkType;
    }

    public void setmNetworkType(String networkType) {
        this.mNetworkType = networkType;
    }

    public long getTrafficTotal() {
        return mTrafficTotal;
    }

    public void setTrafficTotal(long trafficTotal) {
        this.mTrafficTotal = trafficTotal;
    }

    public int getTrafficHeight() {
        return mTrafficHeight;
    }

    public void setTrafficHeight(int mTrafficHeight) {
        this.mTrafficHeight = mTrafficHeight;
    }
}
