/*
 * Turns each service call into a Binder transaction to the remote process. Each method writes the
 * interface token and its arguments into a pooled Parcel and sends it synchronously with a fixed
 * transaction code. It then rethrows any exception the remote side wrote and reads an int reply,
 * where nonzero means true.
 */
package com.qihoo.appstore.zhushouhelper;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class ZhushouHelperProxy
  implements IZhushouHelperService
{
  private IBinder remote;
  
  ZhushouHelperProxy(IBinder binder)
  {
    this.remote = binder;
  }
  
  public IBinder asBinder()
  {
    return this.remote;
  }
  
  public boolean download(int type, String url, String packageName, String appName, String iconUrl, String versionCode, String extra, boolean silent, boolean autoStart)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.qihoo.appstore.zhushouhelper.IZhushouHelperService");
      data.writeInt(type);
      data.writeString(url);
      data.writeString(packageName);
      data.writeString(appName);
      data.writeString(iconUrl);
      data.writeString(versionCode);
      data.writeString(extra);
      // Booleans travel as ints 1 or 0; the write order here must match the stub's read order
      // exactly, or arguments are misread.
      data.writeInt(silent ? 1 : 0);
      data.writeInt(autoStart ? 1 : 0);
      this.remote.transact(1, data, reply, 0);
      reply.readException();
      return reply.readInt() != 0;
    }
    finally
    {
      // Both parcels go back to the pool even when transact or readException throws.
      reply.recycle();
      data.recycle();
    }
  }
  
  public boolean installForSilent(String packageName)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.qihoo.appstore.zhushouhelper.IZhushouHelperService");
      data.writeString(packageName);
      this.remote.transact(2, data, reply, 0);
      reply.readException();
      return reply.readInt() != 0;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
}
