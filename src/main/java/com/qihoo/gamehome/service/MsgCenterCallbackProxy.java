/*
 * Sends onMessage from the service to a client's callback binder in another process.
 */
package com.qihoo.gamehome.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class MsgCenterCallbackProxy implements IMsgCenterCallback {

	private IBinder remote;

	MsgCenterCallbackProxy(IBinder obj) {
		this.remote = obj;
	}

	@Override
	public IBinder asBinder() {
		return this.remote;
	}

	@Override
	public void onMessage(int msgType) throws RemoteException {
		Parcel data = Parcel.obtain();
		try {
			// The token and the int must be written in the order that MsgCenterCallbackStub reads
			// them.
			data.writeInterfaceToken(MsgCenterCallbackStub.DESCRIPTOR);
			data.writeInt(msgType);
			// One-way call with no reply parcel, so the service never waits on the client, and an
			// exception in the client is not reported back.
			remote.transact(
					MsgCenterCallbackStub.TRANSACTION_onMessage, data, null,
					IBinder.FLAG_ONEWAY);
		} finally {
			data.recycle();
		}
	}
}
