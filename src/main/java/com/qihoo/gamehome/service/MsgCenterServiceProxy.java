/*
 * Client-side IMsgCenterService that turns register and unregister into blocking binder
 * transactions to MsgCenterServiceStub.
 */
package com.qihoo.gamehome.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class MsgCenterServiceProxy implements IMsgCenterService {

	private IBinder remote;

	MsgCenterServiceProxy(IBinder obj) {
		this.remote = obj;
	}

	@Override
	public IBinder asBinder() {
		return this.remote;
	}

	@Override
	public boolean register(IMsgCenterCallback callback)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean ret;
		try {
			// Writes the token and then the callback binder, in the order the stub reads them. A
			// null callback goes as a null binder, which the stub turns back into null, so
			// register returns false.
			data.writeInterfaceToken(MsgCenterServiceStub.DESCRIPTOR);
			data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
			remote.transact(MsgCenterServiceStub.TRANSACTION_register, data, reply,
					0);
			// Rethrows any exception the stub recorded before the reply is read; the result comes
			// back as an int where nonzero means true.
			reply.readException();
			ret = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return ret;
	}

	@Override
	public void unregister(IMsgCenterCallback callback)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(MsgCenterServiceStub.DESCRIPTOR);
			data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
			remote.transact(MsgCenterServiceStub.TRANSACTION_unregister, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

}
