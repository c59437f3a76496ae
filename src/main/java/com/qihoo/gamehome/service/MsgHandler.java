package com.qihoo.gamehome.service;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class MsgHandler extends Handler {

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
		}
	}
}
