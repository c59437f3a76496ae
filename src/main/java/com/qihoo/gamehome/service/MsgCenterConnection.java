/*
 * Keeps the controller's service field in step with the binding. On connect it is set through
 * asInterface, to either the local object or a proxy, and it is cleared to null when the service
 * is lost.
 */
package com.qihoo.gamehome.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.qihoo.psdk.floating.LogUtil;

class MsgCenterConnection implements ServiceConnection{

	final MsgCenterController controller;
	
	MsgCenterConnection(MsgCenterController controller){
		this.controller = controller;
	}
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		LogUtil.debug("MsgCenterController", "mConnection onServiceConnected + " + name);
		controller.service = MsgCenterServiceStub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		controller.service = null;
	}

}
