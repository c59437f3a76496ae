package com.qihoo.gamehome.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.qihoo.gamehome.util.LogUtil;
import com.qihoo.gamehome.util.NetworkUtil;

class ConnectivityReceiver extends BroadcastReceiver {

	final MsgCenterService service;

	ConnectivityReceiver(MsgCenterService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && NetworkUtil.isNetworkAvailable(context)) {
			synchronized (service.connectivityLock) {
				LogUtil.d("qtest", "this.notify()");
				service.connectivityLock.notifyAll();
			}
		}
	}
}
