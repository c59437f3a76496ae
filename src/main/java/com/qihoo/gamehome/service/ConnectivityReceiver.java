/*
 * Wakes the thread blocked in PushListenerImpl.onConnectionLost when a connectivity change arrives
 * and a network is available, by notifying every waiter on the service's shared connectivityLock.
 */
package com.qihoo.gamehome.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.qihoo.psdk.floating.LogUtil;
import com.lornerex.gamestrategy.update.AppUtils;

class ConnectivityReceiver extends BroadcastReceiver {

	final MsgCenterService service;

	ConnectivityReceiver(MsgCenterService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && AppUtils.isNetworkAvailable(context)) {
			// notifyAll must be called while holding the monitor, or it throws
			// IllegalMonitorStateException.
			synchronized (service.connectivityLock) {
				LogUtil.debug("qtest", "this.notify()");
				service.connectivityLock.notifyAll();
			}
		}
	}
}
