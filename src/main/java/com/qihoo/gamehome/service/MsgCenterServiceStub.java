/*
 * Service-side binder for IMsgCenterService. onTransact unpacks calls made by
 * MsgCenterServiceProxy and dispatches them to register and unregister. asInterface gives a client
 * either the service object itself or a proxy.
 */
package com.qihoo.gamehome.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MsgCenterServiceStub extends Binder implements IMsgCenterService {
	

	static final int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION;
	static final int TRANSACTION_unregister = IBinder.FIRST_CALL_TRANSACTION+1;
	static final String DESCRIPTOR = "com.qihoo.gamehome.service.IMsgCenterService";
	
	public MsgCenterServiceStub(){
		// Attaching itself under DESCRIPTOR lets asInterface, when called in the same process, get
		// this object back and skip parceling.
		this.attachInterface(this, DESCRIPTOR);
	}
	
	@Override
	public IBinder asBinder() {
		return this;
	}
	
	public static IMsgCenterService asInterface(IBinder obj){
		IMsgCenterService ret = null;
		if(obj == null){
			ret = null;
		}else{
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if(iin != null && iin instanceof IMsgCenterService){
				ret = (IMsgCenterService)iin;
			}else{
				ret = new MsgCenterServiceProxy(obj);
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
		case TRANSACTION_register:
			data.enforceInterface(DESCRIPTOR);
			IBinder binder = data.readStrongBinder();
			// A callback binder from another process becomes a new MsgCenterCallbackProxy, so
			// later onMessage calls travel back over binder.
			IMsgCenterCallback callback = MsgCenterCallbackStub.asInterface(binder);
			boolean ret = this.register(callback);
			reply.writeNoException();
			reply.writeInt(ret ? 1 : 0);
			break;
		case TRANSACTION_unregister:
			data.enforceInterface(DESCRIPTOR);
			IBinder unregisterBinder = data.readStrongBinder();
			// This proxy is a different object from the one that was registered, but
			// RemoteCallbackList matches entries by asBinder, so the same client binder is
			// removed.
			IMsgCenterCallback unregisterCallback = MsgCenterCallbackStub.asInterface(unregisterBinder);
			this.unregister(unregisterCallback);
			reply.writeNoException();
			break;
		default:
			result = super.onTransact(code, data, reply, flags);
		}
		return result;
	}

}
