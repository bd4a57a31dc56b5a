/*
 * Maps one row of report_app through ORMLite: a generated id, a unique package name, an integer
 * adtype and an integer reported flag, so each package has at most one row. Its upgrade rule only
 * ever adds the table, so existing rows are kept across schema changes.
 */
package com.lenovo.safecenter.notificationintercept.data;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;
import galdevio.database.TableUpgradeListener;

import java.sql.SQLException;

@DatabaseTable(tableName = "report_app")
public class AppReportBean implements TableUpgradeListener{
    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "pkgname", unique = true)
    private String pkgname;
    @DatabaseField(columnName = "adtype")
    private int adtype;
    @DatabaseField(columnName = "reported")
    private int reported;
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getPkgname() {
        return pkgname;
    }
    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }
    public int getAdtype() {
        return adtype;
    }
    public void setAdtype(int adtype) {
        this.adtype = adtype;
    }
    public int getReported() {
        return reported;
    }
    public void setReported(int reported) {
        this.reported = reported;
    }
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

    }
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
            int newVersion) {
        try {
            // Both version numbers are ignored: the table is created when absent and left
            // untouched otherwise. Any upgrade, for example 11 to 12, therefore keeps all stored
            // rows, and an SQLException is printed and not rethrown.
            TableUtils.createTableIfNotExists(connectionSource,
                    AppReportBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
}
