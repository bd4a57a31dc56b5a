/*
 * Defines the binder interface of a remote task service. It can report whether a task runs, return
 * contact changes, start a backup, and register or unregister an IRemoteTaskCallback.
 * Stub.onTransact unpacks each call and writes its reply; Proxy packs the same calls through one
 * call helper. Codes run from FIRST_CALL_TRANSACTION to +4 in method order, and both sides must
 * keep that numbering and the same parcel layouts.
 */
package com.lenovo.leos.cloud.sync.remote.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The cloud-sync app's remote task service (its AIDL interface, in the form aidl generates).
 */
public interface IRemoteTaskService extends IInterface {

  boolean isTaskRunning() throws RemoteException;

  ContactChangeData getContactDiff() throws RemoteException;

  void startBackupTask() throws RemoteException;

  void registerCallback(IRemoteTaskCallback callback) throws RemoteException;

  void unregisterCallback(IRemoteTaskCallback callback) throws RemoteException;

  abstract class Stub extends Binder implements IRemoteTaskService {
    private static final String DESCRIPTOR =
        "com.lenovo.leos.cloud.sync.remote.aidl.IRemoteTaskService";
    /**
     * The codes are consecutive, which lets onTransact use one range check for all five.
     */
    static final int TRANSACTION_isTaskRunning = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_getContactDiff = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_startBackupTask = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 4;

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    public static IRemoteTaskService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface local = obj.queryLocalInterface(DESCRIPTOR);
      if (local instanceof IRemoteTaskService) {
        return (IRemoteTaskService) local;
      }
      return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      // Codes outside the five go to Binder before any interface token is checked.
      if (code < TRANSACTION_isTaskRunning || code > TRANSACTION_unregisterCallback) {
        return super.onTransact(code, data, reply, flags);
      }
      // One token check serves all five codes.
      data.enforceInterface(DESCRIPTOR);
      switch (code) {
        case TRANSACTION_isTaskRunning:
          boolean running = isTaskRunning();
          reply.writeNoException();
          // A boolean is sent as an int, 1 for true and 0 for false; Proxy reads any non-zero
          // value as true.
          reply.writeInt(running ? 1 : 0);
          return true;
        case TRANSACTION_getContactDiff:
          ContactChangeData diff = getContactDiff();
          reply.writeNoException();
          // A leading 1 or 0 marks whether a ContactChangeData follows, so a null result can
          // cross; Proxy reads the same marker.
          if (diff != null) {
            reply.writeInt(1);
            diff.writeToParcel(reply, 0);
          } else {
            reply.writeInt(0);
          }
          return true;
        case TRANSACTION_startBackupTask:
          startBackupTask();
          // The three void calls break to the shared writeNoException below.
          break;
        case TRANSACTION_registerCallback:
          // A null binder from the caller becomes a null callback, since asInterface returns null
          // for null.
          registerCallback(IRemoteTaskCallback.Stub.asInterface(data.readStrongBinder()));
          break;
        // After the range check, only unregisterCallback's code can reach default.
        default:
          unregisterCallback(IRemoteTaskCallback.Stub.asInterface(data.readStrongBinder()));
          break;
      }
      reply.writeNoException();
      return true;
    }

    private static class Proxy implements IRemoteTaskService {
      private final IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      /** Sends the call with an optional callback argument; returns the reply to read. */
      private Parcel call(int code, IRemoteTaskCallback callback, Parcel reply)
          throws RemoteException {
        // Only data is obtained and recycled here. reply belongs to the caller, which reads the
        // result from the same parcel that call returns and then recycles it.
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // Only the two callback methods carry an argument; the other calls send just the token.
          if (code == TRANSACTION_registerCallback || code == TRANSACTION_unregisterCallback) {
            // A null callback is sent as a null binder.
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          }
          remote.transact(code, data, reply, 0);
          reply.readException();
          return reply;
        } finally {
          data.recycle();
        }
      }

      @Override
      public boolean isTaskRunning() throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
          // readException in call has already consumed the reply's status, so the next int is the
          // result.
          return call(TRANSACTION_isTaskRunning, null, reply).readInt() != 0;
        } finally {
          reply.recycle();
        }
      }

      @Override
      public ContactChangeData getContactDiff() throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
          call(TRANSACTION_getContactDiff, null, reply);
          // A marker of 0 yields null without reading any further.
          return reply.readInt() != 0 ? ContactChangeData.CREATOR.createFromParcel(reply) : null;
        } finally {
          reply.recycle();
        }
      }

      @Override
      public void startBackupTask() throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
          call(TRANSACTION_startBackupTask, null, reply);
        } finally {
          reply.recycle();
        }
      }

      @Override
      public void registerCallback(IRemoteTaskCallback callback) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
          call(TRANSACTION_registerCallback, callback, reply);
        } finally {
          reply.recycle();
        }
      }

      @Override
      public void unregisterCallback(IRemoteTaskCallback callback) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
          call(TRANSACTION_unregisterCallback, callback, reply);
        } finally {
          reply.recycle();
        }
      }
    }
  }
}
