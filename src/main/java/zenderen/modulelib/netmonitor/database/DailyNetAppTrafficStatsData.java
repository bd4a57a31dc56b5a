/*
 * Maps one row of the net_apps_traffic table: an app's traffic total for a date and network type,
 * with a generated id and a uid. The packages sharing that uid are kept as one colon-joined
 * string, which the list, contains and append helpers read and extend. The DAO in this package
 * deletes rows by the uid column and writes them through save, so new rows are added and stored
 * rows overwritten.
 */
package zenderen.modulelib.netmonitor.database;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;
import java.util.List;

import galdevio.database.TableUpgradeListener;

@DatabaseTable(tableName = "net_apps_traffic")
public class DailyNetAppTrafficStatsData implements TableUpgradeListener {

    /**
     * Stays null until the database assigns the generated id on insert.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private Integer _id = null;
    public static final String COLUME_TRAFFIC = "traffic_total";
    @DatabaseField(columnName = COLUME_TRAFFIC)
    private long mTrafficTotal = 0;
    public static final String COLUME_DATE = "date";
    @DatabaseField(columnName = COLUME_DATE)
    private long mDate;
    public static final String COLUME_NET_TYPE = "net_type";
    @DatabaseField(columnName = COLUME_NET_TYPE)
    private String mNetworkType;
    public static final String COLUME_PKG_NAME = "pkgnames";
    @DatabaseField(columnName = COLUME_PKG_NAME)
    private String mContainsPackageNames;
    public static final String COLUME_USER_ID = "uid";
    @DatabaseField(columnName = COLUME_USER_ID)
    private int mUserId;

    public DailyNetAppTrafficStatsData() {
    }

    /**
     * Leaves the traffic total at 0, and makes the package argument the first entry of the joined
     * string that appandPackage later extends.
     */
    public DailyNetAppTrafficStatsData(long date, String netType, String pkg, int uid) {
        this();
        mDate = date;
        mNetworkType = netType;
        mContainsPackageNames = pkg;
        mUserId = uid;
    }

    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public int getId() {
        return _id;
    }

    public void setId(int _id) {
        this._id = _id;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long mDate) {
        this.mDate = mDate;
    }

    public String getNetworkType() {
        return mNetworkType;
    }

    public void setNetworkType(String mNetworkType) {
        this.mNetworkType = mNetworkType;
    }

    /**
     * Splits the joined string on colons, so "a:b" gives [a, b]; the list from Arrays.asList is
     * fixed-size, and null comes back when no package string is set.
     */
    public List<String> getContainedPackageList() {
        return mContainsPackageNames != null ? Arrays.asList(mContainsPackageNames.split(":")) : null;
    }

    public boolean containsPackage(String packageName) {
        // Runs String.contains on the raw joined string rather than on the split list, and gives
        // false when no string is stored.
        return mContainsPackageNames != null ? mContainsPackageNames.contains(packageName): false;
    }

    /**
     * Does nothing while the joined string or the name is null, so the first package must come
     * from the constructor or setContainsPackageNames; appending "b" to "a" gives "a:b", and a
     * name already present is appended again.
     */
    public void appandPackage(String packageName) {
        if (mContainsPackageNames != null && packageName != null) {
            mContainsPackageNames = mContainsPackageNames + ":" + packageName;
        }
    }

    public String getContainsPackageNames() {
        return mContainsPackageNames;
    }

    public void setContainsPackageNames(String mContainsPackageNames) {
        this.mContainsPackageNames = mContainsPackageNames;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int mUserId) {
        this.mUserId = mUserId;
    }

    public long getTrafficTotal() {
        return mTrafficTotal;
    }

    public void setTrafficTotal(long mTrafficTotal) {
        this.mTrafficTotal = mTrafficTotal;
    }

}
