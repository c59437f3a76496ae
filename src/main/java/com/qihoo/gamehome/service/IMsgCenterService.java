/*
 * Binder interface of the message service through which clients add or remove callbacks; register
 * reports whether the callback was added.
 */
package com.qihoo.gamehome.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMsgCenterService extends IInterface {
	public boolean register(IMsgCenterCallback callback) throws RemoteException;
	public void unregister(IMsgCenterCallback callback) throws RemoteException;
}
