/*
 * Service-side base for the helper interface: a concrete subclass supplies download and
 * installForSilent, and onTransact decodes incoming parcels into those calls. asInterface lets
 * callers use the same interface whether the binder lives in their own process or another.
 */
package com.qihoo.appstore.zhushouhelper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ZhushouHelperStub
  extends Binder
  implements IZhushouHelperService
{
  public static IZhushouHelperService asInterface(IBinder binder)
  {
    if (binder == null) {
      return null;
    }
    // A binder from the same process yields its local object directly, so no parceling happens;
    // any other binder is wrapped in a proxy.
    IInterface iin = binder.queryLocalInterface("com.qihoo.appstore.zhushouhelper.IZhushouHelperService");
    if ((iin != null) && ((iin instanceof IZhushouHelperService))) {
      return (IZhushouHelperService)iin;
    }
    return new ZhushouHelperProxy(binder);
  }
  
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    boolean result;
    // Codes 1 and 2 must match the proxy's transact codes.
    switch (code)
    {
    // Unknown codes fall back to Binder's default handling.
    default: 
      return super.onTransact(code, data, reply, flags);
    case 1: 
      // enforceInterface rejects a parcel whose token names a different interface before any
      // argument is read.
      data.enforceInterface("com.qihoo.appstore.zhushouhelper.IZhushouHelperService");
      result = download(data.readInt(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readInt() != 0, data.readInt() != 0);
      reply.writeNoException();
      reply.writeInt(result ? 1 : 0);
      return true;
    case 2: 
      data.enforceInterface("com.qihoo.appstore.zhushouhelper.IZhushouHelperService");
      result = installForSilent(data.readString());
      reply.writeNoException();
      reply.writeInt(result ? 1 : 0);
      return true;
    // Answers a request for the interface descriptor without calling any method.
    case INTERFACE_TRANSACTION: 
      reply.writeString("com.qihoo.appstore.zhushouhelper.IZhushouHelperService");
      return true;
    }
  }
}
