/*
 * Defines a two-method binder callback: onProgress with an int and onFinish with a String. Stub
 * receives calls and Proxy sends them. asInterface returns the local object when the binder lives
 * in this process and otherwise wraps it in a Proxy. Both sides must agree on the transaction
 * codes and on the layout: interface token first, then the single argument.
 */
package com.lenovo.leos.cloud.sync.remote.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The cloud-sync app's task callback (its AIDL interface, in the form aidl generates).
 */
public interface IRemoteTaskCallback extends IInterface {

  void onProgress(int id) throws RemoteException;

  void onFinish(String finishMessage) throws RemoteException;

  abstract class Stub extends Binder implements IRemoteTaskCallback {
    /**
     * Written as the token of every call and checked by enforceInterface, so both processes must
     * use the same string.
     */
    private static final String DESCRIPTOR =
        "com.lenovo.leos.cloud.sync.remote.aidl.IRemoteTaskCallback";
    static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_onFinish = IBinder.FIRST_CALL_TRANSACTION + 1;

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    public static IRemoteTaskCallback asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      // queryLocalInterface finds an object only in the process that attached it; in-process calls
      // then skip parceling.
      IInterface local = obj.queryLocalInterface(DESCRIPTOR);
      if (local instanceof IRemoteTaskCallback) {
        return (IRemoteTaskCallback) local;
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
      switch (code) {
        // INTERFACE_TRANSACTION is answered with the descriptor alone, without a token check.
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
        case TRANSACTION_onProgress:
          data.enforceInterface(DESCRIPTOR);
          onProgress(data.readInt());
          reply.writeNoException();
          return true;
        case TRANSACTION_onFinish:
          data.enforceInterface(DESCRIPTOR);
          onFinish(data.readString());
          reply.writeNoException();
          return true;
        // Unknown codes go to Binder's own handling, which decides the return value.
        default:
          return super.onTransact(code, data, reply, flags);
      }
    }

    private static class Proxy implements IRemoteTaskCallback {
      private final IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void onProgress(int id) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(id);
          // Flags 0 make the call wait for the reply; readException then rethrows an exception
          // written by the other side.
          remote.transact(TRANSACTION_onProgress, data, reply, 0);
          reply.readException();
        } finally {
          // Both parcels are returned to the pool even when transact throws.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void onFinish(String finishMessage) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(finishMessage);
          remote.transact(TRANSACTION_onFinish, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
