/*
 * Asks the system phone service over raw binder whether the phone is idle. A lazily created
 * singleton holds the phone service binder and the transaction code, so both are looked up once
 * and reused by every isIdle call.
 */
package telephony;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class PhoneIdleChecker {

	public static PhoneIdleChecker getInstance() {
		  if (instance == null)
		    instance = new PhoneIdleChecker();
		  return instance;
		}

		public final boolean isIdle() {
		  boolean result = false;
		  Parcel data = Parcel.obtain();
		  Parcel reply = Parcel.obtain();
		  try {
		    // The interface token must lead the request so the service's interface check passes;
		    // after the exception header, a nonzero int in the reply means idle.
		    data.writeInterfaceToken(phoneBinder.getInterfaceDescriptor());
		    phoneBinder.transact(isIdleTransactionId, data, reply, 0);
		    reply.readException();
		    result = reply.readInt() != 0;
		  } catch (RemoteException e) {
		    e.printStackTrace();
		  } finally {
		    data.recycle();
		    reply.recycle();
		  }
		  return result;
		}

		private PhoneIdleChecker() {
		  this.isIdleTransactionId = 10;
		  this.phoneBinder = ServiceHelper.getService("phone");
		  ReflectHelper.loadClass("com.android.internal.telephony.ITelephony$Stub");
		  // loadClass runs first because getStaticInt is given only a field name, not a class.
		  this.isIdleTransactionId = ReflectHelper.getStaticInt("TRANSACTION_isIdle", this.isIdleTransactionId);
		}

		private static PhoneIdleChecker instance;
		private int isIdleTransactionId;
		private IBinder phoneBinder;
}
