/*
 * Declares the SQLite helper for the dailytraffice.db file at schema version 1, holding the three
 * traffic tables that this package's DAOs read and write.
 */
package zenderen.modulelib.netmonitor.database;

import android.content.Context;

import galdevio.database.GaldevioSqliteOpenHelper;
import galdevio.database.TableUpgradeListener;

final class DailyTrafficDatabase extends GaldevioSqliteOpenHelper {

    /**
     * Entity classes whose tables share this one database file.
     */
    private final static Class<? extends TableUpgradeListener>[] tables
            = new Class[] {
            DailyTrafficHistoryStatsData.class,
            DailyNetAppTrafficStatsData.class,
            DailyTrafficStatsData.class
    };


    public DailyTrafficDatabase(Context context) {
        super(context, "dailytraffice.db", 1);
    }

    @Override
    public final Class<? extends TableUpgradeListener>[] getTableClasses() {
        return tables;
    }

}
