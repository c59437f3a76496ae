/*
 * Declares the two calls the helper service offers across processes; each returns the service's
 * boolean answer or throws RemoteException when the transaction fails.
 */
package com.qihoo.appstore.zhushouhelper;

import android.os.IInterface;
import android.os.RemoteException;

public interface IZhushouHelperService
  extends IInterface
{
  boolean download(int type, String url, String packageName, String appName, String iconUrl, String versionCode, String extra, boolean silent, boolean autoStart)
    throws RemoteException;
  
  boolean installForSilent(String packageName)
    throws RemoteException;
}
