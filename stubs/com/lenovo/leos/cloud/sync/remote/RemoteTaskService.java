package com.lenovo.leos.cloud.sync.remote;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.lenovo.leos.cloud.sync.remote.aidl.ContactChangeData;
import com.lenovo.leos.cloud.sync.remote.aidl.IRemoteTaskCallback;
import com.lenovo.leos.cloud.sync.remote.aidl.IRemoteTaskService;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the cloud-sync app's remote task service (action
 * com.lenovo.leos.cloud.sync.remoteTaskService), which lives in another app. Its own state is the
 * contact list of its last backup (raw contact id -> version); the diff compares that with the
 * contacts provider, and a backup task takes a new snapshot and reports to the callbacks.
 */
public class RemoteTaskService extends Service {
  private final RemoteCallbackList<IRemoteTaskCallback> callbacks =
      new RemoteCallbackList<IRemoteTaskCallback>();
  private volatile boolean running;

  private final IRemoteTaskService.Stub binder = new IRemoteTaskService.Stub() {
    @Override
    public boolean isTaskRunning() {
      return running;
    }

    @Override
    public ContactChangeData getContactDiff() {
      Map<String, ?> backedUp = backup().getAll();
      Map<String, Integer> now = readContacts();
      int add = 0;
      int diff = 0;
      for (Map.Entry<String, Integer> contact : now.entrySet()) {
        Object version = backedUp.get(contact.getKey());
        if (version == null) {
          add++;
        } else if (!version.equals(contact.getValue())) {
          diff++;
        }
      }
      int del = 0;
      for (String id : backedUp.keySet()) {
        if (!now.containsKey(id)) {
          del++;
        }
      }
      Parcel parcel = Parcel.obtain();
      try {
        int[] fields = {ContactChangeData.RESULT_OK, add, diff, del, 0, 0, 0};
        for (int field : fields) {
          parcel.writeInt(field);
        }
        parcel.setDataPosition(0);
        return new ContactChangeData(parcel);
      } finally {
        parcel.recycle();
      }
    }

    @Override
    public void startBackupTask() {
      running = true;
      new Thread("cloud-backup") {
        @Override
        public void run() {
          Map<String, Integer> now = readContacts();
          SharedPreferences.Editor editor = backup().edit().clear();
          for (Map.Entry<String, Integer> contact : now.entrySet()) {
            editor.putInt(contact.getKey(), contact.getValue());
          }
          editor.commit();
          running = false;
          int n = callbacks.beginBroadcast();
          for (int i = 0; i < n; i++) {
            try {
              callbacks.getBroadcastItem(i).onProgress(now.size());
              callbacks.getBroadcastItem(i).onFinish(now.size() + " contacts backed up");
            } catch (RemoteException e) {
              // the caller went away; RemoteCallbackList drops it
            }
          }
          callbacks.finishBroadcast();
        }
      }.start();
    }

    @Override
    public void registerCallback(IRemoteTaskCallback callback) {
      callbacks.register(callback);
    }

    @Override
    public void unregisterCallback(IRemoteTaskCallback callback) {
      callbacks.unregister(callback);
    }
  };

  private SharedPreferences backup() {
    return getSharedPreferences("cloud_sync_backup", MODE_PRIVATE);
  }

  private Map<String, Integer> readContacts() {
    Map<String, Integer> contacts = new HashMap<String, Integer>();
    Cursor cursor = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
        new String[] {ContactsContract.RawContacts._ID, ContactsContract.RawContacts.VERSION},
        ContactsContract.RawContacts.DELETED + "=0", null, null);
    if (cursor != null) {
      while (cursor.moveToNext()) {
        contacts.put(cursor.getString(0), cursor.getInt(1));
      }
      cursor.close();
    }
    return contacts;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }
}
