/*
 * Receiving side of the callback interface. Subclasses implement onMessage, and onTransact unpacks
 * the type written by MsgCenterCallbackProxy and calls it. asInterface wraps a binder from another
 * process in that proxy.
 */
package com.qihoo.gamehome.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MsgCenterCallbackStub extends Binder implements
		IMsgCenterCallback {

	static final int TRANSACTION_onMessage = IBinder.FIRST_CALL_TRANSACTION;
	static final String DESCRIPTOR = "com.qihoo.gamehome.service.IMsgCenterCallback";

	public static IMsgCenterCallback asInterface(IBinder obj) {
		IMsgCenterCallback ret = null;
		if (obj == null) {
			ret = null;
		} else {
			// A binder that returns a local IMsgCenterCallback for DESCRIPTOR is used directly;
			// any other binder gets a proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IMsgCenterCallback) {
				ret = (IMsgCenterCallback) iin;
			} else {
				ret = new MsgCenterCallbackProxy(obj);
			}
		}
		return ret;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		boolean result = true;
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			break;
		case TRANSACTION_onMessage:
			// Rejects a transaction whose interface token differs from DESCRIPTOR. No reply is
			// written because the caller sends one-way.
			data.enforceInterface(DESCRIPTOR);
			int value = data.readInt();
			this.onMessage(value);
			break;
		default:
			result = super.onTransact(code, data, reply, flags);
		}
		return result;
	}

}
