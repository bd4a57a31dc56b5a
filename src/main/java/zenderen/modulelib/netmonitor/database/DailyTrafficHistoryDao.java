package zenderen.modulelib.netmonitor.database;

import android.content.Context;

import java.sql.SQLException;

import galdevio.database.dao.BaseDao;

public final class DailyTrafficHistoryDao extends BaseDao<DailyTrafficHistoryStatsData,
        Integer, DailyTrafficDatabase> {

    public DailyTrafficHistoryDao(Context context) {
        super(context, DailyTrafficDatabase.class, DailyTrafficHistoryStatsData.class);
    }


        /*
     * get a app history traffic data; a stored value larger than the latest total is reset to 0.
     */
    public final DailyTrafficHistoryStatsData getOrResetHistory(int uid,
                                                                long lastestTotalMobileBytes, long lastestTotalWifiBytes)
            throws SQLException {
        // A UID with no row starts at zero; the new object is returned unsaved.
        DailyTrafficHistoryStatsData trafficHistoryData = findById(uid);

        if (trafficHistoryData == null) {
            trafficHistoryData = new DailyTrafficHistoryStatsData(uid, 0, 0);
        }

        // -1 means the latest total is unknown, so that figure is left as is. Example: stored
        // 5000, latest 3000, so the stored value becomes 0.
        if (lastestTotalMobileBytes != -1) {
            if (trafficHistoryData.getMobileHistoryTraffic() > lastestTotalMobileBytes) {
                trafficHistoryData.setMobileHistoryTraffic(0);
            }
        }

        if (lastestTotalWifiBytes != -1) {
            if (trafficHistoryData.getWifiHistoryTraffic() > lastestTotalWifiBytes) {
                trafficHistoryData.setWifiHistoryTraffic(0);
            }
        }

        // Resets are not written back; the caller must save the result.
        return trafficHistoryData;
    }

    /**
     * Writes the row, adding it when it is not stored yet: the counters hand in new rows too.
     */
    @Override
    public final int update(DailyTrafficHistoryStatsData data) {
        return save(data);
    }
}
