/*
 * Watches the SMS content provider and, on each change, reads the newest message on a background
 * thread. If the message came from the number saved for traffic correction and is newer than the
 * saved correction time, its sender and body are broadcast to this app's own package. The saved
 * number and the auto-correct flag are then reset so that later messages no longer match.
 */
package zenderen.modulelib.netmonitor.sms;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

/**
 * 监听短信
 */
public final class SmsObserver extends ContentObserver {
    private Context context;

    public SmsObserver(Context context, Handler h) {
        super(h);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Each change starts a new thread; readLatestSms is synchronized, so overlapping reads run
        // one after another.
        new Thread(new Runnable() {
            @Override
            public void run() {

                readLatestSms(context);

            }
        }).start();
    }

    /**
     * Appending limit 1 to the sort order reads only the highest _id, the most recently inserted
     * message. A null or empty cursor skips the check.
     */
    public synchronized void readLatestSms(Context context) {
        Log.i("ReceiveSendSMS" , "onChange");
        Cursor cur = context.getContentResolver().query(
                Uri.parse("content://sms"), null, null, null, "_id desc limit 1");
        if (cur != null && cur.moveToFirst()) {
            StringBuilder sb = new StringBuilder();


            int nameColumn = cur.getColumnIndex("_id");
            int _id = cur.getInt(nameColumn);
            sb.append("_id=").append(_id);

            nameColumn = cur.getColumnIndex("thread_id");
            _id = cur.getInt(nameColumn);
            sb.append("thread_id=").append(_id);

            nameColumn = cur.getColumnIndex("address");
            String _add = cur.getString(nameColumn);
            sb.append(",address=").append(_add);

            nameColumn = cur.getColumnIndex("body");
            String _body = cur.getString(nameColumn);
            sb.append(";body=").append(_body);

            nameColumn = cur.getColumnIndex("date");
            long v_long = cur.getLong(nameColumn);
            sb.append(";time=").append(v_long);

            nameColumn = cur.getColumnIndex("type");
            _id = cur.getInt(nameColumn);
            sb.append(";type=").append(_id);

            NetPreferences mPreferences = NetPreferences.create(context);
            String phoneNumber = mPreferences.getTrafficCorrectNumber();
            Log.i("TrafficCorrectPlugin", "phoneNumber =" + phoneNumber);
            // Only a strictly newer message counts: with a saved time of 5000, a message dated
            // 5000 is ignored and one dated 5001 is sent.
            if(!TextUtils.isEmpty(_add) && _add.equals(phoneNumber)
                    && v_long > mPreferences.getTrafficCorrectTime()) {
                Log.i("TrafficCorrectPlugin", "touch send" + phoneNumber);
                Intent intent = new Intent();
                intent.setAction("com.lenovo.safecenter.net.traffic.correct");
                // setPackage limits delivery to receivers in this app.
                intent.setPackage(context.getPackageName());
                intent.putExtra("number", _add);
                intent.putExtra("content", _body);
                context.sendBroadcast(intent);

                // Overwriting the saved number means no later sender matches, so each saved number
                // triggers at most one broadcast.
                mPreferences.setTrafficCorrectNumber("error");
                mPreferences.setTrafficAutoCorrect(false);
                Log.i("TrafficCorrectPlugin", "touch send @@!!!! editer");
            }
        }
        if (cur != null) {
            cur.close();
        }
    }

}
