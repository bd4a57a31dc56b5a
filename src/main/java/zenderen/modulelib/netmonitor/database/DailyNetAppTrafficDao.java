package zenderen.modulelib.netmonitor.database;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

import galdevio.database.dao.BaseDao;

/**
 * DAO for per-app daily traffic rows.
 */
public final class DailyNetAppTrafficDao extends BaseDao<DailyNetAppTrafficStatsData,
        Integer, DailyTrafficDatabase> {
    public DailyNetAppTrafficDao(Context context) {
        super(context, DailyTrafficDatabase.class, DailyNetAppTrafficStatsData.class);
    }

    /**
     * Delete a specific app
     */
    public final int deleteByUid(int uid) {
        // Returns the number of rows deleted, or 0 when the delete fails.
        int result = 0;
        try {
            DeleteBuilder<DailyNetAppTrafficStatsData, Integer> deleteBuilder = getDao().deleteBuilder();
            deleteBuilder.where().eq(DailyNetAppTrafficStatsData.COLUME_USER_ID, uid);
            result = deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes the row, adding it when it is not stored yet: the counters hand in new rows too.
     */
    @Override
    public final int update(DailyNetAppTrafficStatsData data) {
        return save(data);
    }
}
