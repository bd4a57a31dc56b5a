/*
 * Stands in for the phone service binder, picking out call, dial, cell location and neighboring
 * cell requests. The constructor reads the transaction codes from ITelephony$Stub and puts the
 * Context found in the original phone binder's mApp field into HookerBase, where
 * PhoneHooker.sendHookAction reads it back. getPermissionRequestInfo describes an intercepted
 * request, and onHookHappen writes a substitute reply.
 */
package telephony;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.tmsecure.module.permission.IDummyService;
import com.tencent.tmsecure.module.permission.PermissionRequestInfo;

import java.lang.reflect.Field;

final class PhoneTelephonyStub  extends IDummyService.Stub {
  public PhoneTelephonyStub() {
    ReflectHelper.loadClass("com.android.internal.telephony.ITelephony$Stub");
    this.callTransactionId = ReflectHelper.getStaticInt("TRANSACTION_call", 1);
    this.dialTransactionId = ReflectHelper.getStaticInt("TRANSACTION_dial", 2);
    this.cellLocationTransactionId = ReflectHelper.getStaticInt("TRANSACTION_getCellLocation", 26);
    this.neighboringCellTransactionId = ReflectHelper.getStaticInt("TRANSACTION_getNeighboringCellInfo", 27);

    // The original binder is used because the context lives in its private mApp field; if the
    // reflection fails, the stack trace is printed and no context is set.
    IBinder binder = ServiceHelper.getOriginalService("phone");
    Class clazz = binder.getClass();
    try {
      Field appField = clazz.getDeclaredField("mApp");
      appField.setAccessible(true);
      Context context = (Context)appField.get(binder);
      HookerBase.setContext(context);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected final boolean execTransactForOwn(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    return super.execTransactForOwn(code, data, reply, flags);
  }

  @Override
  protected final PermissionRequestInfo getPermissionRequestInfo(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    PermissionRequestInfo info = null;
    if ((code == callTransactionId) || (code == dialTransactionId)) {
      // enforceInterface consumes the interface token, so the next readString returns the first
      // argument of call or dial; that string becomes the only element of mInfo1.
      data.enforceInterface(getInterfaceDescriptor());
      String str = data.readString();
      info = new PermissionRequestInfo();
      info.mRid = 0;
      String[] array = new String[1];
      (info.mInfo1 = array)[0] = str;
    } else if ((code == cellLocationTransactionId) || (code == neighboringCellTransactionId)) {
      info = new PermissionRequestInfo();
      // getCellLocation maps to 10 and getNeighboringCellInfo to 11; codes outside these four
      // return null.
      info.mRid = ((code == cellLocationTransactionId) ? 10 : 11);
    }
    return info;
  }

  @Override
  protected final String getServiceName() {
    return "phone";
  }

  @Override
  protected final boolean onHookHappen(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    // Each branch writes what the caller's proxy reads: call and dial get only the no-exception
    // header, cell location gets an int 0, and neighboring cells get a null list marker. Any other
    // code also returns true with nothing written.
    if ((code == callTransactionId) || (code == dialTransactionId)) {
      reply.writeNoException();
    } else if (code == cellLocationTransactionId) {
      reply.writeNoException();
      reply.writeInt(0);
    } else if (code == neighboringCellTransactionId) {
      reply.writeNoException();
      reply.writeTypedList(null);
    }
    return true;
  }

  private int callTransactionId;
  private int dialTransactionId;
  private int cellLocationTransactionId;
  private int neighboringCellTransactionId;
}
