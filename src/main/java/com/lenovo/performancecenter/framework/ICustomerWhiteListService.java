/*
 * Defines a one-call binder contract that returns the whitelist as a list of package names. A
 * caller turns an IBinder into the interface with Stub.asInterface. In the same process it gets
 * the service object itself; otherwise it gets a Proxy that writes the call into a Parcel, sends
 * it with transact and unpacks the reply. On the service side, Stub.onTransact checks the
 * interface token, calls the implementation and writes its list back.
 */
package com.lenovo.performancecenter.framework;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The binder interface through which other apps read the acceleration whitelist (the packages that
 * the user keeps running), as the AIDL compiler would write it.
 */
public interface ICustomerWhiteListService extends IInterface {
    List<String> getCustomerWhiteList() throws RemoteException;

    abstract class Stub extends Binder implements ICustomerWhiteListService {
        /**
         * Interface token that the proxy writes and onTransact checks; both sides must use the
         * same string or enforceInterface throws.
         */
        private static final String DESCRIPTOR = "com.lenovo.performancecenter.framework.ICustomerWhiteListService";
        static final int TRANSACTION_getCustomerWhiteList = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICustomerWhiteListService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local object means caller and service share the process, so no marshalling is
            // needed.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICustomerWhiteListService) {
                return (ICustomerWhiteListService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getCustomerWhiteList) {
                data.enforceInterface(DESCRIPTOR);
                List<String> result = getCustomerWhiteList();
                reply.writeNoException();
                reply.writeStringList(result);
                return true;
            }
            // Any other code, such as the framework's interface query, goes to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements ICustomerWhiteListService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public List<String> getCustomerWhiteList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getCustomerWhiteList, data, reply, 0);
                    // Rethrows an exception the service wrote with writeException, before the list
                    // is read.
                    reply.readException();
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
