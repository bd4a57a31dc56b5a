/*
 * Intercepts the iphonesubinfo service's device ID, ICC serial and subscriber ID requests.
 * getPermissionRequestInfo tags each of the three with its own request id for the permission
 * check, and onHookHappen supplies the reply when a hooked call is answered locally.
 */
package telephony;

import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.tmsecure.module.permission.IDummyService;
import com.tencent.tmsecure.module.permission.PermissionRequestInfo;

final class PhoneSubInfoStub extends IDummyService.Stub {
  public PhoneSubInfoStub(IDummyService.Stub stub) {
    super(stub);
    ReflectHelper.loadClass("com.android.internal.telephony.IPhoneSubInfo$Stub");
    // The transaction codes are looked up by field name in IPhoneSubInfo$Stub, so the class load
    // on the previous line must come first.
    this.deviceIdTransactionId = ReflectHelper.getStaticInt("TRANSACTION_getDeviceId", 1);
    this.iccSerialTransactionId = ReflectHelper.getStaticInt("TRANSACTION_getIccSerialNumber", 4);
    this.subscriberIdTransactionId = ReflectHelper.getStaticInt("TRANSACTION_getSubscriberId", 3);
  }

  @Override
  protected final PermissionRequestInfo getPermissionRequestInfo(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    PermissionRequestInfo info = null;
    // Any other code returns null, so no permission request is built for it.
    if ((code == deviceIdTransactionId) || (code == iccSerialTransactionId) || (code == subscriberIdTransactionId)) {
      info = new PermissionRequestInfo();
      if (code == deviceIdTransactionId) {
        info.mRid = 7;
      } else if (code == iccSerialTransactionId) {
        info.mRid = 6;
      } else if (code == subscriberIdTransactionId) {
        info.mRid = 8;
      }
    }
    return info;
  }

  @Override
  protected final String getServiceName() {
    return "iphonesubinfo";
  }

  @Override
  protected final boolean onHookHappen(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    // The reply has the shape of a normal string result: an empty exception header followed by a
    // fixed placeholder string in place of the real value.
    reply.writeNoException();
    reply.writeString("What are you fucking doing?");
    return true;
  }

  private int deviceIdTransactionId;
  private int iccSerialTransactionId;
  private int subscriberIdTransactionId;
}
