/*
 * Maps one row of report_record through ORMLite, pairing a package name with a content string
 * under a generated id. pkgname has no unique constraint, so the same package may appear in many
 * rows.
 */
package com.lenovo.safecenter.notificationintercept.data;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;
import galdevio.database.TableUpgradeListener;

import java.sql.SQLException;

@DatabaseTable(tableName = "report_record")
public class NotiReportBean implements TableUpgradeListener{
    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "pkgname")
    private String pkgname;
    @DatabaseField(columnName = "content")
    private String content;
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
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

    }
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
            int newVersion) {
        try {
            // The version numbers are ignored and the table is only created when absent, so rows
            // already stored survive every upgrade; an SQLException is printed and not rethrown.
            TableUtils.createTableIfNotExists(connectionSource,
                    NotiReportBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
