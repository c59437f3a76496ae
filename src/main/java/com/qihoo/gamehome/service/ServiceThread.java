/*
 * Thread that runs MsgCenterService.startPushClient, used at startup and for each retry.
 */
package com.qihoo.gamehome.service;

class ServiceThread extends Thread {

	final MsgCenterService service;
	
	ServiceThread(MsgCenterService service){
		this.service = service;
	}
	@Override
	public void run() {
		service.startPushClient();
	}
}
