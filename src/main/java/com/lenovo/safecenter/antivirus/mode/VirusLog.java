/*
 * Maps one antivirus log entry to the OrmLite table viruslog, with the event text, time and icon
 * code as columns and a generated _id. The icon code also serves as the safe/danger state:
 * getState derives the state from eventicon and setState writes eventicon, so the state is stored
 * only through that column.
 */
package com.lenovo.safecenter.antivirus.mode;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;

import galdevio.database.TableUpgradeListener;

@DatabaseTable(tableName = "viruslog")
public class VirusLog implements TableUpgradeListener{


    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;
    @DatabaseField(columnName = "eventcontent")
    public String eventcontent;
    /**
     * Not annotated, so OrmLite never stores or loads logdate.
     */
    public String logdate;
    @DatabaseField(columnName = "eventtime")
    public String eventtime;//日期
    @DatabaseField(columnName = "eventicon")
    public String eventicon;

    private int mState;
    /**
     * Both table callbacks are empty, so creating or upgrading the table runs no extra work here.
     */
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource){}
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,int oldVersion, int newVersion) {}
    public final static int STATE_SAFE=0;
    public final static int STATE_DANGER=1;
    /**
     * Reads eventicon, not mState: "1" gives STATE_DANGER, while "0" and any other text give
     * STATE_SAFE.
     */
    public int getState() {
        int result=STATE_SAFE;
        if(eventicon.equals("0")){
            result=STATE_SAFE;
        }else if(eventicon.equals("1")){
            result=STATE_DANGER;
        }
        return result;
    }
    /**
     * A value other than STATE_SAFE or STATE_DANGER is kept in mState but leaves eventicon
     * unchanged.
     */
    public void setState(int state) {
        mState = state;
        if(mState == STATE_DANGER){
            eventicon = "1";
        }else if(mState == STATE_SAFE){
            eventicon = "0";
        }
    }
    public String getEventcontent() {
        return eventcontent;
    }
    public void setEventcontent(String eventcontent) {
        this.eventcontent = eventcontent;
    }
    public String getLogdate() {
        return logdate;
    }
    public void setLogdate(String logdate) {
        this.logdate = logdate;
    }
}
