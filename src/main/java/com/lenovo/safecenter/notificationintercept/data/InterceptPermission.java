/*
 * Maps one row of intercept_permissions through ORMLite, tying a package name to a single integer
 * permission value. The unique pkgname column means a package has at most one stored permission.
 * Upgrades from versions 7, 8 or 9 discard all stored permissions and rebuild the table. Other
 * upgrades only create the table if it is missing.
 */
package com.lenovo.safecenter.notificationintercept.data;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;
import galdevio.database.TableUpgradeListener;

import java.sql.SQLException;

@DatabaseTable(tableName = "intercept_permissions")
public class InterceptPermission implements TableUpgradeListener {
    @DatabaseField(columnName = "_id", generatedId = true)
    private int _id;
    @DatabaseField(columnName = "pkgname", unique = true)
    private String pkgname;
    @DatabaseField(columnName = "permission")
    private int permission;
    public int get_id() {
        return _id;
    }
    public void set_id(int _id) {
        this._id = _id;
    }
    public String getPkgname() {
        return pkgname;
    }
    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }
    public int getPermission() {
        return permission;
    }
    public void setPermission(int permission) {
        this.permission = permission;
    }
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
            int newVersion) {
        try {
            // Dropping with true as the last argument means an absent table does not raise, and
            // the create call below runs either way. For example, 8 to 12 ends with an empty
            // table, while 10 to 12 keeps every row.
            if (oldVersion == 7 || oldVersion == 8 || oldVersion == 9) {
                TableUtils.dropTable(connectionSource,
                        InterceptPermission.class, true);
            }
            TableUtils.createTableIfNotExists(connectionSource, InterceptPermission.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
