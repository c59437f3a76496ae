/*
 * Delivers accepted push messages to clients on the handler's thread, broadcasting each
 * MSG_NEW_MESSAGE type to every registered callback. The service is held weakly, so a message
 * still queued after the service is gone is dropped.
 */
package com.qihoo.gamehome.service;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import java.lang.ref.WeakReference;

class MsgHandler extends Handler {
	static final int MSG_NEW_MESSAGE = 1;

	private WeakReference serviceRef;

	public MsgHandler(MsgCenterService service) {
		super();
		serviceRef = new WeakReference(service);
	}

	@Override
	public void handleMessage(Message msg) {
		MsgCenterService service = (MsgCenterService) serviceRef.get();
		if (service == null) {
			return;
		}
		switch (msg.what) {
		case MSG_NEW_MESSAGE: // msg.arg1 holds the message's type
			int count = service.callbacks.beginBroadcast();
			for (int i = 0; i < count; i++) {
				try {
					service.callbacks.getBroadcastItem(i).onMessage(msg.arg1);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			service.callbacks.finishBroadcast();
			break;
		}
	}
}
